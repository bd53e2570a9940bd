
/**
 * Record of fourteen int fields, all starting at zero. Copy assigns each of them from the given
 * instance and returns this, so calls can chain as a.Copy(b).
 */
public class R_501  {
	public int num=0;
	public int num_drop=0;
	public int life=0;
	public int damage=0;
	public int speed=0;
	public int speedy=0;
	public int angry=0;
	public int posx=0;
	public int posy=0;
	public int des=0;
	public int par=0;
	public int damz=0;
	public int tim=0;
	public int spw=0;

	public R_501 Copy (R_501 n) {
	num=n.num;
	num_drop=n.num_drop;
	life=n.life;
	damage=n.damage;
	speed=n.speed;
	speedy=n.speedy;
	angry=n.angry;
	posx=n.posx;
	posy=n.posy;
	des=n.des;
	par=n.par;
	damz=n.damz;
	tim=n.tim;
	spw=n.spw;
	return this;
	}

}
