
/*
 * Image filters that copy every pixel into a packed ARGB int array with getRGB, rework the
 * channels there and build a new image with alpha kept. effect picks a fixed filter by wh, change
 * shifts one channel, saturation scales colour around gray, changecolor swaps one exact colour,
 * and get reads one channel of one pixel.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public class Lib_effects {

public static Image effect (Image im,int wh) {
int[] inRGBs = new int[im.getWidth()*im.getHeight()];
im.getRGB(inRGBs, 0, im.getWidth(), 0, 0, im.getWidth(), im.getHeight());
// The guard holds when the pixel count exceeds twice the width plus two. A 3x3 image passes with 4
// < 5. A 3x2 image fails and falls to the loop, where no branch matches 5, so a plain copy comes
// back.
if (wh==5 && 1+im.getWidth()<inRGBs.length-1-im.getWidth()) { // average the 3x3 block around pixel (1,1)
int a = (inRGBs[1+im.getWidth()]>>24) & 0xFF ;
// Indices are offsets from the centre index 1+width: minus width is the row above, plus width is
// the row below, and ±1 moves one column.
int r0= (inRGBs[1+im.getWidth()-1-im.getWidth()]>>16) & 0xFF ;
int g0= (inRGBs[1+im.getWidth()-1-im.getWidth()]>>8) & 0xFF ;
int b0= (inRGBs[1+im.getWidth()-1-im.getWidth()]) & 0xFF ;
int r1= (inRGBs[1+im.getWidth()-im.getWidth()]>>16) & 0xFF ;
int g1= (inRGBs[1+im.getWidth()-im.getWidth()]>>8) & 0xFF ;
int b1= (inRGBs[1+im.getWidth()-im.getWidth()]) & 0xFF ;
int r2= (inRGBs[1+im.getWidth()+1-im.getWidth()]>>16) & 0xFF ;
int g2= (inRGBs[1+im.getWidth()+1-im.getWidth()]>>8) & 0xFF ;
int b2= (inRGBs[1+im.getWidth()+1-im.getWidth()]) & 0xFF ;
int r3= (inRGBs[1+im.getWidth()-1]>>16) & 0xFF ;
int g3= (inRGBs[1+im.getWidth()-1]>>8) & 0xFF ;
int b3= (inRGBs[1+im.getWidth()-1]) & 0xFF ;
int r4= (inRGBs[1+im.getWidth()]>>16) & 0xFF ;
int g4= (inRGBs[1+im.getWidth()]>>8) & 0xFF ;
int b4= (inRGBs[1+im.getWidth()]) & 0xFF ;
int r5= (inRGBs[1+im.getWidth()+1]>>16) & 0xFF ;
int g5= (inRGBs[1+im.getWidth()+1]>>8) & 0xFF ;
int b5= (inRGBs[1+im.getWidth()+1]) & 0xFF ;
int r6= (inRGBs[1+im.getWidth()-1+im.getWidth()]>>16) & 0xFF ;
int g6= (inRGBs[1+im.getWidth()-1+im.getWidth()]>>8) & 0xFF ;
int b6= (inRGBs[1+im.getWidth()-1+im.getWidth()]) & 0xFF ;
int r7= (inRGBs[1+im.getWidth()+im.getWidth()]>>16) & 0xFF ;
int g7= (inRGBs[1+im.getWidth()+im.getWidth()]>>8) & 0xFF ;
int b7= (inRGBs[1+im.getWidth()+im.getWidth()]) & 0xFF ;
int r8= (inRGBs[1+im.getWidth()+1+im.getWidth()]>>16) & 0xFF ;
int g8= (inRGBs[1+im.getWidth()+1+im.getWidth()]>>8) & 0xFF ;
int b8= (inRGBs[1+im.getWidth()+1+im.getWidth()]) & 0xFF ;
inRGBs[1+im.getWidth()]=((a<<24))|(((r0+r1+r2+r3+r4+r5+r6+r7+r8)/9)<<16)|(((g0+g1+g2+g3+g4+g5+g6+g7+g8)/9)<<8)|(((b0+b1+b2+b3+b4+b5+b6+b7+b8)/9));
return Image.createRGBImage(inRGBs,im.getWidth(),im.getHeight(),true);
} else {
// A wh that matches no branch writes every pixel back unchanged.
for (int i=0;i<inRGBs.length;i++) {
int a = (inRGBs[i]>>24) & 0xFF ;
int r = (inRGBs[i]>>16) & 0xFF ;
int g = (inRGBs[i]>>8) & 0xFF ;
int b = (inRGBs[i]) & 0xFF ;
if (wh==0) { r = g = b = ((r+g+b)/3); } // grayscale
if (wh==1) {// invert colors
r = 255-r;
g = 255-g;
b = 255-b;
}
if (wh==2) { // darken
r = (r-20<0 ? 0 : r-20);
g = (g-20<0 ? 0 : g-20);
b = (b-20<0 ? 0 : b-20);
}
if (wh==3) { // lighten
r = (r+20>255 ? 255 : r+20);
g = (g+20>255 ? 255 : g+20);
b = (b+20>255 ? 255 : b+20);
}
if (wh==4) { //sepia
// For (100,50,30) the mean is 60, giving r 140, g 100 and b 60.
b = (r+g+b)/3;
r = (b+80);
g = (b+40);
if (r>255) r = 255;
if (g>255) g = 255;
}
if (wh==6) { // randomly smear pixels into their left neighbour
Random r1 = new Random();
// nextInt()>>>1 is non-negative, so remainders 0..3 of 50 fire about 8% of the time. Pixel 0 is
// skipped because it has no left neighbour.
if ((r1.nextInt()>>>1)%50<4 && i>0) {
// The left pixel takes this pixel's colour, which is then read straight back, so both pixels end
// up identical.
inRGBs[i-1]=((a<<24))|((r<<16))|((g<<8))|((b));
a = (inRGBs[i-1]>>24) & 0xFF ;
r = (inRGBs[i-1]>>16) & 0xFF ;
g = (inRGBs[i-1]>>8) & 0xFF ;
b = (inRGBs[i-1]) & 0xFF ;
}
}
inRGBs[i]=((a<<24))|((r<<16))|((g<<8))|((b));
} }
return Image.createRGBImage(inRGBs,im.getWidth(),im.getHeight(),true); }

/**
 * Adds val to the channel wh selects (0 alpha, 1 red, 2 green, 3 blue) and clamps it to 0..255, so
 * red 250 plus 10 stays 255. Other wh values return a plain copy.
 */
