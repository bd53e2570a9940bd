
/**
 * Five-int record; Copy overwrites every field from another instance and returns this.
 */
public class R_3  {
	public int x=0;
	public int y=0;
	public int sx=0;
	public int sy=0;
	public int pl=0;

	public R_3 Copy (R_3 n) {
	x=n.x;
	y=n.y;
	sx=n.sx;
	sy=n.sy;
	pl=n.pl;
	return this;
	}

}
