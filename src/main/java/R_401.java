
/**
 * Two-int point whose Copy takes x and y from the argument and returns this.
 */
public class R_401  {
	public int x=0;
	public int y=0;

	public R_401 Copy (R_401 n) {
	x=n.x;
	y=n.y;
	return this;
	}

}
