/*
 * A game-over screen that keeps the inherited game view running and draws a drifting shadow
 * overlay and a menu on top. Respawn starts a fresh GameStart and exit opens a new MainMenu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DeathScreen extends BaseGameScreen implements ItemEventListener {
   private ItemList deathMenu = new ItemList();
   private MenuButton exitMenuButton = new MenuButton(Translations.translate("exit.menu"));
   private MenuButton respawnButton = new MenuButton(Translations.translate("respawn"));
   private Image shadowImage;

   public DeathScreen() {
      this.deathMenu.addItem(new PulsingLabel(Translations.translate("dead"), Colors.WHITE));
      this.deathMenu.addItem(new Spacer());
      this.deathMenu.addItem(this.respawnButton);
      this.deathMenu.addItem(this.exitMenuButton);
   }

   public void show() {
      // super.show must run first: it loads textures and the player and sets a walking parent
      // state, which is then replaced with DeathState.
      super.show();
      this.shadowImage = this.textures.loadImage("/ui/shadow06.png");
      this.playerController.getStateMachine().setParent(new DeathState());
      this.deathMenu.setItemListener(this);
      this.deathMenu.onShow();
   }

   public void hide() {
      this.deathMenu.setItemListener((ItemEventListener)null);
      this.deathMenu.onHide();
      // The listener is detached before super.hide pauses the screen, and the image reference is
      // dropped afterwards.
      super.hide();
      this.shadowImage = null;
   }

   public void render(Graphics graphics, Canvas canvas) {
      super.render(graphics, canvas);
      int width = canvas.getWidth();
      int height = canvas.getHeight();
      int shift = (int)(Math.sin((double)(MathUtil.phase * 0.5F)) * 16.0D + 16.0D);

      // Tile the shadow overlay across the screen, drifting vertically
      for(int x = 0; x < width; x += 32) {
         // shift swings between 0 and 32 px; running y up to height + 32 keeps the bottom covered
         // while tiles are raised. With height 320 and shift 32, the last row at y = 352 is drawn
         // at 320.
         for(int y = 0; y <= height + 32; y += 32) {
            graphics.drawImage(this.shadowImage, x, y - shift, 0);
         }
      }

      // The menu is painted from the computed offset down, using the height that remains.
      int offset = this.deathMenu.computeOffset(canvas, true);
      this.deathMenu.paint(offset, width, height - offset, graphics, canvas);
   }

   public void handle(Selectable item) {
      if(item == this.respawnButton) {
         game.setState(new GameStart());
      } else if(item == this.exitMenuButton) {
         game.setState(new MainMenu());
      }

   }
}
