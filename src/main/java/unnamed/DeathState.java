/*
 * On show, sets the HUD mode to 0 and plays the player's death frame sequence.
 */
package unnamed;

public class DeathState extends PlayerControlState {
	public void show() {
		super.show();
		System.out.println("Death");
		this.controls.setMode((byte) 0);
		sprites.playerAnim.setFrameSequence(Player.deathFrames);
	}
}