public static Image change (Image im,int wh,int val) {
int[] inRGBs = new int[im.getWidth()*im.getHeight()];
im.getRGB(inRGBs, 0, im.getWidth(), 0, 0, im.getWidth(), im.getHeight());
for (int i=0;i<inRGBs.length;i++) {
int a = (inRGBs[i]>>24) & 0xFF ;
int r = (inRGBs[i]>>16) & 0xFF ;
int g = (inRGBs[i]>>8) & 0xFF ;
int b = (inRGBs[i]) & 0xFF ;
if (wh==0) { a = a+val; if (a>255) a = 255; if (a<0) a = 0; }
if (wh==1) { r = r+val; if (r>255) r = 255; if (r<0) r = 0; }
if (wh==2) { g = g+val; if (g>255) g = 255; if (g<0) g = 0; }
if (wh==3) { b = b+val; if (b>255) b = 255; if (b<0) b = 0; }
inRGBs[i]=((a<<24))|((r<<16))|((g<<8))|((b));
} return Image.createRGBImage(inRGBs,im.getWidth(),im.getHeight(),true); }

/**
 * Copies the whole image to read index y*width+x, then returns the channel wh selects as in
 * change, or 0 for other wh. x and y are not range-checked.
 */
public static int get(Image im,int x,int y,int wh) {
int[] inRGBs = new int[im.getWidth()*im.getHeight()];
im.getRGB(inRGBs, 0, im.getWidth(), 0, 0, im.getWidth(), im.getHeight());
int a = (inRGBs[y*im.getWidth()+x]>>24) & 0xFF ;
int r = (inRGBs[y*im.getWidth()+x]>>16) & 0xFF ;
int g = (inRGBs[y*im.getWidth()+x]>>8) & 0xFF ;
int b = (inRGBs[y*im.getWidth()+x]) & 0xFF ;
if (wh==0) return a;
if (wh==1) return r;
if (wh==2) return g;
if (wh==3) return b;
return 0; }

/**
 * Scales each channel's distance from the pixel's gray mean by w/255, then clamps. 255 keeps the
 * colour and 0 gives gray; (200,100,0) at w 510 has mean 100 and becomes (255,100,0).
 */
public static Image saturation(Image im,int w) {
int[] inRGBs = new int[im.getWidth()*im.getHeight()];
int k=w;
im.getRGB(inRGBs, 0, im.getWidth(), 0, 0, im.getWidth(), im.getHeight());
for (int i=0;i<inRGBs.length;i++) {
int a = (inRGBs[i]>>24) & 0xFF ;
int r = (inRGBs[i]>>16) & 0xFF ;
int g = (inRGBs[i]>>8) & 0xFF ;
int b = (inRGBs[i]) & 0xFF ;
int n = (r+g+b)/3;
r = n+((r-n)*k)/255; if (r>255) r = 255; if (r<0) r = 0;
g = n+((g-n)*k)/255; if (g>255) g = 255; if (g<0) g = 0;
b = n+((b-n)*k)/255; if (b>255) b = 255; if (b<0) b = 0;
inRGBs[i]=((a<<24))|((r<<16))|((g<<8))|((b));
} return Image.createRGBImage(inRGBs,im.getWidth(),im.getHeight(),true); }

/**
 * Pixels whose RGB equals (r1,g1,b1), whatever their alpha, take the replacement ARGB. That value
 * is packed without masking, so each component must lie in 0..255.
 */
public static Image changecolor(Image im,int r1,int g1,int b1,int a2,int r2,int g2,int b2
) {
int[] inRGBs = new int[im.getWidth()*im.getHeight()];
im.getRGB(inRGBs, 0, im.getWidth(), 0, 0, im.getWidth(), im.getHeight());
for (int i=0;i<inRGBs.length;i++) {
int a = (inRGBs[i]>>24) & 0xFF ;
int r
= (inRGBs[i]>>16) & 0xFF ;
int g = (inRGBs[i]>>8) & 0xFF ;
int b = (inRGBs[i]) & 0xFF ;
if (r==r1 && g==g1 && b==b1) {
a=a2; r=r2; g=g2; b=b2; }
inRGBs[i]=((a<<24))|((r<<16))|((g<<8))|((b));
} return Image.createRGBImage(inRGBs,im.getWidth(),im.getHeight(),true); }

}
