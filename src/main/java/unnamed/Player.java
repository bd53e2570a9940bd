/*
 * Runs the player creature. init makes a 43-slot inventory with slot 0 selected, a 4-slot armor
 * inventory with no slot selected, and the walk and fall behaviours, and close then adds fixed
 * starting stacks to both, so close must come after init. A hit starts a 0.3 flash timer that step
 * counts down, and flashing stays true while it is above zero.
 */
package unnamed;

public class Player extends Creature implements Closeable, Component {
	protected StateManager stateMachine = new StateManager();
	protected ServiceRegistry behaviors = new ServiceRegistry();
	private Inventory inventory;
	private Inventory armor;

	public static final int inventorySize = 43;
	public static final int hotbarSize = 6;
	public static final int armorSize = 4;

	public static final float jumpSpeed = 6.0f;
	public static final float moveSpeed = 3.0f;

	/**
	 * The slot keys cycle only over the first six inventory slots.
	 */
	public static final int selectableSlots = hotbarSize;
	public boolean dead = false;
	/**
	 * True for a short while after each hit; the game screen then draws a frame around itself.
	 */
	public boolean flashing = false;
	/**
	 * Flies, digs fast and keeps the placed blocks in the inventory.
	 */
	public boolean creativeMode = false;
	private float flashTimer = 0;
	
	/**
	 * A single frame, index 0.
	 */
	public static int[] deathFrames = new int[1];
	public static int[] walkFrames = new int[] {1, 2};
	public static int[] idleFrames = new int[] {2};
	public static int[] attackFrames = new int[] {0, 3};

	private float verticalVelocity = 0;

	public Player() {
		ClassRegistry.register(Component.class, this);
		ClassRegistry.register(Closeable.class, this);
		height = 1.8f;
	}

	public void init() {
		map = (Interpolator) ClassRegistry.getFirst(Interpolator.class);
		inventory = new Inventory(inventorySize);
		inventory.setSelected(0);
		armor = new Inventory(armorSize);
		armor.setSelected(-1);

		behaviors.put(new WalkState());
		behaviors.put(new FallState());
		active = true;
	}

	public StateManager getStateMachine() {
		return stateMachine;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Inventory getArmor() {
		return armor;
	}
	
	public void close() {
		inventory.addItem(new ItemStack(9, 32));
		inventory.addItem(new ItemStack(2, 32));
		inventory.addItem(new ItemStack(9, 32));
		inventory.addItem(new ItemStack(10, 32));
		inventory.addItem(new ItemStack(15, 32));
		armor.addItem(new ItemStack(9, 12));
	}

	public void damage(byte amt, byte cause) {
		super.damage(amt, cause);
		// Each hit restarts the timer at the full 0.3 rather than adding to it.
		flashTimer = 0.3f;
		flashing = true;
	}

	public void step(float delta) {
		super.step(delta);
		flashTimer -= delta;
		// Once the timer goes negative it keeps falling, but flashing only checks whether it is
		// positive.
		flashing = flashTimer > 0;
	}

	public float getVerticalVelocity() {
		return verticalVelocity;
	}

	/**
	 * Stores the value that getVerticalVelocity returns.
	 */
	public void updateBounds(float value) {
		this.verticalVelocity = value;
	}
}
