/*
 * Base class for the player states that StateManager swaps in. show fetches the player, input,
 * sprites and HUD, then registers itself for toggle and animation callbacks, and hide unregisters
 * it and drops most of those references. advance turns four directions into flags only while
 * active, and subclasses turn those flags into velocities. The star and pound keys move the
 * selected hotbar slot.
 */
package unnamed;

public class PlayerControlState implements Animatable, ToggleListener, Lifecycle {
	public int stateId = 0;
	protected ChildNode manager;
	protected Player player;
	protected KeyHandler input;
	protected GuiTextures sprites;
	protected NumberRenderer hud;
	protected HudOverlay controls;
	protected boolean leftPressed, rightPressed, upPressed, downPressed;
	protected boolean active = false;

	public void addListener(ChildNode manager) {
		this.manager = manager;
	}

	public void show() {
		player = (Player) ClassRegistry.getFirst(Player.class);
		input = (KeyHandler) ClassRegistry.getFirst(KeyHandler.class);
		sprites = (GuiTextures) ClassRegistry.getFirst(GuiTextures.class);
		hud = (NumberRenderer) ClassRegistry.getFirst(NumberRenderer.class);
		controls = (HudOverlay) ClassRegistry.getFirst(HudOverlay.class);
		ClassRegistry.register(ToggleListener.class, this);
		ClassRegistry.register(Animatable.class, this);
	}

	public void hide() {
		// hide also clears active, so advance does nothing until activate runs again.
		active = false;
		ClassRegistry.unregister(ToggleListener.class, this);
		ClassRegistry.unregister(Animatable.class, this);
		player = null;
		input = null;
		sprites = null;
		hud = null;
	}

	public void advance(float step) {
		if (!active)
			return;
		// Each direction is true when either its number key or its game key is held.
		this.leftPressed = input.isPressed(KeyHandler.KEY_4)
				|| input.isGameKeyPressed(KeyHandler.KEY_GAME_2);
		this.rightPressed = input.isPressed(KeyHandler.KEY_6)
				|| input.isGameKeyPressed(KeyHandler.KEY_GAME_5);
		this.upPressed = input.isPressed(KeyHandler.KEY_2)
				|| input.isGameKeyPressed(KeyHandler.KEY_GAME_1);
		this.downPressed = input.isPressed(KeyHandler.KEY_8)
				|| input.isGameKeyPressed(KeyHandler.KEY_GAME_6);
	}

	protected void updateHorizontalVelocity() {
		// Left takes priority when left and right are both held.
		if (leftPressed) {
			player.velocityX = -Player.moveSpeed;
		} else if (rightPressed) {
			player.velocityX = Player.moveSpeed;
		} else {
			player.velocityX = 0;
		}
	}

	protected void updateVerticalVelocity() {
		// Positive velocityY means up, the same direction the up key moves.
		if (upPressed) {
			player.velocityY = Player.moveSpeed;
		} else if (downPressed) {
			player.velocityY = -Player.moveSpeed;
		} else {
			player.velocityY = 0;
		}
	}

	public void onToggle(Integer keyCode, boolean pressed) {
		handleKey(keyCode);
	}

	/**
	 * Star moves the selection down and wraps from 0 to 5, and pound moves it up and wraps from 5
	 * to 0. e.g. slot 0 with star gives 5. Each branch also needs wasJustPressed on its key.
	 */
	public void handleKey(Integer keyCode) {
		if (keyCode.equals(KeyHandler.KEY_STAR)
				&& input.wasJustPressed(KeyHandler.KEY_STAR)) {
			int slot = player.getInventory().getSelected();
			slot--;
			if (slot < 0)
				slot = Player.selectableSlots - 1;
			player.getInventory().setSelected(slot);
		} else if (keyCode.equals(KeyHandler.KEY_POUND)
				&& input.wasJustPressed(KeyHandler.KEY_POUND)) {
			int slot = player.getInventory().getSelected();
			slot++;
			if (slot > Player.selectableSlots - 1)
				slot = 0;
			player.getInventory().setSelected(slot);
		}
	}

	protected void activate() {
		active = true;
	}
}
