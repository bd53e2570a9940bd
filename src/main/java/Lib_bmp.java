
import javax.microedition.lcdui.Image;

/**
 * Saves an image as an uncompressed 24-bit BMP file.
 */
public class Lib_bmp {

static void w(int v,int n) { for (int i=0;i<n;i++) Lib_jsr75i.write_byte(v>>(8*i)); }

public static int savebmp(Image img,String name) {
int w=img.getWidth(), h=img.getHeight();
int row=(w*3+3)/4*4;
int[] px=new int[w];
Lib_jsr75i.delete_file(name);
Lib_jsr75i.file_create(name);
if (Lib_jsr75i.open_file(name)!=1) return 0;
w('B',1); w('M',1); w(54+row*h,4); w(0,4); w(54,4);
w(40,4); w(w,4); w(h,4); w(1,2); w(24,2); w(0,4); w(row*h,4); w(2835,4); w(2835,4); w(0,4); w(0,4);
// rows bottom-up, pixels as blue, green, red
for (int y=h-1;y>=0;y--) {
img.getRGB(px,0,w,0,y,w,1);
for (int x=0;x<w;x++) w(px[x],3);
w(0,row-w*3); }
return Lib_jsr75i.close_file(name); }
}
