/*
 * Holds the game's menus, backgrounds, touch controls, translated strings and small settings
 * stores as public static state and methods. The static initializer sets the screen-derived sizes,
 * loads images and key codes, and must finish before any drawing method runs. Each menu (menu2 to
 * menu5, menun) runs its own blocking loop. The loop draws a background and buttons with drawbtn,
 * pushes the frame with repaint and serviceRepaints, sleeps, then reads keys, touch state and
 * FW.LC until FIRE or c_select ends it, and returns the 1-based choice. Touch input flows through
 * sestepmenu, which records pointer state, and seclicked, which reports a press edge; drawbtn and
 * drawedit write the touched row's y into se_ms so a menu can match it to a row. Key codes,
 * language and background colour persist through RS record stores.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

public class tmenu {

    /**
     * Command type 1 is Command.SCREEN. The menu loops exit when FW.LC holds this exact object, so
     * the comparison is by reference and the empty label does not matter.
     */
    public static Command c_select = new Command("", 1, 1);
    public static Command cmd = new Command("", 1, 1);
    public static Command c_menu = new Command("", 1, 1);
    public static Command c_pause = new Command("", 1, 1);
    
    /**
     * Background tile selector. The menus set it to 2, 6 or 7, and drawbg replaces any value below
     * 1 with 1 before using it as an index into map.bi.
     */
    public static int ms = 0;
    
    /**
     * Nonzero turns on the touch paths in the menus, imdied, drawbtn, drawedit and drawrgbar.
     * While it is 0, sestepmenu leaves the pointer fields unchanged.
     */
    public static int is_sensor_game = 0;

    public static int fpps = 0;

    public static int booltemp=0;

    public static int ac;

    public static int con;

    public static int gi;

    public static int gtimerr;

    /**
     * Screen height divided by 16. The tiling loops run from 0 to h inclusive, so they draw h+1
     * rows of 16-pixel tiles and cover the partial row at the bottom.
     */
    public static int h;

    public static int h5;

    /**
     * Set by initlang to the raw value read from the lang store. lang() does not read this field;
     * it reads now_lang.
     */
    public static String language = "";

    public static int kes1;

    /**
     * ke0 to ke9, kepound and kestar hold raw key codes that loadkeynames reads from the bkeys
     * store. A stored 0 is replaced with 99999, the same value that the reset entry in setkeynames
     * writes.
     */
    public static int ke1;

    public static int ke0;

    public static int ke2;

    public static int ke3;

    public static int ke4;

    public static int ke5;

    public static int ke6;

    public static int ke7;

    public static int ke8;

    public static int ke9;

    public static int kepound;

    public static int kes2;

    public static int kestar;

    public static int linum;

    public static int mode;

    public static int mds;

    /**
     * lang() compares this with codes such as "RU" or "DE". An empty or unknown code leaves every
     * string in English.
     */
    public static String now_lang = "";

    /**
     * Label of the on-screen button under a current touch. drawsensorlayer_game clears it each
     * frame, drawsbu sets it, and sestepgame turns it into the se_ flags.
     */
    public static String nkey = "";

    public static int necro_timer;

    /**
     * Three drifting sprites. The static initializer creates them, obl_init randomizes them and
     * obl_drawall moves them each frame.
     */
    public static R_301 obl[] = new R_301[3];

    public static int obl_r;

    public static int obl_g;

    public static int obl_b;

    public static int pasx;

    public static int pasy;

    public static int power;

    /**
     * Pixel width of "Pause" in the current font. Both sedrawmenu's button and seclickedmenu's hit
     * box are sized from it, so changing the label text without updating it would misplace the hit
     * area.
     */
    public static int psw;

    public static int q;

    public static int qey;

    public static int sby;

    public static int sdx;

    /**
     * Row height used for every menu button and message band: font height plus 6. drawbtn draws a
     * button sh-2 high, which leaves a 2-pixel gap between consecutive rows.
     */
    public static int sh = 0;

    /**
     * Y of the button row under the pointer. Each menu frame resets it to 0, drawbtn or drawedit
     * set it to their ypos when se_y falls inside their row, and seclear sets it to -100 to drop a
     * pending match.
     */
    public static int se_ms = 0;

    public static int se_down = 0;

    public static int se_left = 0;

    public static int se_key0 = 0;

    public static int se_fire = 0;

    public static int se_key1 = 0;

    public static int se_key3 = 0;

    public static int se_key7 = 0;

    public static int se_key9 = 0;

    public static int se_menu = 0;

    public static int se_up = 0;

    public static int se_right = 0;

    public static int se_pound = 0;

    /**
     * se_old and se_now hold the pointer state of the previous and the current sestepmenu call.
     * seclicked only fires on the 0 to 1 transition, so sestepmenu must run once per frame.
     */
    public static int se_old = 0;

    public static int se_now = 0;

    public static int se_star = 0;

    /**
     * se_x and se_y are the pointer position from the latest sestepmenu call. seclear resets both
     * to -1.
     */
    public static int se_x = 0;

    public static int se_y = 0;

    public static int sbx;

    public static int sun;

    public static int px;

    public static int py;

    /**
     * stw and sth are the inclusive column and row bounds of drawstars' 48-pixel grid.
     */
    public static int stw;

    public static int sth;

    /**
     * One third of the screen width. sedrawsop and sedrawnum use it as the column width of their
     * three-column layouts.
     */
    public static int w3;

    /**
     * Number of frames the banner in apogeeshowdraw still runs. aposhow sets it to 101, and
     * drawing stops once it counts down to 0.
     */
    public static int show_timer=0;

    public static int show_pos=0;

    public static String show_text="";
    
    public static int t;

    public static int txps;

    public static int typs;

    /**
     * Screen width divided by 16. The tiling loops run from 0 to w inclusive and draw w+1 columns.
     */
    public static int w;

    /**
     * Frame counter for drawld. It steps 1 to 4, showing that many dots, and on the fifth call it
     * draws nothing and restarts at 0.
     */
    public static int zz;

    public static int arl;

    public static int arls;

    /**
     * Scroll offset shared by the tiled backgrounds. drawbg, drawbgr, drawdarkbg and drawdarkbg2
     * wrap it after 16, while drawbackgroundmenu wraps it after 32.
     */
    public static int bgc;
    
    /**
     * Rotation offset for drawradialbg. Each call adds 1, so consecutive frames turn the wedges a
     * little.
     */
    public static int startradial;

    /**
     * Every image field starts as a 1x1 image, so draw calls have a non-null image before files
     * load. The static initializer replaces titleim, alogos, bg00 and bg02.
     */
    public static Image titleim = Image.createImage(1,1);
    public static Image alogos = Image.createImage(1,1);
    public static Image logo = Image.createImage(1,1);
    public static Image bg00 = Image.createImage(1,1);
    public static Image bg02 = Image.createImage(1,1);
    public static Image sv1 = Image.createImage(1,1);
    public static Image sv2 = Image.createImage(1,1);
    public static Image obbl1 = Image.createImage(1,1);
    public static Image obbl2 = Image.createImage(1,1);
    public static Image obbl3 = Image.createImage(1,1);
    
    /**
     * bwidth is the button width: 200, reduced to screen width minus 10 on narrow screens (a
     * 176-wide screen gives 166). btnpos is copied from bhpos by each menu and shifts all of its
     * rows.
     */
    public static int bwidth;
    public static int btnpos;
    public static int bhpos;

    static {
        // Any failure here, such as a missing image file, becomes a RuntimeException carrying only
        // the message text. Java then reports it as an initializer error on first use of the
        // class, and the class stays unusable.
        try {
            for (int o = 0; o < 3; o++) {
                obl[o] = new R_301();
            }
            // On a 240x320 screen these give w=15, w3=80, h5=64 and h=20.
            w = M.I.getWidth() / 16;
            w3 = M.I.getWidth() / 3;
            h5 = M.I.getHeight() / 5;
            h = M.I.getHeight() / 16;
            // Needs M.G to already have its font, because sh and psw are measured from it.
            sh = M.G.getFont().getHeight() + 6;
            map.b0a = Image.createImage("/b0a.png");
            map.b0b = Image.createImage("/b0b.png");
            psw = M.G.getFont().stringWidth("Pause");
            bwidth = 200;
            if (bwidth > M.I.getWidth() - 10) bwidth = M.I.getWidth() - 10;
            // buttons are vertically centred when the screen is tall enough
            bhpos = (M.I.getHeight() - sh * 10) / 2;
            // On a screen no taller than seven rows (height 140 with sh=20), bhpos becomes 0 and
            // the menus start at the top. Between seven and ten rows, the centring formula gives a
            // negative value, which shifts rows upward.
            if (M.I.getHeight() <= sh * 7) bhpos = 0;
            titleim = Image.createImage("/title.png");
            alogos = Image.createImage("/alogo.png");
            bg00 = Image.createImage("/bg00.png");
            bg02 = Image.createImage("/bg02.png");
            // -1 selects the gradient, radial and scrolling variants in drawgradientbg,
            // backround193 and drawbgr, which all test map.qa != 0.
            map.qa = -1;
            // Runs during class initialization, so reading the bkeys store happens before any menu
            // appears.
            loadkeynames();
            // Masking with Integer.MAX_VALUE clears the sign bit so that % gives 0 to 8999.
            // Subtracting 4500 places the starting sky time in -4500 to 4499.
            gtimerr = (M.RNG.nextInt() & Integer.MAX_VALUE) % 9000 - 4500;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Draws the death screen over a full tiling of map.b0b, showing the score and a highlighted
     * Respawn button. It then blocks until FIRE or a touch press and always returns 1.
     */
    public static int imdied(int sc) throws Exception {
        int p = 0;
        int nl = 0;
        int st = M.I.getWidth() / 32;
        int sty = M.I.getHeight() / 32;

        // The bounds are inclusive. A 240-wide screen gives st=7 and draws 8 tiles, which is 256
        // pixels, so the last partial column is covered.
        for (p = 0; st >= p; p++) {
            for (nl = 0; sty >= nl; nl++) {
                M.G.drawImage(map.b0b, p * 32, nl * 32, 20);
            }
        }

        M.G.setColor(255, 255, 255);
        M.G.drawString(
                "You died!",
                (M.I.getWidth() - M.G.getFont().stringWidth("You died!")) / 2,
                (M.I.getHeight()) / 2 - sh * 2, 20);
        M.G.drawString("Score: " + sc,
                (M.I.getWidth() - M.G.getFont().stringWidth("Score: " + sc))/ 2,
                (M.I.getHeight()) / 2 - sh , 20);
        tmenu.drawbtn("Respawn", M.I.getHeight() / 2
                 + sh, 1);
        
        // The frame is pushed once before the wait loop, because the loop itself redraws nothing.
        M.T.repaint();
        M.T.serviceRepaints();
        // Polls every 100 ms. A key counts only if getGameAction maps it to FIRE.
        while (true) {
            Thread.sleep(100);
            int key = M.takekc();
            int gameAction = 0;
            if (key != 0) gameAction = M.T.getGameAction(key);
            
            // On touch screens, a new press anywhere counts as FIRE. The sestepmenu call must come
            // before seclicked so that the edge belongs to this pass.
            if (is_sensor_game != 0) {
                tmenu.sestepmenu();
                if (tmenu.seclicked() != 0) gameAction = Canvas.FIRE;
                
            }
            
            if (gameAction == Canvas.FIRE ) break;
            
            
        }

        return 1;
    }

    /**
     * Draws each of the three sprites as one to three images, depending on size, with the extra
     * parts offset 40 and 90 pixels to the right. Each sprite then advances by F.M(speed,
     * map.deltatime) and wraps back to x=-120 once it passes the right edge.
     */
    public static void obl_drawall() throws Exception {
        int m = 0;
        M.G.setColor(tmenu.obl_r, tmenu.obl_g, tmenu.obl_b);
        
        for (m = 1; 3 >= m; m++) {
            M.G.drawImage(tmenu.obbl1, F.tI(tmenu.obl[m - 1].x), F.tI(tmenu.obl[m - 1].y) - 10, 20);
            if ((tmenu.obl[m - 1].size > 1)) M.G.drawImage(tmenu.obbl2, F.tI(tmenu.obl[m - 1].x) + 40, F.tI(tmenu.obl[m - 1].y) - 15, 20);
            if ((tmenu.obl[m - 1].size > 2)) M.G.drawImage(tmenu.obbl3, F.tI(tmenu.obl[m - 1].x) + 90, F.tI(tmenu.obl[m - 1].y) - 10, 20);
            
            tmenu.obl[m - 1].x += F.M(tmenu.obl[m - 1].speed, map.deltatime);
            
            // Wrapping to -120 rather than 0 lets a sprite re-enter from off-screen. The test uses
            // x alone, so the trailing parts drawn at +40 and +90 go off the right edge before the
            // wrap happens.
            if (tmenu.obl[m - 1].x > F.fI(M.I.getWidth()))
                tmenu.obl[m - 1].x = F.fI(-120);
        
        }


    }

    public static void obl_setcolor(int g) throws Exception {
    }

    /**
     * Randomizes all three sprites. Each draw uses the sign-clearing mask, so every % result is
     * non-negative.
     */
    public static void obl_init() throws Exception {
        int o = 0;
        
        tmenu.obl_setcolor(map.gtime);
        for (o = 1; 3 >= o; o++) {

            // size is 1 to 3, which decides how many parts obl_drawall draws. y is 0 to
            // height/4-1, so the sprites stay in the top quarter.
            tmenu.obl[o - 1].size = (M.RNG.nextInt() & Integer.MAX_VALUE) % 3 + 1;
            tmenu.obl[o - 1].y = F.fI((M.RNG.nextInt() & Integer.MAX_VALUE) % (M.I.getHeight() / 4));
            // x starts between -90 and width-1, so some sprites begin partly off the left edge.
            // The speed combines a random 1 to 4 with F.fI(0, 10000) through F.M.
            tmenu.obl[o - 1].x = F.fI((((M.RNG.nextInt() & Integer.MAX_VALUE) % (M.I.getWidth() + 90)) - 90));
            tmenu.obl[o - 1].speed = F.M(F.fI((M.RNG.nextInt() & Integer.MAX_VALUE) % 4 + 1), F.fI(0, 10000));
        }
    }


    /**
     * Draws a vertical gradient from the first colour to the second in seven bands when map.qa is
     * nonzero. Otherwise it fills the screen with the first colour only.
     */
    public static void drawgradientbg (int r,int g,int b,int r2,int g2,int b2) throws Exception {
        int i = 0;
        
        if (map.qa!=0) {
        int numblocks = 6;
        int rf = F.fI(r);
        int gf = F.fI(g);
        int bf = F.fI(b);
        // With a 320-high screen, hb is 53. The loop runs i = 0..6 and draws seven bands; the
        // seventh starts at 318 and covers the rows that integer division leaves below six bands.
        int hb = M.I.getHeight() / numblocks;
            // Each step is one sixth of the colour difference. By band six the channel has reached
            // the end colour, so the first band shows the start colour and the last shows the end
            // colour.
            int r_step = F.D(F.fI(r2) - rf, F.fI(numblocks));
            int g_step = F.D(F.fI(g2) - gf, F.fI(numblocks));
            int b_step = F.D(F.fI(b2) - bf, F.fI(numblocks));
            for(i=0;i<=numblocks;i++) {
                M.G.setColor(F.tI(rf),F.tI(gf),F.tI(bf));
                M.G.fillRect(0,i*hb, M.I.getWidth(), hb);
                rf+=r_step;
                gf+=g_step;
                bf+=b_step;
                // The clamps keep every channel between F.fI(0) and F.fI(255) before it is
                // converted back with F.tI and passed to setColor.
                if (rf<F.fI(0)) rf = F.fI(0);
                if (gf<F.fI(0)) gf = F.fI(0);
                if (bf<F.fI(0)) bf = F.fI(0);

                if (rf>F.fI(255)) rf = F.fI(255);
                if (gf>F.fI(255)) gf = F.fI(255);
                if (bf>F.fI(255)) bf = F.fI(255);
            }
        
        } else {
            M.G.setColor(r, g, b);
            M.G.fillRect(0,0, M.I.getWidth(), M.I.getHeight());
        
        }
        
    }

    /**
     * Tiles the logo image on a 48-pixel grid with inclusive bounds stw and sth. The whole grid is
     * skipped while map.brain is -1.
     */
    public static void drawstars () throws Exception {
        
        int starsc_x = 0;
        int starsc_y = 0;
        
        if (map.brain!=-1) {
           for(starsc_x=0;starsc_x<=stw ;starsc_x++) {
                for(starsc_y=0;starsc_y<=sth ;starsc_y++) {
                M.G.drawImage(logo,starsc_x*48,starsc_y*48,20);
                }
            }
        }
        
    
    }
    
    
    /**
     * Draws two jagged vertical lines, first in cyan and then in white. Each has ten segments of
     * height/10 that start at a random x anywhere across the screen.
     */
    public static void drawmolny () throws Exception {
        int x2 = 0;
        int i = 0;
        int n = M.I.getHeight();
        int m = n / 10;
        int x1 = M.I.getWidth();
        x1 = (M.RNG.nextInt() & Integer.MAX_VALUE) % x1;
        // The first segment shifts by -15 to 14 pixels. Segment i then shifts by -5i to 5i-1, so
        // the jitter grows toward the bottom: the third step moves -15 to 14 and the tenth -50 to
        // 49.
        x2 = x1 + ((M.RNG.nextInt() & Integer.MAX_VALUE) % 30) - 15;
        M.G.setColor(0, 240, 255);
        for (i = 1; 10 >= i; i++) {
            M.G.drawLine(x1, (i - 1) * m, x2, i * m);
            x1 = x2;
            x2 += (M.RNG.nextInt() & Integer.MAX_VALUE) % (10 * i) - (5 * i);
        }
        
        n = M.I.getHeight();
        m = n / 10;
        x1 = M.I.getWidth();
        x1 = (M.RNG.nextInt() & Integer.MAX_VALUE) % x1;
        x2 = x1 + ((M.RNG.nextInt() & Integer.MAX_VALUE) % 30) - 15;
        M.G.setColor(255, 255, 255);
        for (i = 1; 10 >= i; i++) {
            M.G.drawLine(x1, (i - 1) * m, x2, i * m);
            x1 = x2;
            x2 += (M.RNG.nextInt() & Integer.MAX_VALUE) % (10 * i) - (5 * i);
        }
        
    }

    /**
     * Paints the game sky for time value g. It picks the base colour, draws a gradient and stars,
     * places one of the two sun/moon images along an arc, and draws the drifting sprites when g is
     * positive.
     */
    public static void drawgamesky(int g) throws Exception {

        int r = 0;
        int gr = 0;
        int b = 0;
        map.brain=0; 

            // sky colour depends on the time of day
            if (g<0) {
                // With g between -4245 and -1 the colour stays (1,1,1). The later g < -4245 test
                // overrides it: g=-4400 gives r=0, gr=(4400-4245)/2=77 and b=155.
                r = 1;
                gr = 1;
                b = 1;
            }
            // From 0 to 255, blue follows g and green follows half of g, so g=200 gives
            // (1,100,200). Above 255, the colour stays at (0,128,255).
            if (g>=0 & g<=255) {
                r = 1;
                gr = g/2;
                b = g;
            }
            if (g>255) {
                r = 0;
                gr = 128;
                b = 255;
            }
            if (g<-4245) {
                r = 0;
                gr = (Math.abs(g)-4245)/2;
                b = (Math.abs(g)-4245);
            }

            // The screen is cleared first. For map.now_world 0, the full-screen gradient below
            // repaints everything, so the biome gradients for 66 and 33 only show in other worlds.
            M.G.setColor(1, 50, 100);
            M.G.fillRect(0, 0, M.I.getWidth(), M.I.getHeight());

                        
            if (map.now_biome==66) drawgradientbg (0,0,0,150,0,0);
            if (map.now_biome==33) drawgradientbg (0,0,0,40,40,40);

            if (map.now_world==0) {
                
                // The end colour is half the start colour, so the sky darkens toward the bottom.
                drawgradientbg (r,gr,b,r/2,gr/2,b/2);
                // Stars are drawn only while g is below 200 and map.b_1 is set.
                if (map.b_1!=0 & g<200) tmenu.drawstars ();
                
                if (g<0) {
                    
                
                // For negative g, x grows with |g|. On a 240-wide screen, g=-2250 gives
                // (290*2250)/4500=145 before F.fI and map.round, then 60 is subtracted. The
                // integer division happens before F.fI, so fractions are dropped.
                tmenu.txps = map.round(F.fI(
                        (M.I.getWidth() + 50) *
                        Math.abs(g)
                        / 4500)) - 60;
                // The base y is a quarter of the height plus 20. The F.s term scaled by dtypsm is
                // subtracted, which raises the image along a curve as |g| grows.
                tmenu.typs = M.I.getHeight() / 4 + 20;
                int dtypsm = M.I.getHeight() / 4;
                int abg =  Math.abs(g);
                        
                tmenu.typs = map.round(F.fI(tmenu.typs) - F.M(F.fI(dtypsm),(F.s(F.D(F.M(F.fI(abg),F.fI(3,14159)),F.fI(4500))))));
                        
                M.G.drawImage(tmenu.sv2, tmenu.txps, tmenu.typs, 20);

                } else {
                // For g of 0 or more, x shrinks as g grows. g=0 places sv1 at x=width, just off
                // the right edge, and g=4500 places it at -60.
                tmenu.txps = map.round(F.fI(
                        (M.I.getWidth() + 60) *
                        (4500-g)
                        / 4500)) - 60;
                tmenu.typs = M.I.getHeight() / 4 + 20;
                int dtypsm = M.I.getHeight() / 4;
                        
                tmenu.typs = map.round(F.fI(tmenu.typs) - F.M(F.fI(dtypsm),(F.s(F.D(F.M(F.fI(4500-g),F.fI(3,14159)),F.fI(4500))))));
                        
                M.G.drawImage(tmenu.sv1, tmenu.txps, tmenu.typs, 20);
                    
                }
            }
            // The drifting sprites only appear in world 0 and only for positive g.
            if (g>0 & map.now_world==0) tmenu.obl_drawall();
            
            
            if ((map.brain&map.b_2)!=0) {
                if ((M.RNG.nextInt() & Integer.MAX_VALUE)%1000>990 && (map.now_biome==0 | map.now_biome==1 | map.now_biome==3)) drawmolny();
                if (map.now_world==0) map.drawrain(map.dx, map.dy);
            }
            
            if ((M.RNG.nextInt() & Integer.MAX_VALUE)%20000>19990) map.brain=-1;
            if (map.brain!=0 && ((M.RNG.nextInt() & Integer.MAX_VALUE)%10000<5)) map.brain=0; 

    }


    public static int strtoint(String s) throws Exception {

        int ss = 0;
        int i = 0;
        // strtoint returns S.parseInt(s) unchanged, so any exception from parsing reaches the
        // caller.
        ss = S.parseInt(s);
        i = ss;
        return i;
    }

    /**
     * Reads records 1 to 12 in a fixed order: ke1 to ke9, then ke0, kepound and kestar.
     * savekeynames writes in the same order, so adding a key means changing both methods together.
     */
    public static void loadkeynames() throws Exception {
        int i = 0;
        RecordStore r = RS.openStore("bkeys");
        i = 1;
        String k = "";
        k = RS.readRecord(r, i);
        tmenu.ke1 = strtoint(k);
        i = 2;
        k = RS.readRecord(r, i);
        tmenu.ke2 = strtoint(k);
        i = 3;
        k = RS.readRecord(r, i);
        tmenu.ke3 = strtoint(k);
        i = 4;
        k = RS.readRecord(r, i);
        tmenu.ke4 = strtoint(k);
        i = 5;
        k = RS.readRecord(r, i);
        tmenu.ke5 = strtoint(k);
        i = 6;
        k = RS.readRecord(r, i);
        tmenu.ke6 = strtoint(k);
        i = 7;
        k = RS.readRecord(r, i);
        tmenu.ke7 = strtoint(k);
        i = 8;
        k = RS.readRecord(r, i);
        tmenu.ke8 = strtoint(k);
        i = 9;
        k = RS.readRecord(r, i);
        tmenu.ke9 = strtoint(k);
        i = 10;
        k = RS.readRecord(r, i);
        tmenu.ke0 = strtoint(k);
        i = 11;
        k = RS.readRecord(r, i);
        tmenu.kepound = strtoint(k);
        i = 12;
        k = RS.readRecord(r, i);
        tmenu.kestar = strtoint(k);
        // The store is closed before the zero checks, so the replacements below apply only to the
        // fields in memory.
        RS.closeStore(r);
        // A parsed 0 becomes 99999. After this, every loaded key field is nonzero.
        if (tmenu.ke1==0) tmenu.ke1=99999;
        if (tmenu.ke2==0) tmenu.ke2=99999;
        if (tmenu.ke3==0) tmenu.ke3=99999;
        if (tmenu.ke4==0) tmenu.ke4=99999;
        if (tmenu.ke5==0) tmenu.ke5=99999;
        if (tmenu.ke6==0) tmenu.ke6=99999;
        if (tmenu.ke7==0) tmenu.ke7=99999;
        if (tmenu.ke8==0) tmenu.ke8=99999;
        if (tmenu.ke9==0) tmenu.ke9=99999;
        if (tmenu.ke0==0) tmenu.ke0=99999;
        if (tmenu.kepound==0) tmenu.kepound=99999;
        if (tmenu.kestar==0) tmenu.kestar=99999;
        
    }
    public static void savekeynames() throws Exception {
        // Deleting the store first means the twelve adds form a fresh store whose order matches
        // what loadkeynames reads back.
        RS.deleteStore("bkeys");
        RecordStore r = RS.openStore("bkeys");
        RS.addRecord(r, tmenu.ke1+"");
        RS.addRecord(r, tmenu.ke2+"");
        RS.addRecord(r, tmenu.ke3+"");
        RS.addRecord(r, tmenu.ke4+"");
        RS.addRecord(r, tmenu.ke5+"");
        RS.addRecord(r, tmenu.ke6+"");
        RS.addRecord(r, tmenu.ke7+"");
        RS.addRecord(r, tmenu.ke8+"");
        RS.addRecord(r, tmenu.ke9+"");
        RS.addRecord(r, tmenu.ke0+"");
        RS.addRecord(r, tmenu.kepound+"");
        RS.addRecord(r, tmenu.kestar+"");
        RS.closeStore(r);
    }
    
    /**
     * Redraws the prompt every 20 ms until M.takekc() returns a nonzero code. It returns that raw
     * key code, not a game action, so any key can be bound, including soft keys that have no game
     * action.
     */
    public static int getkeyname(String kn) throws Exception {

            int key = 0;
            do {
            idgb(40,40,40,140,140,140);
            M.G.setColor(0, 0, 0);
            M.G.fillRect(0, M.I.getHeight()/2-20, M.I.getWidth(), 30);
            M.G.setColor(255, 255, 255);
            M.G.drawString("Press key ("+kn+")", 5, M.I.getHeight()/2-20, 20);
            M.T.repaint();
            M.T.serviceRepaints();
            Thread.sleep(20);
            key = M.takekc();
            } while (key==0);
            
            return key;
            
        }


    /**
     * Loads the stored bindings, which drops any unsaved values in memory, and then loops on a
     * 14-entry menu. The menu position does not match the field digit: entry 2 (INV 3) sets ke3
     * and entry 6 (UP) sets ke2.
     */
    public static void setkeynames() throws Exception {

        tmenu.loadkeynames();
        int ss = 0;
        do {
            ss = tmenu.menun("Keys", "KEY USE (1)"+"|"+"KEY INV (3)"+"|"+"KEY SET (7)"+ "|" + "KEY SET.BG (9)"+ "|" + "KEY (0)"+ "|" + "KEY (UP)"+ "|" + "KEY (LEFT)"+ "|" + "KEY (RIGHT)"+ "|" + "KEY (DOWN)"+ "|" + "KEY #"+ "|" + "KEY *"+ "|" + "KEY (FIRE)"+ "|" + "Reset keys"+ "|" + lang(7));
            if (ss==1) tmenu.ke1 = getkeyname(" USE 1 ");
            if (ss==2) tmenu.ke3 = getkeyname(" INV 3 ");
            if (ss==3) tmenu.ke7 = getkeyname(" SET 7 ");
            if (ss==4) tmenu.ke9 = getkeyname(" SET BG 9 ");
            if (ss==5) tmenu.ke0 = getkeyname(" SET MODE 0 ");
            if (ss==6) tmenu.ke2 = getkeyname(" UP ");
            if (ss==7) tmenu.ke4 = getkeyname(" LEFT ");
            if (ss==8) tmenu.ke6 = getkeyname(" RIGHT ");
            if (ss==9) tmenu.ke8 = getkeyname(" DOWN ");
            if (ss==10) tmenu.kepound = getkeyname(" # ");
            if (ss==11) tmenu.kestar = getkeyname(" * ");
            if (ss==12) tmenu.ke5 = getkeyname(" FIRE ");
            // "Reset keys" sets all twelve codes to 99999 and, through the loop condition, also
            // leaves the menu.
            if (ss==13) {
                tmenu.ke1=99999;
                tmenu.ke2=99999;
                tmenu.ke3=99999;
                tmenu.ke4=99999;
                tmenu.ke5=99999;
                tmenu.ke6=99999;
                tmenu.ke7=99999;
                tmenu.ke8=99999;
                tmenu.ke9=99999;
                tmenu.ke0=99999;
                tmenu.kepound=99999;
                tmenu.kestar=99999;
            }
        
        
        } while (ss!=13 & ss!=14);
        // Both exits, Reset keys and Back (entry 14), reach this save, so every binding changed in
        // the loop is kept.
        tmenu.savekeynames();
    
    }

    /**
     * Starts the banner that apogeeshowdraw shows. A position of -40 puts its 40-pixel band just
     * above the screen, and 101 frames cover the slide in, the pause and the slide out.
     */
    public static void aposhow(String s) throws Exception {

        tmenu.show_timer = 101;
        tmenu.show_pos = -40;
        tmenu.show_text = new String(s);
    }

    /**
     * Shows a native TextBox that holds msg and accepts up to 200 characters under constraint 0
     * (TextField.ANY). It blocks until the user chooses Ok, then restores M.T and returns the
     * typed text.
     */
    public static String getmenustring(String title, String msg) throws Exception {

        String btext = new String("");
        FW.F = new Form("");
        FW.F.setCommandListener(FW.fw);
        // The empty Form is made current and then immediately replaced by the TextBox. FW.CD
        // follows whichever displayable is current, and the Ok command is added through it.
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD = FW.F;
        // In MIDP, a TextBox whose initial text is longer than its maximum size throws
        // IllegalArgumentException, so msg must be at most 200 characters.
        FW.TB = new TextBox(title, msg, 200, 0);
        Display.getDisplay(FW.fw).setCurrent(FW.TB);
        FW.CD = FW.TB;
        FW.TB.setCommandListener(FW.fw);
        // Command type 4 is Command.OK.
        Command c_ok = new Command("Ok", 4, 1);
        FW.CD.addCommand(c_ok);
        M.T.repaint();
        M.T.serviceRepaints();
        Command cmd;
        // FW.LC is cleared on every poll. Any command other than this Ok object is read and
        // dropped, so only Ok ends the wait, compared by reference.
        do {
            Thread.sleep(100);
            cmd = FW.LC;
            FW.LC = null;
        } while(cmd!=c_ok);
        Display.getDisplay(FW.fw).setCurrent(M.T);
        FW.CD = M.T;
        btext = new String(FW.TB.getString());
        String ics = btext;
        return ics;
    }

    /**
     * Draws a black band three rows high across the middle of the screen with centred coloured
     * text, pushes the frame and blocks for 3000 ms.
     */
    public static void messdel(String s, int r, int gr, int b) throws Exception {

        M.G.setColor(0, 0, 0);
        M.G.fillRect(0, M.I.getHeight() / 2 - sh * 3 / 2, M.I.getWidth(), sh * 3);
        M.G.setColor(r, gr, b);
        M.G.drawString(s, (M.I.getWidth() - M.G.getFont().stringWidth(s)) / 2,
                M.I.getHeight() / 2 - sh / 2 + 2, 20);
        // The outline starts 5 pixels left of the screen and is 10 pixels wider than it, so only
        // its top and bottom edges are visible.
        M.G.drawRect(-5, M.I.getHeight() / 2 - sh * 3 / 2,
                M.I.getWidth() + 10,sh * 3);
        M.T.repaint();
        M.T.serviceRepaints();
        Thread.sleep(3000);

    }
    
    /**
     * Same band as messdel, but the caller sets the blocking time in milliseconds through wt.
     */
    public static void messdel2(String s, int r, int gr, int b,int wt) throws Exception {

        M.G.setColor(0, 0, 0);
        M.G.fillRect(0, M.I.getHeight() / 2 - sh * 3 / 2, M.I.getWidth(), sh * 3);
        M.G.setColor(r, gr, b);
        M.G.drawString(s, (M.I.getWidth() - M.G.getFont().stringWidth(s)) / 2,
                M.I.getHeight() / 2 - sh / 2 + 2, 20);
        M.G.drawRect(-5, M.I.getHeight() / 2 - sh * 3 / 2,
                M.I.getWidth() + 10,sh * 3);
        M.T.repaint();
        M.T.serviceRepaints();
        Thread.sleep(wt);

    }

    /**
     * Clears the screen and draws title t with a progress bar that starts at a quarter of the
     * width. At i=100 the bar fills half the screen width: on a 240-wide screen i=50 gives
     * 120*50/100=60 pixels.
     */
    public static void drawloading(String t, int i) throws Exception {

        int k = M.I.getWidth() / 2;
        int kz = (M.I.getWidth() - M.G.getFont().stringWidth(t)) / 2;
        int n = M.I.getHeight() / 2 - sh - 5;
        M.G.setColor(0, 0, 0);
        M.G.fillRect(0, 0, M.I.getWidth(), M.I.getHeight());
        M.G.setColor(255, 255, 255);
        M.G.drawString(t, kz, 5 + n, 20);
        M.G.setColor(map.gc_r, map.gc_g, map.gc_b);
        M.G.fillRect(M.I.getWidth()/4, 2 + n+sh, F.tI(F.fI(k * i / 100)), 14);
        
        // The outline uses the background colour at half strength. The fill is drawn without
        // clamping i, so values above 100 run past the outline.
        M.G.setColor(map.gc_r/2, map.gc_g/2, map.gc_b/2);
        M.G.drawRect(M.I.getWidth()/4, 2 + n+sh, k - 1, 14);
    }


    public static int segetx() throws Exception {
        return se_x;
        
    }


    public static int segety() throws Exception {
        return se_y;
        
    }
    /**
     * Clears every touch flag. se_x and se_y become -1, and se_ms becomes -100 so no earlier row
     * match carries over. se_old and se_now are not touched, so press-edge detection survives the
     * call.
     */
    public static void seclear() throws Exception {
        se_up = 0;
        se_down = 0;
        se_left = 0;
        se_right = 0;
        se_star = 0;
        se_key0 = 0;
        se_key1 = 0;
        se_key3 = 0;
        se_key7 = 0;
        se_key9 = 0;
        se_pound = 0;
        se_menu = 0;
        se_fire = 0;
        se_x = -1;
        se_y = -1;
        se_ms=-100;
    }
    
    /**
     * Returns -1 only on the call where the pointer state went from 0 to 1, and 0 otherwise. Like
     * the other se_ flags, -1 stands for true here.
     */
    public static int seclicked() throws Exception {
        int s = 0;
        s = 0;
        if (se_old==0 & se_now==1) s = -1;
        return s; 
    }
    
    public static int seclickedmenu() throws Exception {
        int s = 0;
        s = 0;
        // The hit box is the Pause button drawn by sedrawmenu: it spans psw+6 pixels, starting 3
        // pixels left of the centred label, and is limited to y below sh. All bounds are
        // exclusive, and a new press is also required.
        if (se_x>(M.I.getWidth() - tmenu.psw)/2-3 & se_x<(M.I.getWidth() - tmenu.psw)/2-3+tmenu.psw+6 & se_y<sh & seclicked()!=0) s = -1;
        return s; 
    }
    
    
    /**
     * Shifts se_now into se_old and reads a new pointer state and position. It does this only when
     * is_sensor_game is nonzero.
     */
    public static void sestepmenu() throws Exception {
        if (is_sensor_game !=0) {
            se_old = se_now;
            se_now = Lib_sensor.pointer_state();
            se_x = Lib_sensor.pointer_pressed_x();
            se_y = Lib_sensor.pointer_pressed_y();
        }
    
    }
    
    /**
     * Draws *, 0 and # at the centres of the three screen thirds, one h5 above the bottom edge.
     */
    public static void sedrawsop() throws Exception {
        M.G.setColor(255, 255, 255);
        M.G.drawString("*", w3 / 2, M.I.getHeight() - h5, 20);
        M.G.drawString("0", w3 + w3 / 2,
                M.I.getHeight() - h5, 20);
        M.G.drawString("#", w3 * 2 + w3 / 2,
                M.I.getHeight() - h5, 20);
        
    }
    
    /**
     * Draws the pause button outline and label with the dark copy offset by one pixel, giving the
     * white label a shadow.
     */
    public static void sedrawmenu() throws Exception {
        M.G.setColor(0, 0, 0);
        M.G.drawRoundRect((M.I.getWidth() - tmenu.psw)/2-3, 0, tmenu.psw+6, sh, 5, 5);
        M.G.drawString("Pause", (M.I.getWidth() - tmenu.psw)/2+1, 3, 20);
        M.G.setColor(255, 255, 255);
        M.G.drawString("Pause", (M.I.getWidth() - tmenu.psw)/2  , 2, 20);
    }
    
    /**
     * Turns nkey, set by drawsensorlayer_game's buttons this frame, into game flags. Directions
     * stay at -1 for as long as the finger is held, while the other keys use seclicked and fire
     * only on the frame the press begins.
     */
    public static void sestepgame() throws Exception {
                if (nkey.compareTo(""+'1')==0) se_key1 = seclicked();
                if (nkey.compareTo(""+'2')==0) se_up = -1;
                if (nkey.compareTo(""+'3')==0) se_key3 = seclicked();
                if (nkey.compareTo(""+'4')==0) se_left = -1;
                // drawsbu has already set se_fire to -1 while "5" is held. Here it is overwritten
                // with the press edge, so it stays set only on the first frame of the press.
                if (nkey.compareTo(""+'5')==0) se_fire = seclicked();
                if (nkey.compareTo(""+'6')==0) se_right = -1;
                if (nkey.compareTo(""+'7')==0) se_key7 = seclicked();
                if (nkey.compareTo(""+'8')==0) se_down = -1;
                if (nkey.compareTo(""+'9')==0) se_key9 = seclicked();
                if (nkey.compareTo(""+'0')==0) se_key0 = seclicked();
                if (nkey.compareTo(""+'*')==0) se_star = seclicked();
                if (nkey.compareTo(""+'#')==0) se_pound = seclicked();
    }
    
    /**
     * Draws the digits 1 to 9 on a 3x3 grid of w3-wide columns and h5-high rows, skipping 5. The
     * text sits at the column centre, h5 plus 4 pixels below the top of its row.
     */
    public static void sedrawnum() throws Exception {
        int maint = 0;
        int maintz = 0;
        int maintzz = 0;
        int aa = 0;
        int d = 0;
            for (aa = 0; 2>=aa ; aa++) {
                for (d = 0; 2 >=d ; d++) {
                    maint++;
                    maintz = d*w3;
                    maintzz = aa*h5+h5/2;
                    M.G.setColor(255, 255, 255);
                    if (maint!=5 & maint<=9) M.G.drawString(""+maint, maintz+w3/2, maintzz+4+h5/2, 20);
                }
            }
        
    
    }
    
    
    /**
     * Draws a bordered button with a centred, shadowed label. If a touch is currently down
     * strictly inside it, nkey takes the label, so when buttons overlap, the one drawn last wins.
     */
    public static void drawsbu(int x,int y,int w,int h,String text) throws Exception {
        int tx = 0;
        int ty = 0;
        tx = x+w/2-M.G.getFont().stringWidth(text)/2;
        ty = y+h/2-M.G.getFont().getHeight()/2;
        M.G.setColor(0, 0, 0);
        M.G.drawRect(x,y,w,h);
            M.G.setColor(240, 240, 240);
            M.G.drawRect(x+1,y+1,w-2,h-2);
            M.G.setColor(0, 0, 0);
            M.G.drawString(text, tx+1, ty+1, 20);
            M.G.setColor(255, 255, 255);
            M.G.drawString(text, tx, ty, 20);
            
        if (se_now==1 && (se_x>x & se_y>y & se_x<x+w & se_y<y+h)) {
            nkey = new String(text);
            // The "5" button sets se_fire as soon as it is held, before sestepgame runs.
            if (text.compareTo(""+'5')==0) se_fire=-1;
        }
    
    }
    
    /**
     * Returns the smaller of the two values; when they are equal it returns b, which is the same
     * value.
     */
    public static int tool_min(int a,int b) throws Exception {
        int l = 0;
        if (a<b) l = a;
        else l = b;
        
        return l;
    
    }
    
    /**
     * Rebuilds the touch state for one frame and draws the on-screen pad. The order matters:
     * seclear, then sestepmenu, then clearing nkey, so only buttons under the current touch set
     * nkey. q is an eighth of the smaller screen side (30 on 240x320).
     */
    public static void drawsensorlayer_game() throws Exception {
        int q = 0; 
        int h = M.I.getHeight();
        int w = M.I.getWidth();
        seclear();
        sestepmenu();
        nkey = new String("");
        q = tool_min(w,h)/8;
        
        // * and # sit on the bottom row, 60 pixels left and right of the centre. 4, 6, 2 and 8
        // form a cross in the bottom-left corner: on 240x320 with q=30, 4 is at (0,230), 6 at
        // (60,230), 2 at (30,200) and 8 at (30,260).
        drawsbu(w/2-60-q,h-q,q,q,""+'*');
        drawsbu(w/2+60,h-q,q,q,""+'#');
        drawsbu(0,h-q*3,q,q,""+'4');
        drawsbu(q*2,h-q*3,q,q,""+'6');
        drawsbu(q,h-q*4,q,q,""+'2');
        drawsbu(q,h-q*2,q,q,""+'8');
        // 5 is a double-sized square in the bottom-right corner. 7, 9, 1, 3 and 0 are placed
        // around it, and Menu is a wide button at the top centre.
        drawsbu(w-q*2,h-q*3,q*2,q*2,""+'5');
        drawsbu(w-q*3,h-q*3,q,q,""+'7');
        drawsbu(w-q*3,h-q*2,q,q,""+'9');
        drawsbu(w-q*2,h-q*4,q,q,""+'1');
        drawsbu(w-q,h-q*4,q,q,""+'3');
        drawsbu(w-q*3,h-q*4,q,q,""+'0');
        
        drawsbu(w/2-q,-2,q*2,q-5,"Menu");
    
    }
    
    /**
     * Shows an animated loading marker in the top-left corner and pushes the frame at once, so it
     * can be called between steps of a long task.
     */
    public static void drawld() throws Exception {
        String ld;
        ld = new String("");
        zz++;
        if (zz==1) ld = new String("" + (char) 46);
        if (zz==2) ld = new String(".."); 
        if (zz==3) ld = new String("..."); 
        if (zz==4) ld = new String("...."); 
        if (zz>4) zz = 0;
        // The 30-pixel black box erases the previous dots before the new count is drawn.
        M.G.setColor(0, 0, 0);
        M.G.fillRect(0, 0, 30, sh);
        M.G.setColor(255, 255, 255);
        M.G.drawString(""+ld, 4, 1, 20);
        M.T.repaint();
        M.T.serviceRepaints();
    
    }

    /**
     * Builds a point from F.s and F.C of a term derived from fv, each scaled by scale. It returns
     * a copy made with R_302.Copy rather than rz itself.
     */
    public static R_302 getradial(int fv,int scale) throws Exception {
        R_302 rz = new R_302();
        
        rz.x = F.tI(F.M(F.fI(scale),F.s(F.D(F.M(F.fI(fv),F.fI(3,14000)),F.fI(180)))));
        rz.y = F.tI(F.M(F.fI(scale),F.C(F.D(F.M(F.fI(fv),F.fI(3,14000)),F.fI(180)))));
                
        return new R_302().Copy (rz);
    }

    /**
     * Draws 16 wedges fanning out from the screen centre, wedge i ending at i*360/16 degrees, so
     * they close the circle. The radius of width+height reaches beyond every corner.
     */
    public static void drawradialbg(int r1, int g1, int b1, int r2, int g2, int b2) throws Exception {
        int itcolm = 16;
        int i = 0;
        R_302 curr;
        R_302 next;
        R_302 prev;
        // Half of a sixteenth of the width: the spacing of the vertical lines drawn after the
        // wedges. On a 240-wide screen xc is 7 and the 32 lines fall at x = 3, 10, ... 220.
        int xc = (M.I.getWidth()/itcolm)/2;
        curr = getradial(startradial, (M.I.getWidth()+M.I.getHeight()));
        // prev is a separate copy, so the field writes at the end of each pass do not change curr.
        prev = new R_302().Copy (curr);
        // alternating rays fanning out from the screen centre
        for (i = 1; itcolm>=i; i++) {
            next = getradial(startradial+i*360/itcolm, (M.I.getWidth()+M.I.getHeight()));
            
                    // -1*(i&1) is nonzero for odd i, so odd wedges take the first colour and even
                    // wedges the second, alternating around the circle.
                    if ((-1*(i&1)!=0)) M.G.setColor(r1, g1, b1);
                    else M.G.setColor(r2, g2, b2);
                    Lib_gfx.filltriangle(M.I.getWidth()/2,M.I.getHeight()/2, prev.x, 
                            prev.y, next.x,next.y);
                    
                prev.x = next.x;
                prev.y = next.y;
        }
                // Moving the start by one each call rotates the whole fan between frames.
                startradial++;
                
                    for(i=1;i<=itcolm*2;i++) {
                        M.G.setColor(map.gc_r, map.gc_g, map.gc_b);
                        M.G.drawLine((i-1)*xc+xc/2, 0, (i-1)*xc+xc/2, M.I.getHeight());
                    }
    }
    
    /**
     * Tiles map.bi[ms] across the screen, shifted by bgc so the pattern scrolls one pixel per
     * call. ms is forced to at least 1 first, so this never draws tile 0.
     */
    public static void drawbg() throws Exception {
        int p = 0;
        int nl = 0;

        int su = 0;

        if (ms > 0) {
        } else {
            ms = 1;
        }
        // bgc runs from 1 to 16, and the x origin bgc-16 goes from -15 to 0, so the left column is
        // always covered.
        bgc++;
        if (bgc > 16) bgc = 1;
        for (p = 0; w >= p; p++) {
            for (nl = 0; h >= nl; nl++) {
                M.G.drawImage(map.bi[ms + su - 0], p * 16 + bgc - 16,
                        nl * 16, 20);
            }
        }
    }
    
    
    /**
     * Tiles map.bi[0] using the current bgc offset without advancing it. About 9 calls in 200 also
     * draw a random square in the background colour.
     */
    public static void idgb(int rr1, int gg1, int bb1,int rr2, int gg2, int bb2) throws Exception {
        int p = 0;
        int nl = 0;

        int su = 0;

            for (p = 0; w >= p; p++) {
                for (nl = 0; h >= nl; nl++) {
                     M.G.drawImage(map.bi[0 + su - 0], p * 16 + bgc - 16,
                                nl * 16, 20);
                }
            }
            if ((M.RNG.nextInt() & Integer.MAX_VALUE)%200>190) {
                int ssa = M.I.getWidth()/8;
                // Square side is between 15 and width/8+14 pixels, placed at a random point that
                // may extend past the right or bottom edge.
                int s = (M.RNG.nextInt() & Integer.MAX_VALUE)%ssa+10+5;
                M.G.setColor(map.gc_r, map.gc_g, map.gc_b);
                M.G.fillRect((M.RNG.nextInt() & Integer.MAX_VALUE)%M.I.getWidth(), (M.RNG.nextInt() & Integer.MAX_VALUE)%M.I.getHeight(), s, s);
            }

        }

    /**
     * Draws the tiled background and advances the scroll only when map.qa is nonzero. With map.qa
     * at 0 the tiles stay still.
     */
    public static void drawbgr() throws Exception {

        idgb(map.gc_r/10,map.gc_g/10,map.gc_b/10,map.gc_r/4,map.gc_g/4,map.gc_b/4);
        
        
        if (map.qa!=0) {
            bgc++;
            if (bgc > 16) bgc = 1;
        }
    }

    /**
     * Advances bgc but draws the tiles at fixed positions, so the scroll counter moves while this
     * background itself stays still.
     */
    public static void drawdarkbg() throws Exception {
        int p = 0;
        int nl = 0;

        int su = 0;

        bgc++;
        if (bgc > 16) bgc = 1;
        for (p = 0; w >= p; p++) {
            for (nl = 0; h >= nl; nl++) {
                M.G.drawImage(map.bi[0 + su - 0], p * 16, nl * 16, 20);
            }
        }
    }

    /**
     * Draws the menu scene: a sky that follows gtimerr and a ground of 32-pixel tiles filling the
     * lower half, scrolled by bgc.
     */
    public static void drawbackgroundmenu() throws Exception {
        int px = 0;
        int py = 0;

        M.G.setColor(127,233,255);
        M.G.fillRect(0,0, M.I.getWidth(), M.I.getHeight());
        
        drawgamesky(tmenu.gtimerr);
        // The sky time drops by 4 per frame. Below -4500 it wraps by +9000: -4502 becomes 4498, so
        // g stays within the range the sky colours handle.
        tmenu.gtimerr-=4;
        
        if ( tmenu.gtimerr<-4500) {
          tmenu.gtimerr+=9000;
        }
        
        // This background wraps bgc at 32 to match its 32-pixel tiles, unlike the 16-pixel
        // backgrounds.
        bgc++;
        if (bgc > 32) bgc = 1;
        for (px = 0; w / 2 + 1 >= px; px++) {
            for (py = 0; h / 2 >= py; py++) {
            // The first ground row uses bg02 and the rows below use bg00. All rows start at
            // mid-height.
            if (py==0) M.G.drawImage(tmenu.bg02, px * 32 - 32 + bgc, py * 32 + (M.I.getHeight() / 2), 20);
            else M.G.drawImage(tmenu.bg00, px * 32 - 32 + bgc, py * 32 + (M.I.getHeight() / 2), 20) ;
            }
        }
    }

    /**
     * Draws text at the bottom-left with a dark shadow, nudged left by bgc/8 (up to 4 pixels). A
     * version label is drawn at the bottom-right.
     */
    public static void drawbgtext(String text) throws Exception {
        String mods = new String("v1.9.9");
        
        String ss = "";
        ss = text;

        M.G.setColor(0, 0, 0);
        M.G.drawString(ss, 16-bgc/8-1 , M.I.getHeight() - sh-1, 20);
        
        M.G.drawString(ss, 16-bgc/8-1 , M.I.getHeight() - sh, 20);

            M.G.setColor(255, 255, 0);

            M.G.drawString(ss, 16-bgc/8, M.I.getHeight() - sh, 20);
        
        // On about 79 of 200 frames, the right-hand label switches to the second string, so the
        // two alternate at random.
        if ((M.RNG.nextInt() & Integer.MAX_VALUE)%200>120) mods = new String("v2.0");
        M.G.setColor(0, 0, 0);
        M.G.drawString(mods, M.I.getWidth() - M.G.getFont().stringWidth(mods) - 3 , M.I.getHeight() - sh, 20);
        M.G.setColor(255, 255, 255);
        M.G.drawString(mods, M.I.getWidth() - M.G.getFont().stringWidth(mods) - 2 , M.I.getHeight() - sh+1, 20);

    }

    /**
     * Draws a static tiled background with centred white text and pushes the frame. Unlike
     * messdel, it does not wait.
     */
    public static void message1(String s) throws Exception {

        drawdarkbg();
        M.G.setColor(255, 255, 255);
        M.G.drawString(s, (M.I.getWidth()
                - M.G.getFont().stringWidth(s)) / 2,
                (M.I.getHeight() - sh)/2, 20);
        M.T.repaint();
        M.T.serviceRepaints();
    }

    public static void showbg() throws Exception {
    }

    /**
     * Fills the screen with the background colour and shows it for 20 ms. Every menu calls this
     * before its loop starts.
     */
    public static void showbgup() throws Exception {

        M.G.setColor(map.gc_r, map.gc_g, map.gc_b);
        M.G.fillRect(0, 0, M.I.getWidth(), M.I.getHeight());
        M.T.repaint();
        M.T.serviceRepaints();
        Thread.sleep(20);
    }

    /**
     * Draws one menu row at ypos. A selected row is dark with light text and an unselected one is
     * light with dark text. The text is centred on the screen width using the width of the full
     * name string.
     */
    public static void drawbtn(String name,int ypos,int selected) throws Exception {
        String icname = new String("");
        int iby = 0;
        int ibx = 0;
        int ionid =0;
        ibx = (M.I.getWidth()-bwidth)/2;
        iby = (M.I.getWidth()-M.G.getFont().stringWidth(name))/2;
        if (selected!=0) {
        M.G.setColor(20, 20, 20);
        } else M.G.setColor(240, 240, 240);
        M.G.fillRect(ibx, ypos, bwidth, sh-2);
        M.G.setColor(0, 0, 0);
        
        M.G.drawRect(ibx, ypos, bwidth, sh-2);
        if (selected!=0) {
        M.G.setColor(200, 200, 200);
        } else M.G.setColor(0, 0, 0);
            // "_<icon id>#<text>" draws a block icon before the text
            if (S.gc(name,0)=='_') {
                // "_12#Stone" gives icon id 12 and text "Stone". map.bi[12] is drawn at the text
                // start and the text moves 20 pixels right. Names without a leading underscore
                // draw no icon.
                icname = new String(name.substring(name.indexOf(""+'#')+1,name.length()));
                ionid = S.parseInt(name.substring(1,name.indexOf(""+'#')));
            } else {
                icname = new String(name);
            }
        
        if (ionid>0) M.G.drawImage(map.bi[ionid-0], iby, ypos, 20);
        if (ionid>0) iby+=20;
        M.G.drawString(icname, iby, ypos, 20);
        
        // When touch is on and the pointer y lies strictly inside this row, se_ms records the
        // row's y. The menus then compare it with each row position to find the tapped item.
        if (is_sensor_game!=0) {
        if (se_y>ypos & se_y<ypos+sh-2) tmenu.se_ms = ypos;
        }
        
    }
    
    /**
     * Draws a black input field. It shows at most the first 10 characters of name and can mask
     * them. Selection only changes the border and text shade.
     */
    public static void drawedit(String name,int ypos,int selected,int password) throws Exception {
        int ibx = 0;
        String icname = new String("");
        String icname2 = new String("");
        ibx = (M.I.getWidth()-bwidth)/2;
        M.G.setColor(0, 0, 0);
        
        M.G.fillRect(ibx, ypos, bwidth, sh-2);
        icname = new String(name);
            if (name.length()>10) {
            icname = new String(name.substring(0,10));
            // flags are 0 or -1: the ellipsis is added unless password is set
            if (password !=-1) icname = new String(icname+".. ");
            }
            
            
            // Any nonzero password replaces every shown character with (char)42, so the field
            // reveals the length of what is shown but not the text.
            if (password!=0) {
              icname2 = new String("");
              for (int bs = 1;icname.length()>=bs;bs++) icname2 = new String(icname2+(char)42);
              icname = new String(icname2);
            }
        if (    selected!=0) M.G.setColor(150, 150, 150);
        else M.G.setColor(map.gc_r, map.gc_g, map.gc_b);
        M.G.drawRect(ibx, ypos, bwidth-1, sh-3);
        if (selected!=0) {
            M.G.setColor(210, 210, 210);
        } else M.G.setColor(255, 255, 255);
        
        M.G.drawString(icname, ibx+1, ypos+1, 20);
        if (is_sensor_game!=0) {
        if (se_y>ypos & se_y<ypos+sh-2) tmenu.se_ms = ypos;
        }
        
    }
    
    /**
     * Draws white text aligned with the left edge of the buttons.
     */
    public static void drawlabel(String name,int ypos) throws Exception {
        int ibx = 0;
        ibx = (M.I.getWidth()-bwidth)/2;
        M.G.setColor(250, 250, 250);
        M.G.drawString(name, ibx, ypos, 20);
    }
    
    public static void info_craft(String name,int x0,int y0,int x1,int y1,int xo,int yo,int si) throws Exception {
        }
    
    /**
     * Draws the radial background in two shades of the background colour, with the first at 19/20
     * strength (gc_r=200 gives 190), when map.qa is set. Otherwise it fills with the plain colour.
     */
    public static void backround193() throws Exception {
        if (map.qa!=0) drawradialbg((map.gc_r*19)/20,(map.gc_g*19)/20,(map.gc_b*19)/20,map.gc_r, map.gc_g, map.gc_b);
        else {
            M.G.setColor(map.gc_r, map.gc_g, map.gc_b);
            M.G.fillRect(0, 0, M.I.getWidth(), M.I.getHeight());
        }
                    
    }
    
    /**
     * Slides the banner in, holds it and slides it out. From 101, the first five frames move it
     * from -40 to 0 in steps of 8, capped at 0. The last eleven frames (timer 10 to 0) move it up
     * 10 each, to -110, and then drawing stops.
     */
    public static void apogeeshowdraw() throws Exception {
        if (show_timer>0) {
            show_timer--;
            if (show_timer>50) show_pos+=8;
            if (show_timer<11) show_pos-=10;
            
            if (show_pos>0) show_pos=0;
            
            M.G.setColor(20, 20, 20);
            M.G.fillRect(0, show_pos, M.I.getWidth(), 40);
            M.G.drawImage(alogos, 2, show_pos+2, 20);
            M.G.setColor(255, 255, 255);
            M.G.drawString(show_text, 44, show_pos+(40-sh)/2, 20);
            M.G.setColor(0, 0, 0);
            M.G.drawRect(0, show_pos, M.I.getWidth()-1, 40);
            
        }
    
    }

    /**
     * Two-button menu that returns 1 or 2. The title "ResCraft" is replaced by the 128-pixel-wide
     * title image. The buttons sit two and three rows below btnpos.
     */
    public static int menu2(String title, String btn1, String btn2) throws Exception {

        int cur = 1;
        int tpos = 0;
        int i = 0;
        int ts = 0;
        int bt1 = 0;
        int bt2 = 0;

        showbgup();

        ts = M.G.getFont().stringWidth(title);
        bt1 = M.G.getFont().stringWidth(btn1);
        bt2 = M.G.getFont().stringWidth(btn2);
        tpos = (M.I.getWidth() - ts) / 2;
        // Each menu sets ms before its loop.
        ms = 2;
        btnpos=bhpos;
        // The drifting sprites are re-randomized each time a menu opens.
        obl_init();
        int gameAction;
        Command cmd;
        do {
            // Reading the pointer at the top of the pass keeps seclicked and the se_ms match below
            // consistent with this frame.
            sestepmenu();
            backround193();
            M.G.setColor(255, 255, 255);
            if (title.compareTo("ResCraft")!=0) M.G.drawString(title, tpos, sh+btnpos, 20);
            else M.G.drawImage(titleim, (M.I.getWidth()-128)/2, sh+btnpos, 20);
            // Resetting se_ms before drawing the buttons means only a row under the current
            // pointer can set it this frame.
            se_ms=0;
            if (cur == 1) {
                drawbtn(btn1,sh*2+btnpos,1);
            } else {
                drawbtn(btn1,sh*2+btnpos,0);
            }
            if (cur == 2) {
                 drawbtn(btn2,sh*3+btnpos,1);
            }
            else {
                drawbtn(btn2,sh*3+btnpos,0);
            }
            apogeeshowdraw();
            M.T.repaint();
            M.T.serviceRepaints();
            Thread.sleep(20);
            int key = M.takekc();
            gameAction = 0;
            if (key != 0) gameAction = M.T.getGameAction(key);
            // Game action 1 is UP and 6 is DOWN. The cursor stops at the first and last button
            // without wrapping.
            if (gameAction == 1 & cur > 1) {
                cur--;
            }
            if (gameAction == 6 & cur < 2) {
                cur++;
            }
            // Row i is drawn at sh*i+btnpos, so a tap on the row at i gives choice i-1. The match
            // counts as FIRE, and seclear keeps the same tap from counting again.
            if (is_sensor_game!=0 & seclicked()!=0) {
                for(i=2;i<=3;i++) {
                    if (se_ms==sh*i+btnpos) {
                        cur = i-1;
                        gameAction = Canvas.FIRE;
                        seclear();                    
                    }
                }
            }

            // FW.LC is read and cleared every pass, so a command is seen once. Only c_select ends
            // the menu.
            cmd = FW.LC;
            FW.LC = null;
        } while (gameAction != Canvas.FIRE & cmd != c_select);
        int te = cur;
        showbg();
        return te;
    }

    /**
     * Three-button version of menu2 with a random word from rndwords drawn at the bottom through
     * drawbgtext. It does not have menu2's title-image case.
     */
    public static int menu3(String title, String btn1, String btn2, String btn3) throws Exception {

        int cur = 1;
        int tpos = 0;
        int i = 0;
        int ts = 0;

        String ics = "";

        showbgup();

        // The word is picked once per menu opening, so it stays the same while this menu is shown.
        ics = rndwords.getrandomword();
        ics = ics + "";

        ts = M.G.getFont().stringWidth(title);
        tpos = (M.I.getWidth() - ts) / 2;
        ms = 6;
        btnpos=bhpos;
        
        obl_init();
        int gameAction;
        Command cmd;
        do {
            sestepmenu();
            backround193();
            M.G.setColor(255, 255, 255);
            M.G.drawString(title, tpos, sh+btnpos, 20);
            se_ms=0;
            if (cur == 1) {
                drawbtn(btn1,sh*2+btnpos,1);
            } else {
                drawbtn(btn1,sh*2+btnpos,0);
            }
            if (cur == 2) {
                drawbtn(btn2,sh*3+btnpos,1);
            }
            else {
                drawbtn(btn2,sh*3+btnpos,0);
            }
            if (cur == 3) {
                drawbtn(btn3,sh*4+btnpos,1);
            }
            else {
                drawbtn(btn3,sh*4+btnpos,0);
            }
            drawbgtext(ics) ;
            apogeeshowdraw();
            M.T.repaint();
            M.T.serviceRepaints();
            Thread.sleep(20);
            int key = M.takekc();
            gameAction = 0;
            if (key != 0) gameAction = M.T.getGameAction(key);
            if (gameAction == 1 & cur > 1) {
                cur--;
            }
            if (gameAction == 6 & cur < 3) {
                cur++;
            }
            if (is_sensor_game!=0 & seclicked()!=0) {
                for(i=2;i<=4;i++) {
                    if (se_ms==sh*i+btnpos) {
                        cur = i-1;
                        gameAction = Canvas.FIRE;
                        seclear();                    
                    }
                }
            }

            cmd = FW.LC;
            FW.LC = null;
        } while (gameAction != Canvas.FIRE & cmd != c_select);
        int te = cur;
        showbg();
        return te;
    }

    /**
     * Four-button version with the title-image case, the random footer word and the same key,
     * touch and command exits as menu2. It returns 1 to 4.
     */
    public static int menu4(String title, String btn1, String btn2, String btn3,String btn4) throws Exception {

        int cur = 1;
        int tpos = 0;
        int i = 0;
        int ts = 0;

        String ics = "";

        showbgup();

        ics = rndwords.getrandomword();
        ics = ics + "";

        ts = M.G.getFont().stringWidth(title);
        tpos = (M.I.getWidth() - ts) / 2;
        btnpos=bhpos;
        ms = 7;
        
        obl_init();
        int gameAction;
        Command cmd;
        do {
            sestepmenu();
            backround193();
            M.G.setColor(255, 255, 255);
            if (title.compareTo("ResCraft")!=0) M.G.drawString(title, tpos, sh+btnpos, 20);
            else M.G.drawImage(titleim, (M.I.getWidth()-128)/2, sh+btnpos, 20);
            se_ms=0;
            if (cur == 1) {
                drawbtn(btn1,sh*2+btnpos,1);
            } else {
                drawbtn(btn1,sh*2+btnpos,0);
            }
            if (cur == 2) {
                drawbtn(btn2,sh*3+btnpos,1);
            }
            else {
                drawbtn(btn2,sh*3+btnpos,0);
            }
            if (cur == 3) {
                drawbtn(btn3,sh*4+btnpos,1);
            }
            else {
                drawbtn(btn3,sh*4+btnpos,0);
            }
            if (cur == 4) {
                drawbtn(btn4,sh*5+btnpos,1);
            }
            else {
                drawbtn(btn4,sh*5+btnpos,0);
            }
            drawbgtext(ics) ;
            apogeeshowdraw();
            M.T.repaint();
            M.T.serviceRepaints();
            Thread.sleep(20);
            int key = M.takekc();
            gameAction = 0;
            if (key != 0) gameAction = M.T.getGameAction(key);
            if (gameAction == 1 & cur > 1) {
                cur--;
            }
            if (gameAction == 6 & cur < 4) {
                cur++;
            }
            if (is_sensor_game!=0 & seclicked()!=0) {
                for(i=2;i<=5;i++) {
                    if (se_ms==sh*i+btnpos) {
                        cur = i-1;
                        gameAction = Canvas.FIRE;
                        seclear();                    
                    }
                }
            }


            cmd = FW.LC;
            FW.LC = null;
        } while (gameAction != Canvas.FIRE & cmd != c_select);
        int te = cur;
        showbg();
        return te;
    }

    /**
     * Five-button version of menu4 that returns 1 to 5. Its fifth row sits six rows below btnpos,
     * so short screens may cut off the last button.
     */
    public static int menu5(String title, String btn1, String btn2, String btn3,String btn4, String btn5) throws Exception {

        int cur = 1;
        int tpos = 0;
        int i = 0;
        int ts = 0;

        String ics = "";

        showbgup();

        ics = rndwords.getrandomword();
        ics = ics + "";

        ts = M.G.getFont().stringWidth(title);
        tpos = (M.I.getWidth() - ts) / 2;
        
        ms = 7;
        btnpos=bhpos;
        obl_init();
        int gameAction;
        Command cmd;
        do {
            sestepmenu();
            backround193();
            M.G.setColor(255, 255, 255);
            if (title.compareTo("ResCraft")!=0) M.G.drawString(title, tpos, sh+btnpos, 20);
            else M.G.drawImage(titleim, (M.I.getWidth()-128)/2, sh+btnpos, 20);
            se_ms=0;
            if (cur == 1) {
                drawbtn(btn1,sh*2+btnpos,1);
            } else {
                drawbtn(btn1,sh*2+btnpos,0);
            }
            if (cur == 2) {
                drawbtn(btn2,sh*3+btnpos,1);
            }
            else {
                drawbtn(btn2,sh*3+btnpos,0);
            }
            if (cur == 3) {
                drawbtn(btn3,sh*4+btnpos,1);
            }
            else {
                drawbtn(btn3,sh*4+btnpos,0);
            }
            if (cur == 4) {
                drawbtn(btn4,sh*5+btnpos,1);
            }
            else {
                drawbtn(btn4,sh*5+btnpos,0);
            }
            if (cur == 5) {
                drawbtn(btn5,sh*6+btnpos,1);
            }
            else {
                drawbtn(btn5,sh*6+btnpos,0);
            }
            drawbgtext(ics) ;
            apogeeshowdraw();
            M.T.repaint();
            M.T.serviceRepaints();
            Thread.sleep(20);
            int key = M.takekc();
            gameAction = 0;
            if (key != 0) gameAction = M.T.getGameAction(key);
            if (gameAction == 1 & cur > 1) {
                cur--;
            }
            if (gameAction == 6 & cur < 5) {
                cur++;
            }
            if (is_sensor_game!=0 & seclicked()!=0) {
                for(i=2;i<=6;i++) {
                    if (se_ms==sh*i+btnpos) {
                        cur = i-1;
                        gameAction = Canvas.FIRE;
                        seclear();                    
                    }
                }
            }

            cmd = FW.LC;
            FW.LC = null;
        } while (gameAction != Canvas.FIRE & cmd != c_select);
        int te = cur;
        showbg();
        return te;
    }

    /**
     * Scrolling menu for any number of items separated by '|'. It returns the 1-based index of the
     * chosen item, and up and down wrap at both ends.
     */
    public static int menun(String title, String items) throws Exception {
        int it = 0;
        int cur = 1;
        int tpos = 0;
        int i = 0;
        int ts = 0;
        int tmin = 0;
        int top = 0;
        int bh = 0;

        String ics = "";

        showbgup();

        ics = rndwords.getrandomword();
        ics = ics + "";

        ts = M.G.getFont().stringWidth(title);
        tpos = (M.I.getWidth() - ts) / 2;
        ms = 7;
        btnpos=bhpos;

        Lib_parse.clear();
        
        int psi = 0;
        // Lib_parse keeps the split items between calls, which is why it is cleared first. A
        // nested menun would replace the list being shown.
        Lib_parse.line(items, ""+'|');
        
        tmin = 0;
        top = 0;
        // The scroll bar track runs from y=40 to 30 pixels above the bottom edge.
        bh = M.I.getHeight()-70;
        obl_init();
        int gameAction;
        Command cmd;
        do {
        backround193();
            se_ms=0;
            sestepmenu();
            // scroll the list so the selected item stays visible
            if (sh*(cur+1)+top<42) top+=4;
            // The list moves 4 pixels per frame until the selected row fits. With sh=20 on a
            // 320-high screen, item 14 sits at 300 against a limit of 270, so it takes eight
            // frames to settle at top=-32.
            if (sh*(cur+1)+top>M.I.getHeight()-50) top-=4;
            
            for (it=0;Lib_parse.len()-1>=it;it++) {
                // Rows are drawn only if they start below y=10 and above 20 from the bottom. The
                // 40-pixel header drawn afterwards covers any row that reaches into it.
                if (sh*(it+2-tmin)+top>20-10 & sh*(it+2-tmin)+top<M.I.getHeight()-20) {
                    if (cur==it+1) drawbtn(Lib_parse.get(it),sh*(it+2-tmin)+top,1);
                    else drawbtn(Lib_parse.get(it),sh*(it+2-tmin)+top,0);
                }
            }
            
            M.G.setColor(0, 0, 0);
            M.G.fillRect(0, 0, M.I.getWidth(), 40);
            M.G.setColor(map.gc_r, map.gc_g, map.gc_b);
            M.G.drawLine(0, 40, M.I.getWidth(), 40);
            M.G.setColor(0, 0, 0);
            M.G.fillRect(M.I.getWidth()-4, 40, 4, bh);
            M.G.setColor(map.gc_r, map.gc_g, map.gc_b);
            // The thumb height is the track divided by the item count, placed at the selected
            // index. In setkeynames' 14-item list on a 320-high screen the thumb is 17 pixels, and
            // the last item puts it at y=261.
            M.G.fillRect(M.I.getWidth()-4, 40+(cur-1)*(bh/Lib_parse.len()), 4, bh/(Lib_parse.len()));
            M.G.setColor(255, 255, 255);
            if (title.compareTo("ResCraft")!=0) M.G.drawString(title, tpos, 10, 20);
            else M.G.drawImage(titleim, (M.I.getWidth()-128)/2, 10, 20);
            
            drawbgtext(ics) ;
            apogeeshowdraw();
            M.T.repaint();
            M.T.serviceRepaints();
            Thread.sleep(20);
            int key = M.takekc();
            gameAction = 0;
            if (key != 0) gameAction = M.T.getGameAction(key);
            // Unlike menu2 to menu5, the cursor wraps: UP on item 1 goes to the last item, and
            // DOWN on the last goes to 1.
            if (gameAction == 1) {
                if (cur > 1) cur--;
                else cur=Lib_parse.len();
            }
            if (gameAction == 6) {
                if (cur < Lib_parse.len()) cur++;
                else cur=1;
            }
            // a tap selects on the next pass so the highlight is drawn first
            if (psi==1) {gameAction = Canvas.FIRE; seclear();}
            
            if (is_sensor_game!=0 & seclicked()!=0) {
                for(i=0;i<=Lib_parse.len()-1;i++) {
                    
                    // The same formula places each row, so se_ms set by drawbtn for the tapped row
                    // matches exactly one item.
                    if (se_ms==sh*(i+2-tmin)+top) {
                        cur = i+1;
                        psi=1;
                    }
                }
            }

            cmd = FW.LC;
            FW.LC = null;
            
        } while (gameAction != Canvas.FIRE & cmd != c_select);
        int te = cur;
        showbg();
        return te;
    }


    /**
     * Tiles only the top half of the screen (h/2+1 rows) and, like drawdarkbg, advances bgc
     * without using it as an offset.
     */
    public static void drawdarkbg2() throws Exception {
        int p = 0;
        int nl = 0;

        int su = 0;

        bgc++;
        if (bgc > 16) bgc = 1;
        for (p = 0; w >= p; p++) {
            for (nl = 0; h / 2 >= nl; nl++) {
                M.G.drawImage(map.bi[0 + su - 0], p * 16, nl * 16, 20);
            }
        }
    }

    /**
     * Draws t with a (char)62 prefix on console line con, sh pixels per line, and moves to the
     * next line. con must be set by the caller; mess sets it to 1.
     */
    public static void writeln(String t) throws Exception {
        M.G.drawString(""+(char)62 + t, 3, (con - 1) * sh + 3, 20);
        con++;
    }

    /**
     * Shows three lines over the dark half-screen and blocks, polling every 30 ms, until a key
     * maps to FIRE. There is no touch path here.
     */
    public static void mess(String s1, String t1, String t2) throws Exception {

        drawdarkbg2();
        con = 1;
        // "info" prints the first line in green and "warning" in red. Any other s1 keeps whatever
        // colour M.G had last.
        if (s1.compareTo("info") == 0) {
            M.G.setColor(0, 200, 0);
        }
        if (s1.compareTo("warning") == 0) {
            M.G.setColor(200, 0, 0);
        }
        writeln(t1);
        M.G.setColor(230, 230, 230);
        writeln(t2);
        M.G.setColor(140, 140, 140);
        writeln("ok<");

        M.T.repaint();
        M.T.serviceRepaints();
        int key = 0;
        int gameAction = 0;
        do {
        Thread.sleep(30);
        key = M.takekc();
        gameAction = 0;
        if (key != 0) gameAction = M.T.getGameAction(key);
        } while (gameAction != Canvas.FIRE);

    }

    public static String lang(int t) throws Exception {
        // English strings cover ids 1 to 51. Any other id returns "New game".
        String ka = new String("New game");
        if (t==1) ka = new String("New game");
        if (t==2) ka = new String("Load");
        if (t==3) ka = new String("Author");
        if (t==4) ka = new String("Exit");
        if (t==5) ka = new String("Flat map");
        if (t==6) ka = new String("Random map");
        if (t==7) ka = new String("Back");
        if (t==8) ka = new String("Press \"FIRE\" to return");
        if (t==9) ka = new String("I dream, and you?");
        if (t==10) ka = new String("Back");
        if (t==11) ka = new String("Save");
        if (t==12) ka = new String("Creative on/off");
        if (t==13) ka = new String("Stars on/off");
        if (t==14) ka = new String("Main menu");
        if (t==15) ka = new String("Load map");
        if (t==16) ka = new String("Save map");
        if (t==17) ka = new String("New map");
        if (t==18) ka = new String("Enter the map name");
        if (t==19) ka = new String("Settings");
        if (t==20) ka = new String("Language");
        if (t==21) ka = new String("Pause");
        if (t==22) ka = new String("Difficulty:");
        if (t==23) ka = new String("Peaceful");
        if (t==24) ka = new String("Normal");
        if (t==25) ka = new String("Hard");
        if (t==26) ka = new String("Keys");
        if (t==27) ka = new String("Background color");
        if (t==28) ka = new String("Change save folder");
        if (t==29) ka = new String("Show nick");
        if (t==30) ka = new String("YES");
        if (t==31) ka = new String("NO");
        if (t==32) ka = new String("Update game");
        if (t==33) ka = new String("Open chat");
        if (t==34) ka = new String("Exit out of Apogee");
        if (t==35) ka = new String("Username");
        if (t==36) ka = new String("Password");
        if (t==37) ka = new String("Username/password is invalid");
        if (t==38) ka = new String("Connection error");
        if (t==39) ka = new String("Login successfully");
        if (t==40) ka = new String("Username busy");
        if (t==41) ka = new String("Register successfully");
        if (t==42) ka = new String("Short username or password!");
        if (t==43) ka = new String("Send");
        if (t==44) ka = new String("Refresh");
        if (t==45) ka = new String("Enter message");
        if (t==46) ka = new String("You are not logged");
        if (t==47) ka = new String("Graphic quality");
        if (t==48) ka = new String("Low");
        if (t==49) ka = new String("Medium");
        if (t==50) ka = new String("High");
        if (t==51) ka = new String("Vibration");
        // Each language table overrides only the ids it lists. RU covers 1 to 51, DE 1 to 20, and
        // the others 1 to 25, so higher ids stay in English for those languages.
        if (now_lang.compareTo("RU")==0) {
            if (t==1) ka = new String("Новая игра");
            if (t==2) ka = new String("Загрузить");
            if (t==3) ka = new String("Автор");
            if (t==4) ka = new String("Выход");
            if (t==5) ka = new String("Плоская карта");
            if (t==6) ka = new String("Случайная");
            if (t==7) ka = new String("Назад");
            if (t==8) ka = new String("Жми \"FIRE\" чтобы вернуться");
            if (t==9) ka = new String("Я мечтаю, а ты?");
            if (t==10) ka = new String("Назад");
            if (t==11) ka = new String("Сохранить");
            if (t==12) ka = new String("Креатив вкл/выкл");
            if (t==13) ka = new String("Звезды вкл/выкл");
            if (t==14) ka = new String("Главное меню");
            if (t==15) ka = new String("Загрузить карту");
            if (t==16) ka = new String("Сохранить карту");
            if (t==17) ka = new String("Новая карта");
            if (t==18) ka = new String("Введите имя карты");
            if (t==19) ka = new String("Настройки");
            if (t==20) ka = new String("Язык");
            if (t==21) ka = new String("Пауза");
            if (t==22) ka = new String("Сложность игры:");
            if (t==23) ka = new String("Мирная");
            if (t==24) ka = new String("Нормальная");
            if (t==25) ka = new String("Тяжелая");
            if (t==26) ka = new String("Клавиши");
            if (t==27) ka = new String("Цвет фона");
            if (t==28) ka = new String("Сменить место сохранения");
            if (t==29) ka = new String("Показывать ник");
            if (t==30) ka = new String("ДА");
            if (t==31) ka = new String("НЕТ");
            if (t==32) ka = new String("Обновить игру");
            if (t==33) ka = new String("Открыть чат");
            if (t==34) ka = new String("Выйти из Apogee");
            if (t==35) ka = new String("Логин");
            if (t==36) ka = new String("Пароль");
            if (t==37) ka = new String("Логин или пароль не верны");
            if (t==38) ka = new String("Не удалось подключиться");
            if (t==39) ka = new String("Вход выполнен");
            if (t==40) ka = new String("Такое имя уже занято");
            if (t==41) ka = new String("Регистрация прошла успешно");
            if (t==42) ka = new String("Короткое имя или пароль!");
            if (t==43) ka = new String("Отправить");
            if (t==44) ka = new String("Обновить");
            if (t==45) ka = new String("Введите сообщение");
            if (t==46) ka = new String("Вы не авторизированы");
            if (t==47) ka = new String("Качество графики");
            if (t==48) ka = new String("Низкое");
            if (t==49) ka = new String("Среднее");
            if (t==50) ka = new String("Высокое");
            if (t==51) ka = new String("Вибрация");
            
            
        }
        
        if (now_lang.compareTo("GRE")==0) {
            if (t==1) ka = new String("Νέο παιχνίδι");
            if (t==2) ka = new String("Κατεβάστε");
            if (t==3) ka = new String("συγγραφέας");
            if (t==4) ka = new String("Αποσύνδεση");
            if (t==5) ka = new String("Flat χάρτη");
            if (t==6) ka = new String("Κανονική χάρτη");
            if (t==7) ka = new String("πίσω");
            if (t==8) ka = new String("PUSH \"φωτιά\" για να επιστρέψετε");
            if (t==9) ka = new String("Εγώ κοιμάμαι...");
            if (t==10) ka = new String("πίσω");
            if (t==11) ka = new String("Save Χάρτης");
            if (t==12) ka = new String("Creative on/off");
            if (t==13) ka = new String("Stars on/off");
            if (t==14) ka = new String("Κύριο μενού");
            if (t==15) ka = new String("Κατεβάστε το χάρτη");
            if (t==16) ka = new String("Αποθήκευση Χάρτης");
            if (t==17) ka = new String("νέος");
            if (t==18) ka = new String("Πληκτρολογήστε το όνομα χάρτη");
            if (t==19) ka = new String("Ρυθμίσεις");
            if (t==20) ka = new String("γλώσσα");
            if (t==21) ka = new String("παύση");
            if (t==22) ka = new String("περίπλοκος από το παιχνίδι");
            if (t==23) ka = new String("ειρήνη");
            if (t==24) ka = new String("κανονικός");
            if (t==25) ka = new String("Σκληρή");
            
        }
        if (now_lang.compareTo("FR")==0) {
            if (t==1) ka = new String("Nouveau jeu");
            if (t==2) ka = new String("Télécharger");
            if (t==3) ka = new String("Auteur");
            if (t==4) ka = new String("Déconnexion");
            if (t==5) ka = new String("Flat map");
            if (t==6) ka = new String("Standard map");
            if (t==7) ka = new String("Retour");
            if (t==8) ka = new String("Push \"FIRE\" pour revenir");
            if (t==9) ka = new String("Je dors, et vous?");
            if (t==10) ka = new String("Retour");
            if (t==11) ka = new String("Save");
            if (t==12) ka = new String("Creative on/off");
            if (t==13) ka = new String("Stars on/off");
            if (t==14) ka = new String("Main menu");
            if (t==15) ka = new String("Télécharger map");
            if (t==16) ka = new String("Save map");
            if (t==17) ka = new String("New map");
            if (t==18) ka = new String("Entrez le nom de map");
            if (t==19) ka = new String("Paramètres");
            if (t==20) ka = new String("Langue");
            if (t==21) ka = new String("Pause");
            if (t==22) ka = new String("La complexité du jeu");
            if (t==23) ka = new String("Paix");
            if (t==24) ka = new String("Normale");
            if (t==25) ka = new String("Sévère");
            
        }    
        if (now_lang.compareTo("POL")==0) {
            if (t==1) ka = new String("Nowa Gra");
            if (t==2) ka = new String("Załaduj");
            if (t==3) ka = new String("Autor");
            if (t==4) ka = new String("Wyjdź");
            if (t==5) ka = new String("Płaska mapa");
            if (t==6) ka = new String("Losowa Mapa");
            if (t==7) ka = new String("Wstecz");
            if (t==8) ka = new String("Wciśnij \"5\" aby wrócić");
            if (t==9) ka = new String("Śnię,a ty ?");
            if (t==10) ka = new String("Wstecz");
            if (t==11) ka = new String("Zapisz");
            if (t==12) ka = new String("Kreatywny on/off");
            if (t==13) ka = new String("Gwiazdy on/off");
            if (t==14) ka = new String("Menu główne");
            if (t==15) ka = new String("Ładowanie mapy");
            if (t==16) ka = new String("Zapisywanie mapy");
            if (t==17) ka = new String("Nowa Mapa");
            if (t==18) ka = new String("Zmień nazwę mapy");
            if (t==19) ka = new String("Ustawienia");
            if (t==20) ka = new String("Język");
            if (t==21) ka = new String("Pauza");
            if (t==22) ka = new String("Trudność:");
            if (t==23) ka = new String("Spokojny");
            if (t==24) ka = new String("Normalny");
            if (t==25) ka = new String("Ciężko");
            
        }    
        if (now_lang.compareTo("UA")==0) {
            if (t==1) ka = new String("Нова гра");
            if (t==2) ka = new String("Завантажити");
            if (t==3) ka = new String("Автор");
            if (t==4) ka = new String("Вихід");
            if (t==5) ka = new String("Плоска карта");
            if (t==6) ka = new String("Випадкова карта");
            if (t==7) ka = new String("Назад");
            if (t==8) ka = new String("Натисніть \"Fire\",щоб повернутися");
            if (t==9) ka = new String("Я сплю, а ти?");
            if (t==10) ka = new String("Назад");
            if (t==11) ka = new String("Зберегти");
            if (t==12) ka = new String("Креатив on/off");
            if (t==13) ka = new String("Зірки on/off");
            if (t==14) ka = new String("Головне меню");
            if (t==15) ka = new String("Завантажити карту");
            if (t==16) ka = new String("Зберегти карту");
            if (t==17) ka = new String("Нова карта");
            if (t==18) ka = new String("Напишіть назву карти");
            if (t==19) ka = new String("Налаштування");
            if (t==20) ka = new String("Мова");
            if (t==21) ka = new String("Пауза");
            if (t==22) ka = new String("Складність:");
            if (t==23) ka = new String("Мирний");
            if (t==24) ka = new String("Нормальний");
            if (t==25) ka = new String("Жорсткий");
            
        }    
        
        if (now_lang.compareTo("AZ")==0) {
            if (t==1) ka = new String("Yeni oyun");
            if (t==2) ka = new String("Yükləmək");
            if (t==3) ka = new String("Avtor");
            if (t==4) ka = new String("Aıxış");
            if (t==5) ka = new String("Düz xəritəsi");
            if (t==6) ka = new String("Təsadüfi xəritəsi");
            if (t==7) ka = new String("Geri");
            if (t==8) ka = new String("Qayıtmaq üçün \"Fire\" knopkasi basın");
            if (t==9) ka = new String("Mən yuxu, və siz?");
            if (t==10) ka = new String("Geri");
            if (t==11) ka = new String("Saxlamag");
            if (t==12) ka = new String("Yaradıcı on/off");
            if (t==13) ka = new String("Ulduz on/off");
            if (t==14) ka = new String("Əsas menyu");
            if (t==15) ka = new String("Yükləmək xəritədə");
            if (t==16) ka = new String("Saxlamag xəritədə");
            if (t==17) ka = new String("Yeni xəritəsi");
            if (t==18) ka = new String("Xəritədə adı daxil edin");
            if (t==19) ka = new String("Quraşdırma");
            if (t==20) ka = new String("Dil");
            if (t==21) ka = new String("Pause");
            if (t==22) ka = new String("Zorluk:");
            if (t==23) ka = new String("Dinc");
            if (t==24) ka = new String("Normal");
            if (t==25) ka = new String("Sərt");
            
        }    
        
        if (now_lang.compareTo("POR")==0) {
            if (t==1) ka = new String("Novo jogo");
            if (t==2) ka = new String("Carregar");
            if (t==3) ka = new String("Autor");
            if (t==4) ka = new String("Sair");
            if (t==5) ka = new String("Mapa plano");
            if (t==6) ka = new String("Mapa aleatório");
            if (t==7) ka = new String("Voltar");
            if (t==8) ka = new String("Pressione \"5 ou OK\" para voltar");
            if (t==9) ka = new String("Eu sonho, e você?");
            if (t==10) ka = new String("Voltar");
            if (t==11) ka = new String("Salvar");
            if (t==12) ka = new String("Criativo on / off");
            if (t==13) ka = new String("Estrelas on/off");
            if (t==14) ka = new String("Menu principal");
            if (t==15) ka = new String("Selecione o mapa");
            if (t==16) ka = new String("Salvar mapa");
            if (t==17) ka = new String("Novo mapa");
            if (t==18) ka = new String("Digite o nome do mapa");
            if (t==19) ka = new String("Configurações");
            if (t==20) ka = new String("Idioma");
            if (t==21) ka = new String("Pausa");
            if (t==22) ka = new String("Dificuldade:");
            if (t==23) ka = new String("Pacífico");
            if (t==24) ka = new String("Normal");
            if (t==25) ka = new String("Duro");
            
        }
        
        if (now_lang.compareTo("ESP")==0) {
            if (t==1) ka = new String("Nuevo juego");
            if (t==2) ka = new String("Descargar");
            if (t==3) ka = new String("Autor");
            if (t==4) ka = new String("Desconectar");
            if (t==5) ka = new String("Flat mapa");
            if (t==6) ka = new String("Random mapa");
            if (t==7) ka = new String("Atras");
            if (t==8) ka = new String("Push \"FIRE\" para volver");
            if (t==9) ka = new String("Duermo para despertar");
            if (t==10) ka = new String("Atras");
            if (t==11) ka = new String("Guardar");
            if (t==12) ka = new String("Creativa on/off");
            if (t==13) ka = new String("Stars on/off");
            if (t==14) ka = new String("Menú principal");
            if (t==15) ka = new String("Descargar un mapa");
            if (t==16) ka = new String("Save mapa");
            if (t==17) ka = new String("Nuevo mapa");
            if (t==18) ka = new String("Introduzca name mapa");
            if (t==19) ka = new String("Configuración");
            if (t==20) ka = new String("Idioma");
            if (t==21) ka = new String("Pausa");
            if (t==22) ka = new String("Dificultad:");
            if (t==23) ka = new String("Pacífico");
            if (t==24) ka = new String("Normal");
            if (t==25) ka = new String("Duro");
            
        }    
        
        if (now_lang.compareTo("DE")==0) {
            if (t==1) ka = new String("Neues Spiel");
            if (t==2) ka = new String("Einlagen");
            if (t==3) ka = new String("Verfasser");
            if (t==4) ka = new String("Verlassen");
            if (t==5) ka = new String("Flache Karte");
            if (t==6) ka = new String("Standarte Karte");
            if (t==7) ka = new String("Zurück");
            if (t==8) ka = new String("Drücken Sie auf \"Feuer\" zurückkehren");
            if (t==9) ka = new String("Ich träume, und du?");
            if (t==10) ka = new String("Zurück");
            if (t==11) ka = new String("Speichern");
            if (t==12) ka = new String("Schöpferisch on/off");
            if (t==13) ka = new String("Sterne on/off");
            if (t==14) ka = new String("Hauptmenü");
            if (t==15) ka = new String("Legen Karte");
            if (t==16) ka = new String("Speichern Karte");
            if (t==17) ka = new String("Neue Karte");
            if (t==18) ka = new String("Geben Sie den Namen der Karte");
            if (t==19) ka = new String("Einstellungen");
            if (t==20) ka = new String("Sprache");
            
        }

        if (now_lang.compareTo("SL")==0) {
            if (t==1) ka = new String("Nová hra");
            if (t==2) ka = new String("Načítať");
            if (t==3) ka = new String("Autor");
            if (t==4) ka = new String("Koniec");
            if (t==5) ka = new String("Rovný svet");
            if (t==6) ka = new String("Náhodný svet");
            if (t==7) ka = new String("Späť");
            if (t==8) ka = new String("Stlač \"5\" pre návrat");
            if (t==9) ka = new String("Ja spím, a ty?");
            if (t==10) ka = new String("Späť");
            if (t==11) ka = new String("Uložiť hru");
            if (t==12) ka = new String("Creative zap/vyp");
            if (t==13) ka = new String("Hviezdy zap/vyp");
            if (t==14) ka = new String("Hlavné menu");
            if (t==15) ka = new String("Načítať mapu");
            if (t==16) ka = new String("Uložiť mapu");
            if (t==17) ka = new String("Nová mapa");
            if (t==18) ka = new String("Napíš meno mapy");
            if (t==19) ka = new String("Nastavenia");
            if (t==20) ka = new String("Jazyk");
            if (t==21) ka = new String("Pauza");
            if (t==22) ka = new String("Obtiažnosť:");
            if (t==23) ka = new String("Mierumilovná");
            if (t==24) ka = new String("Normálna");
            if (t==25) ka = new String("Ťažká");
            
        }
        
        if (now_lang.compareTo("RUM")==0) {
            if (t==1) ka = new String("Joc nou");
            if (t==2) ka = new String("încărca");
            if (t==3) ka = new String("Autor");
            if (t==4) ka = new String("Ieșire");
            if (t==5) ka = new String("Harta plat");
            if (t==6) ka = new String("Aleatorie harta");
            if (t==7) ka = new String("înapoi");
            if (t==8) ka = new String("Apăsați \"foc\" pentru a reveni");
            if (t==9) ka = new String("Visez, și tu?");
            if (t==10) ka = new String("înapoi");
            if (t==11) ka = new String("Salva");
            if (t==12) ka = new String("Creative on/off");
            if (t==13) ka = new String("Stars on/off");
            if (t==14) ka = new String("Meniul principal");
            if (t==15) ka = new String("Încărcați harta");
            if (t==16) ka = new String("Salvați harta");
            if (t==17) ka = new String("Nouă hartă");
            if (t==18) ka = new String("Introduceți numele harta");
            if (t==19) ka = new String("Setări");
            if (t==20) ka = new String("Limbă");
            if (t==21) ka = new String("Pauză");
            if (t==22) ka = new String("Dificultate:");
            if (t==23) ka = new String("pașnic");
            if (t==24) ka = new String("normal");
            if (t==25) ka = new String("greu");
            
        }
            
        return ka;
    }    
    
    /**
     * Updates the current language and replaces the lang store with a single record. RS is called
     * in the order delete, open, add, close.
     */
    public static void setlang(String s) throws Exception {
        now_lang = new String(s);
        RS.deleteStore("lang");
        RecordStore rlang = RS.openStore("lang");
        RS.addRecord(rlang, s);

        RS.closeStore(rlang);
    }

    /**
     * Returns record 1 of store s as a new string and closes the store before returning.
     */
    public static String load_rs(String s) throws Exception {
        String ff = new String("");
        RecordStore kd = RS.openStore(s);
        ff = new String(RS.readRecord(kd, 1));
        String kss = "";
        kss = ff + "";
        RS.closeStore(kd);
        return kss;
        }

    /**
     * Replaces store s1 with one record containing s2. Deleting first keeps the value in record 1,
     * where load_rs reads it.
     */
    public static void save_rs(String s1, String s2) throws Exception {
        RS.deleteStore(s1);
        RecordStore kd2 = RS.openStore(s1);
        RS.addRecord(kd2, s2);
        RS.closeStore(kd2);
    }

    /**
     * Saves each channel to its own store and then writes the "true" flag that loadrgb checks
     * before trusting them.
     */
    public static void savergb() throws Exception {
        save_rs("gc_r", "" + map.gc_r);
        save_rs("gc_g", "" + map.gc_g);
        save_rs("gc_b", "" + map.gc_b);
        save_rs("gc_is", "true");
    }

    public static void loadrgb() throws Exception {

        // The channels are read only if the flag store holds "true". Otherwise map.gc_r, gc_g and
        // gc_b keep their current values.
        if (load_rs("gc_is").compareTo("true") == 0) {

            map.gc_r = S.parseInt(load_rs("gc_r"));
            map.gc_g = S.parseInt(load_rs("gc_g"));
            map.gc_b = S.parseInt(load_rs("gc_b"));
        }

    }

    /**
     * Draws one channel bar. Its fill is c/255 of the inner width: a 240-wide screen with c=128
     * gives 220*128/255=110 pixels. Row n==1 is outlined in white to mark the selection.
     */
    public static void drawrgbar(int n, int r, int g, int b, int y, int c) throws Exception {

        int ka = 0;
        
        ka = (M.I.getWidth() - 20) * c / 255;
        M.G.setColor(0, 0, 0);
        M.G.fillRect(10, y, M.I.getWidth() - 20, sh);
        M.G.setColor(r, g, b);
        M.G.fillRect(10, y, F.tI(F.fI(ka)), sh);
        if (n == 1) {
            M.G.setColor(255, 255, 255);
        } else {
            M.G.setColor(20, 20, 20);
        }
        
        M.G.drawRect(10, y, M.I.getWidth() - 20, sh);
        
        // On touch screens, square minus and plus targets are drawn at each end of the bar.
        // menurgb tests the same x ranges.
        if (is_sensor_game!=0) {
            M.G.setColor(255, 255, 255);
            M.G.drawRect(10, y, sh, sh);
            M.G.drawRect(M.I.getWidth()-30, y, sh, sh);
            M.G.drawString(""+(char)60, 12, y+2, 20);
            M.G.drawString(""+(char)62, M.I.getWidth()-38, y+2, 20);
        }
    }

    /**
     * Edits the background colour live, one channel per row, and saves it when the loop ends. It
     * starts from the stored values.
     */
    public static void menurgb() throws Exception {

        int cur = 1;
        int eloop = 0;

        loadrgb();
        cur = 1;
        eloop = 0;
        do {
            sestepmenu();
            drawbgr();
            M.G.setColor(0, 0, 0);
            M.G
                    .fillRect(0, 8, M.I.getWidth(), sh+4);
            M.G.setColor(255, 255, 255);
           M.G.drawString("Background RGB",5,10,20);
            if (cur == 1) {

                drawrgbar(1,200,0,0,(sh+5)*2, map.gc_r);
            } else {
                drawrgbar(0,200,0,0,(sh+5)*2, map.gc_r);
            }
            if (cur == 2) {

                drawrgbar(1,0,200,0,(sh+5)*3, map.gc_g);
            } else {
                drawrgbar(0,0,200,0,(sh+5)*3, map.gc_g);
            }
            if (cur == 3) {

                drawrgbar(1,0,0,200,(sh+5)*4, map.gc_b);
            } else {
                drawrgbar(0,0,0,200,(sh+5)*4, map.gc_b);
            }

            drawbtn("Ok",M.I.getHeight()-sh*2,0);
            M.T.repaint();
            M.T.serviceRepaints();
            Thread.sleep(30);
            int key = M.takekc();
            int gameAction = 0;
            if (key != 0) gameAction = M.T.getGameAction(key);
            if (gameAction == 1 & cur > 1) {
                cur--;
            }
            if (gameAction == 6 & cur < 3) {
                cur++;
            }
            // Game action 8 is FIRE and closes the editor. The Ok button is always drawn
            // unselected.
            if (gameAction == 8) {
                eloop = -1;
            }

            // A tap near the bottom exits. Otherwise the band from (sh+5)*k to (sh+5)*(k+1)
            // selects channel k-1. A tap in the left or right end target also changes that channel
            // by 20.
            if (is_sensor_game !=0 & seclicked()!=0) {
                if (se_y>M.I.getHeight()-sh*2-5) {eloop=-1;}
                else {
                    if (se_y>(sh+5)*2 & se_y<(sh+5)*3) cur = 1;
                    if (se_y>(sh+5)*3 & se_y<(sh+5)*4) cur = 2;
                    if (se_y>(sh+5)*4 & se_y<(sh+5)*5) cur = 3;
                    if (se_x<10+sh) {
                    if (cur==1 & map.gc_r>0) map.gc_r-=20;
                    if (cur==2 & map.gc_g>0) map.gc_g-=20;
                    if (cur==3 & map.gc_b>0) map.gc_b-=20;
                    }
                    if (se_x>M.I.getWidth()-20-sh) {
                    if (cur==1 & map.gc_r<255) map.gc_r+=20;
                    if (cur==2 & map.gc_g<255) map.gc_g+=20;
                    if (cur==3 & map.gc_b<255) map.gc_b+=20;
                    }
                
                }
            }
            
            // held keys adjust the selected channel
            key = M.KP;
            gameAction = 0;
            if (key != 0) gameAction = M.T.getGameAction(key);
            // Game actions 2 (LEFT) and 5 (RIGHT) change the channel by 2 on every frame the key
            // is held.
            if (gameAction == 2) {
                if (cur==1 & map.gc_r>0) map.gc_r-=2;
                if (cur==2 & map.gc_g>0) map.gc_g-=2;
                if (cur==3 & map.gc_b>0) map.gc_b-=2;
            }
            if (gameAction == 5) {
                if (cur==1 & map.gc_r<255) map.gc_r+=2;
                if (cur==2 & map.gc_g<255) map.gc_g+=2;
                if (cur==3 & map.gc_b<255) map.gc_b+=2;
            }
            // The clamps run every frame, so a 20 step from 10 lands on 0, not -10, and every
            // channel stays within 0 to 255.
            if (map.gc_r<0) map.gc_r=0;
            if (map.gc_g<0) map.gc_g=0;
            if (map.gc_b<0) map.gc_b=0;
            if (map.gc_r>255) map.gc_r=255;
            if (map.gc_g>255) map.gc_g=255;
            if (map.gc_b>255) map.gc_b=255;


        } while (eloop == 0);
        // The colour is saved on every exit, so leaving the editor always keeps the edits.
        savergb();
    }

    /**
     * Reads the stored language, keeps the raw value in language and then calls setlang. setlang
     * sets now_lang and writes the same value back to the store.
     */
    public static void initlang() throws Exception {
        int i = 0;
        RecordStore rlang2;
        String s = "";
        i = 1;
        rlang2 = RS.openStore("lang");
        s = RS.readRecord(rlang2, i);
        language = new String(s);
        RS.closeStore(rlang2);
        setlang(s);
    }
    
    public static void loadqa() throws Exception {
        RecordStore rcfg;
        String s = "";
        rcfg = RS.openStore("cfg");
        s = RS.readRecord(rcfg, 1);
        RS.closeStore(rcfg);
    }

}
