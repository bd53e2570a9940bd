
/*
 * Mutable record of eight ints and an Image. Copy overwrites every field from another instance,
 * sharing its Image reference, and returns this.
 */
import javax.microedition.lcdui.Image;

public class R_1  {
	public int x=0;
	public int y=0;
	public int s=0;
	public int p=0;
	public int id=0;
	public int c=0;
	public int r=0;
	public int t=0;
	public Image im=Image.createImage(1,1);

	public R_1 Copy (R_1 n) {
	x=n.x;
	y=n.y;
	s=n.s;
	p=n.p;
	id=n.id;
	c=n.c;
	r=n.r;
	t=n.t;
	im=n.im;
	return this;
	}

}
