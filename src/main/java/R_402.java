
/**
 * Holds x and y; Copy overwrites both from another instance and returns this.
 */
public class R_402  {
	public int x=0;
	public int y=0;

	public R_402 Copy (R_402 n) {
	x=n.x;
	y=n.y;
	return this;
	}

}
