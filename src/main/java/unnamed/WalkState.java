package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The player's state while playing: walks with 4/6, jumps with 2 (in creative mode 2 and 8 fly up
 * and down), digs the block in front while 5 or FIRE is held and places the selected hotbar block
 * in front with 7. It hears the Harvester, so a dug block goes into the inventory.
 */
public class WalkState extends PlayerControlState implements DigListener, Renderable {
	private Level level;
	private Camera camera;
	private Harvester harvester;
	private int[] frames;

	public void show() {
		super.show();
		level = (Level) ClassRegistry.getFirst(Level.class);
		camera = (Camera) ClassRegistry.getFirst(Camera.class);
		harvester = new Harvester(level);
		harvester.setListener(this);
		controls.setMode(HudOverlay.MODE_FULL);
		setFrames(Player.idleFrames);
		activate();
	}

	/**
	 * A dig in progress is dropped, and the block stays where it is.
	 */
	public void hide() {
		harvester.stop(false);
		super.hide();
	}

	public void advance(float step) {
		super.advance(step);
		if (!active)
			return;
		updateHorizontalVelocity();
		if (player.creativeMode) {
			updateVerticalVelocity();
		} else if (upPressed && player.isOnGround()) {
			player.velocityY = Player.jumpSpeed;
		}
		// Feeds the bob of the held item.
		player.updateBounds(Math.abs(player.velocityX));

		if (input.isPressed(KeyHandler.KEY_5) || input.isGameKeyPressed(KeyHandler.KEY_GAME_8)) {
			harvester.fast = player.creativeMode;
			harvester.searchAndStart(player.getTileX(), player.getTileY(), player.facing, step);
		} else if (harvester.active) {
			harvester.stop(false);
		}
		if (input.wasJustPressed(KeyHandler.KEY_7)) {
			placeBlock();
		}

		if (harvester.active) {
			setFrames(Player.attackFrames);
		} else if (player.velocityX != 0) {
			setFrames(Player.walkFrames);
		} else {
			setFrames(Player.idleFrames);
		}
		sprites.playerAnim.update(step);
	}

	/**
	 * Puts the selected block into the first column in front that the body does not reach into,
	 * in the feet row or, if that is taken, the head row. Outside creative mode it takes one from
	 * the stack.
	 */
	private void placeBlock() {
		Inventory inventory = player.getInventory();
		int slot = inventory.getSelected();
		ItemStack stack = inventory.getItem(slot);
		if (stack == null || stack.typeId <= 0)
			return;
		int x = (int) (player.x + player.facing * (player.width * 0.5f + 0.01f)) + player.facing;
		int y = player.getTileY();
		if (level.placeBlock(stack.typeId, x, y, true) || level.placeBlock(stack.typeId, x, y + 1, true)) {
			if (!player.creativeMode)
				inventory.removeItems(slot, 1);
		}
	}

	private void setFrames(int[] sequence) {
		if (frames != sequence) {
			frames = sequence;
			sprites.playerAnim.setFrameSequence(sequence);
		}
	}

	public void render(Graphics g, Canvas canvas) {
		if (harvester.active)
			harvester.drawProgress(g, camera.toScreenX(harvester.tileX),
					camera.toScreenY(harvester.tileY) - GameConfig.uiSize);
	}

	/**
	 * A dig has started.
	 */
	public void onDigStart() {
		setFrames(Player.attackFrames);
	}

	/**
	 * A dig has ended; true when the block was broken, which then goes into the inventory.
	 */
	public void onDigEnd(boolean broken) {
		if (broken && player != null)
			player.getInventory().addItem(new ItemStack(harvester.itemType, 1));
	}
}
