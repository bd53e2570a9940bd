
/**
 * Fixed point numbers ("real"): 16 bits of integer part, 16 bits of fraction.
 */
public class F {

public static int fI(int i) { return i<<16; }

// i plus f hundred-thousandths: fI(0,50000) is 0.5
public static int fI(int i,int f) { return (i<<16)+(int)(((long)f<<16)/100000); }

// integer part, rounded down
public static int tI(int a) { return a>>16; }

public static int M(int a,int b) { return (int)(((long)a*b)>>16); }

public static int D(int a,int b) { return (int)(((long)a<<16)/b); }

// sine and cosine of an angle in radians
public static int s(int a) { return (int)(Math.sin(a/65536.0)*65536); }

public static int C(int a) { return (int)(Math.cos(a/65536.0)*65536); }

// square root, 0 for a negative number
public static int S(int a) {
if (a<=0) return 0;
return (int)(Math.sqrt(a/65536.0)*65536); }
}
