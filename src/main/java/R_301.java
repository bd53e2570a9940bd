
/**
 * Holds four ints; Copy assigns each from the given instance, returning this.
 */
public class R_301  {
	public int x=0;
	public int y=0;
	public int speed=0;
	public int size=0;

	public R_301 Copy (R_301 n) {
	x=n.x;
	y=n.y;
	speed=n.speed;
	size=n.size;
	return this;
	}

}
