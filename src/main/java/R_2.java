
/**
 * Point-and-text record; Copy takes both coordinates and a new String of the source text.
 */
public class R_2  {
	public int x=0;
	public int y=0;
	public String t=new String();

	public R_2 Copy (R_2 n) {
	x=n.x;
	y=n.y;
	String st=n.t;
	t=new String(st);
	return this;
	}

}
