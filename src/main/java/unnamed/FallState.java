package unnamed;

/**
 * The player's state while falling. It adds nothing to PlayerControlState.
 */
public class FallState extends PlayerControlState {
}
