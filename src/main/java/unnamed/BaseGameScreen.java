/*
 * Draws and steps the in-world view: sky, level, mobs, player sprite, held item, player state
 * overlay and HUD, all taken from the shared ClassRegistry. show pauses, fetches the services,
 * registers itself for toggle keys, gives the player's state machine a walking parent state and
 * resumes; hide undoes the registration and clears that parent. render and update do nothing
 * unless the state is active. Subclasses reuse this pipeline and replace the player's parent state
 * after calling super.show.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BaseGameScreen extends BaseState implements ToggleListener {
   protected GuiTextures textures;
   protected KeyHandler keys;
   protected BlockRegistry blocks;
   protected Level level;
   protected Camera camera;
   protected Player playerController;
   protected SkyBackground sky;
   protected HudOverlay hudOverlay;
   protected DayClock dayClock;
   protected MobManager mobs;
   /**
    * Facing value the sprite transform was last set for; starting at 2, any other facing value
    * triggers a transform on the first render.
    */
   private int lastDirection = 2;
   /**
    * Held-item bob angle in radians; update moves it back by 2π each time it passes 2π.
    */
   private float bobPhase = 0.0F;

   public void show() {
      // Pausing first keeps render and update idle while the fields are replaced; resume comes
      // last, after the state machine has its parent.
      this.pause();
      this.loadComponents();
      ClassRegistry.register(ToggleListener.class, this);
      this.playerController.getStateMachine().setParent(new WalkState());
      this.resume();
   }

   /**
    * Registered as a ToggleListener while shown; the game screen overrides this to open the pause
    * menu, other screens ignore the keys.
    */
   public void onToggle(Integer key, boolean isHeld) {
   }

   public void hide() {
      this.pause();
      ClassRegistry.unregister(ToggleListener.class, this);
      this.playerController.getStateMachine().setParent((Lifecycle)null);
   }

   /**
    * Each field is the first instance registered for its class; GameLoader.initResources registers
    * all of them, so this only works once loading has finished.
    */
   protected void loadComponents() {
      this.level = (Level)ClassRegistry.getFirst(Level.class);
      this.dayClock = (DayClock)ClassRegistry.getFirst(DayClock.class);
      this.keys = (KeyHandler)ClassRegistry.getFirst(KeyHandler.class);
      this.textures = (GuiTextures)ClassRegistry.getFirst(GuiTextures.class);
      this.camera = (Camera)ClassRegistry.getFirst(Camera.class);
      this.sky = (SkyBackground)ClassRegistry.getFirst(SkyBackground.class);
      this.playerController = (Player)ClassRegistry.getFirst(Player.class);
      this.blocks = (BlockRegistry)ClassRegistry.getFirst(BlockRegistry.class);
      this.mobs = (MobManager)ClassRegistry.getFirst(MobManager.class);
      this.hudOverlay = (HudOverlay)ClassRegistry.getFirst(HudOverlay.class);
   }

   public void render(Graphics graphics, Canvas canvas) {
      if(this.active) {
         // Painted back to front, so each later call draws over the earlier ones and the HUD ends
         // up on top.
         this.sky.render(graphics, canvas);
         this.level.render(graphics, canvas);
         this.mobs.render(graphics, canvas);
         if(this.playerController.flashing) {
            graphics.setColor(Colors.YELLOW);
            // Width and height minus one keep the 1-pixel yellow border inside the canvas.
            graphics.drawRect(0, 0, canvas.getWidth() - 1, canvas.getHeight() - 1);
         }

         int screenX = this.camera.toScreenX(this.playerController.x);
         int screenY = this.camera.toScreenY(this.playerController.y);
         if(GameConfig.debugMode) {
            graphics.setColor(Colors.RED);
            // A 2x2 marker whose corner sits one pixel up and left of the player's screen point.
            graphics.fillRect(screenX - 1, screenY - 1, 2, 2);
         }

         // Mirror the player sprite when the facing direction changes
         if(this.playerController.facing != this.lastDirection) {
            // Transform 0 when facing is negative, 2 otherwise; it is only reapplied when facing
            // changes.
            this.textures.playerAnim.setTransform(this.playerController.facing < 0?0:2);
            this.lastDirection = this.playerController.facing;
         }

         this.textures.playerAnim.paintAt(graphics, screenX, screenY);
         Inventory inventory = this.playerController.getInventory();
         ItemStack stack = inventory.getItem(inventory.getSelected());
         if(stack != null && stack.typeId > 0) {
            ItemType itemType = this.blocks.getBlock(stack.typeId);
            if(itemType != null) {
               float velocity = this.playerController.getVerticalVelocity();
               // The held item sits 12 px left when facing is negative and 4 px right otherwise;
               // while vertical velocity is positive, both axes sway by sin(bobPhase)*velocity.
               // The int cast applies before multiplying by facing: with facing 1, velocity 2 and
               // sin 0.5 the sway is 1, so itemX = screenX + 3.
               int itemX = screenX + (this.playerController.facing < 0?-12:4) - (int)(velocity > 0.0F?Math.sin((double)this.bobPhase) * velocity:0.0D) * this.playerController.facing;
               int itemY = screenY - GameConfig.uiSize - 4;
               double bob = velocity > 0.0F?Math.sin((double)this.bobPhase) * velocity:0.0D;
               graphics.drawImage(itemType.getCachedIcon(), itemX, itemY + (int)bob, 0);
            }
         }

         this.playerController.getStateMachine().render(graphics, canvas);
         this.hudOverlay.paint(graphics, canvas);
      }
   }

   public void update(float delta) {
      if(this.active) {
         this.sky.update(delta);
         this.playerController.step(delta);
         this.level.update(delta);
         this.camera.advance(delta);
         this.mobs.update(delta);
         this.dayClock.advance(delta);
         this.textures.advance(delta);
         // 24 radians per unit of delta: delta 0.1 adds 2.4, and once past 2π the phase drops by
         // one 2π so the float keeps its precision.
         this.bobPhase += delta * 24.0F;
         if(this.bobPhase > 6.283185307179586D) {
            this.bobPhase = (float)((double)this.bobPhase - 6.283185307179586D);
         }
      }

   }
}
