
/*
 * Forwards drawing calls to the Graphics held in M.G, so output lands on whichever image M.G
 * targets. drawtriangle outlines with three drawLine calls, while filltriangle uses fillTriangle.
 */
import javax.microedition.lcdui.Font;

class Lib_gfx {

	public static void setlinestyle(int s) {
		M.G.setStrokeStyle(s);
	}

	public static void drawtriangle (int x1, int y1,
						 		 int x2, int y2,
						 		 int x3, int y3) {
	M.G.drawLine(x1,y1,x2,y2);
	M.G.drawLine(x2,y2,x3,y3);
	M.G.drawLine(x3,y3,x1,y1);
	}

	public static void filltriangle (int x1, int y1,
						 		 int x2, int y2,
						 		 int x3, int y3) {
	M.G.fillTriangle(x1,y1,x2,y2,x3,y3);
	}

	public static void drawstring (String s,int x,int y,int ax) {
		M.G.drawString(s,x,y,ax);
	}

	public static void setdefaultfont() {
		M.G.setFont(Font.getDefaultFont());
	}

}
