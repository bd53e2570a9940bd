
/**
 * Holds id and c; Copy overwrites both from another instance, returning this.
 */
public class R_404  {
	public int id=0;
	public int c=0;

	public R_404 Copy (R_404 n) {
	id=n.id;
	c=n.c;
	return this;
	}

}
