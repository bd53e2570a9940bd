
/**
 * Three-int record; Copy assigns x, y and r from another and returns this.
 */
public class R_403  {
	public int x=0;
	public int y=0;
	public int r=0;

	public R_403 Copy (R_403 n) {
	x=n.x;
	y=n.y;
	r=n.r;
	return this;
	}

}
