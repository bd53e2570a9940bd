
/**
 * Two-int point; Copy assigns x and y from another and returns this.
 */
public class R_302  {
	public int x=0;
	public int y=0;

	public R_302 Copy (R_302 n) {
	x=n.x;
	y=n.y;
	return this;
	}

}
