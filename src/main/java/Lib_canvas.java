
import javax.microedition.lcdui.Image;

public class Lib_canvas {

// the w x h part of img at x,y, turned by a Sprite transform (0 none, 2 mirror)
public static Image rotate_image_from_image(Image img,int x,int y,int w,int h,int transform) {
return Image.createImage(img,x,y,w,h,transform); }

// nearest-neighbour scale to w x h, keeping alpha
public static Image resize_image(Image img,int w,int h) {
int sw=img.getWidth(), sh=img.getHeight();
int[] src=new int[sw*sh];
int[] dst=new int[w*h];
img.getRGB(src,0,sw,0,0,sw,sh);
for (int j=0;j<h;j++)
for (int i=0;i<w;i++)
dst[j*w+i]=src[(j*sh/h)*sw+i*sw/w];
return Image.createRGBImage(dst,w,h,true); }
}
