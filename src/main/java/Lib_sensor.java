
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

class Lib_sensor extends M implements Runnable {
public static int PX;
public static int PY;
public static int RX;
public static int RY;
public static int DX;
public static int DY;
public static int PE;
public static int PME;
public static int pressed;

Lib_sensor () {
PE=0;
PME=0;
// PE and PME stay 0 until an instance is built, then become 1 only where the device reports that
// support.
if (hasPointerEvents()) PE=1;
if (hasPointerMotionEvents()) PME=1;}

public static void init() {
T = new Lib_sensor();
RY = RX=PY=PX=0;
I=Image.createImage(T.getWidth(),T.getHeight());
G=I.getGraphics();
FW.CD=T;
T.setCommandListener(FW.fw);
Display.getDisplay(FW.fw).setCurrent(T); }

static public int has_pointer_events() { return PE;}
static public int has_pointer_motion_events() { return PME;}
static public int pointer_pressed_x() { return PX;}
static public int pointer_state() { return pressed;}
static public int pointer_pressed_y() { return PY;}
static public int pointer_dragged_x() { return DX;}
static public int pointer_dragged_y() { return DY;}
static public int pointer_released_x() { return RX;}
static public int pointer_released_y() { return RY;}

/**
 * pressed stays 1 from press to release, and drags change only DX and DY.
 */
protected void pointerPressed(int px,int py) {PX=px; PY=py; pressed=1;}
protected void pointerReleased(int rx,int ry) {RX=rx; RY=ry; pressed=0;}
protected void pointerDragged(int dx,int dy) {DX=dx; DY=dy;}

}
