/*
 * Holds the whole game world as static state: three 128×128 int grids indexed from 1 (map holds
 * block ids, mapc holds per-cell collision, mapl holds light), plus the drop slots, sign texts,
 * effect timers and every tile image. World generation (setline, setspace, setres, the tree
 * builders, setmine, sethome) writes cells through setmap. setmap also moves the window that
 * dynamiclight relights. The update steps (dynamiclight, waterstep, physbox, dropphys, delistva)
 * and the draw steps all clip to a window that getleft, getright, getup and getdown build around
 * dsx/dsy, which gettarget sets. Truth values are ints where -1 means true and 0 false, tested
 * with != 0 or with ~x != 0, so any other value in mapc or mapl breaks those tests.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public class map 
{
/**
 * Images indexed directly by block or item id 0..197; every slot starts as a 1×1 image in the
 * static block, so an id that load never fills still draws something instead of hitting null.
 */
public static Image bi[]=new Image[198];
/**
 * Three overlays chosen by drawbdm from a damage value: 11..24, 25..39, and 40 or more.
 */
public static Image dm[];
public static Image f1,f2,b0a,b0b;
/**
 * qa and hqa are -1/0 switches. qa turns on block shadows, edge shading and per-column rain; when
 * qa is not -1, getup starts two rows lower. hqa turns on the underlay below cell 5 and the ssao
 * edge pass in drawmap.
 */
public static int gc_r=0,gc_g=0,gc_b=0,qa=0,hqa=0;
public static int vibraon=0;
public static R_3 arw[];
public static int now_level=0;
public static int back_level=0;
public static int in_boat=0;
public static int in_ahorse=0;
public static int in_ahorse_id=0;
public static int in_ahorse_des=0;
public static int inhorse=0;
public static int isnick=0;
/**
 * delistva's scan cursor: one cell is checked per call, moving down a column and then to the next
 * column, wrapping back to (1,1) after (128,128).
 */
public static int deli_x=0;
public static int deli_y=0;
public static String now_name=new String();
public static int now_mode=0;
public static int now_biome=0;
public static int now_world=0;
public static int biome[]=new int[3];
public static String root=new String();
/**
 * Block id per cell, indexed [x-1][y-1] with x the column and y the row, both 1..128; row 1 is the
 * top, and y grows downward.
 */
public static int map[][];
/**
 * -1 where a cell collides, 0 where it does not; isblockcoll reads this except for ids it always
 * treats as passable, and liquids 4 and 13 are always written with 0.
 */
public static int mapc[][];
/**
 * -1 marks a lit cell, 0 a dark one; drawmap skips cells at 0 and drawshadows paints black over
 * every cell that is not -1.
 */
public static int mapl[][];
/**
 * Top-left cell of the 5×5 block that the next dynamiclight call processes; setmap points it at
 * any cell it writes.
 */
public static int l_posx=0;
public static int l_posy=0;
/**
 * Three countdown timers written by addeffect (id 1..3 into index id-1) and lowered by
 * draweffects.
 */
public static int[] effects;
public static int dx=0,dy=0;
public static int ph_pos=0; //текущий столбец обновления жидкостей
/**
 * Twelve text entries tied to cells by x and y; x == 0 marks a free entry for setmap, and
 * deletesing frees an entry by zeroing x and y.
 */
public static R_2 sings[];
public static R_2 comdb[];
/**
 * 4×4 grid of ids that drawican draws, first index the column and second the row; values of 0 or
 * less are left blank.
 */
public static int ican[][];
public static int icam=0;
/**
 * Ten drop slots holding pixel positions; id 0 marks a free slot, and every drop loop skips such
 * slots.
 */
public static R_1 drop[];
public static Image nil;
public static Image rain,rain2,rain11,rain12;
public static Image ar1,ar2,ar3,ar4;
public static Image snow;
public static Image light_1,light_2;
public static int gamemode=0;
public static int spawn_x=0;
public static int spawn_y=0;
public static int spawn_gen_mob=0;
public static int spawn_gen_x=0;
public static int spawn_gen_y=0;
public static int spawn_gen_id=0;
public static int spawn_level=0;
public static Image lpers[];
public static Image rpers[];
public static Image litex[]; //текстуры для освещения (32х32)
public static Image ssao[]; //текстуры для освещения на границе блоков (16х16)
/**
 * Cell picked by the last gettarget call; it centres the visible window, is the origin of
 * updateshadow and acttnt's distance test, and is marked red by drawmipmap.
 */
public static int dsx=0;
public static int dsy=0;
/**
 * Cell found by the last gettarget2 call, kept apart from dsx/dsy so drop physics does not move
 * the view; dropphys reads it straight after each call.
 */
public static int dsxx=0;
public static int dsyy=0;
/**
 * Millisecond clock value at the previous drawfps call, used to measure the frame length.
 */
public static int fp_time=0;
/**
 * draweffects alternates f1 and f2 for effect 1 on the lowest bit of gtime.
 */
public static int gtime=0;
public static int cof=0;
public static int caf=0;
public static int swx=0;
public static int swy=0;
/**
 * gettarget compares kl with dsx*16 as a pixel x when the cell found is sloped (33 or 34).
 */
public static int kl=0;
/**
 * Width in pixels of "X" in the font at static initialization.
 */
public static int sww=0;
/**
 * Edge thresholds for the view window: with dsx above 128-lax, getleft reaches one more cof to the
 * left, with dsx below lax getright reaches one more cof to the right, and lay does the same
 * upward for getup.
 */
public static int lax=0;
public static int lay=0;
public static int p=0;
/**
 * Vertical scroll of rain and snow, raised each drawrain call and wrapped to F.fI(0) once above
 * F.fI(31).
 */
public static int rnz=0;
/**
 * 1-based index into sings of the text drawsing shows, 0 when none is shown.
 */
public static int sind=0;
public static int brain=0;
public static int b_1=0;
public static int b_2=0;
public static Image gui_1,gui_2,gui_3,gui_4;
public static Image bg01;
public static Image lavalight;
public static Image ashadow;
public static int global_world_time=0;
/**
 * Count of 32-pixel tiles across M.I's width and height plus one, used to tile the rain and snow
 * images.
 */
public static int be_r_cx=0;
public static int be_r_cy=0;
/**
 * Frame-length factor from drawfps; the effect timers and the rain and snow scroll are scaled by
 * it.
 */
public static int deltatime=0;

static
{       
        gc_r=0;
        gc_g=0;
        gc_b=0;
        now_level=0;
        back_level=0;
        in_boat=0;
        in_ahorse=0;
        in_ahorse_id=0;
        inhorse=0;
        deli_x=0;
        deli_y=0;
        now_name=new String();
        now_mode=0;
        now_biome=0;
        now_world=0;
        biome=new int[3];
        root=new String();
        l_posx=0;
        l_posy=0;
        ph_pos=0;
        // M.IC[0] serves as the counter of every fill loop below, so it is reset to 0 before each
        // one.
        M.IC[0]=0;
        while (true) {
              bi[M.IC[0]]=Image.createImage(1,1);
              M.IC[0]++;
              if (M.IC[0]>197) break;
        }
        M.IC[0]=0;
        dm=new Image[3];
        while (true) {
              dm[M.IC[0]]=Image.createImage(1,1);
              M.IC[0]++;
              if (M.IC[0]>2) break;
        }
        f1=Image.createImage(1,1);
        f2=Image.createImage(1,1);
        b0a=Image.createImage(1,1);
        b0b=Image.createImage(1,1);
        // fps is declared further down with its own = 0; static initializers run in text order, so
        // that later initializer runs after this block.
        fps=0;
        arw=new R_3[5];
        M.IC[0]=0;
        do {
           arw[M.IC[0]]=new R_3();
        } while (++M.IC[0]<=4);
        // Grids are 128 by 128; game code uses 1-based coordinates and subtracts 1 on every
        // access, so valid cell coordinates are 1..128.
        map=new int[128][128];
        mapc=new int[128][128];
        mapl=new int[128][128];
        sings=new R_2[12];
        M.IC[0]=0;
        do {
           sings[M.IC[0]]=new R_2();
        } while (++M.IC[0]<=11);
        comdb=new R_2[12];
        M.IC[0]=0;
        do {
           comdb[M.IC[0]]=new R_2();
        } while (++M.IC[0]<=11);
        ican=new int[4][4];
        icam=0;
        drop=new R_1[10];
        M.IC[0]=0;
        do {
           drop[M.IC[0]]=new R_1();
        } while (++M.IC[0]<=9);
        nil=Image.createImage(1,1);
        rain=Image.createImage(1,1);
        ar1=Image.createImage(1,1); ar2=Image.createImage(1,1); ar3=Image.createImage(1,1); ar4=Image.createImage(1,1); 
        snow=Image.createImage(1,1); light_1=Image.createImage(1,1);
        light_2=Image.createImage(1,1);
        rain2=Image.createImage(1,1);
        gamemode=0;
        spawn_x=0;
        spawn_y=0;
        spawn_level=0;
        lpers=new Image[6];
        M.IC[0]=0;
        do {
           lpers[M.IC[0]]=Image.createImage(1,1);
        } while (++M.IC[0]<=5);
        rpers=new Image[6];
        M.IC[0]=0;
        do {
           rpers[M.IC[0]]=Image.createImage(1,1);
        } while (++M.IC[0]<=5);
        litex=new Image[4];
        M.IC[0]=0;
        do {
           litex[M.IC[0]]=Image.createImage(1,1);
        } while (++M.IC[0]<=3);        
        ssao=new Image[4];
        M.IC[0]=0;
        do {
           ssao[M.IC[0]]=Image.createImage(1,1);
        } while (++M.IC[0]<=3);        
        dsx=0;
        dsy=0;
        dsxx=0;
        dsyy=0;
        fp_time=0;
        gtime=0;
        cof=0; //сколько квадратов рисуется по горизонтали (от центра)
        caf=0; //сколько квадратов рисуется по вертикали (от центра)
        swx=0;
        swy=0;
        kl=0;
        sww=0;
        lax=0;
        lay=0;
        p=0;
        rnz=0;
        be_r_cx=0;
        be_r_cy=0;
        sind=0;
        brain=0;
        b_1=0;
        b_2=0;
        deltatime=0;
        global_world_time=0;
        gui_1=Image.createImage(1,1);
        gui_2=Image.createImage(1,1);
        gui_3=Image.createImage(1,1);
        gui_4=Image.createImage(1,1);
        rain11=Image.createImage(1,1);
        rain12=Image.createImage(1,1);
        lavalight=Image.createImage(1,1);
        ashadow=Image.createImage(1,1);
        bg01=Image.createImage(1,1);
        effects=new int[3];
        dx=0;
        dy=0;
        spawn_gen_mob=0;
        spawn_gen_x=0;
        spawn_gen_y=0;
        spawn_gen_id=0;
        // Example: a width of 240 gives 240/32+1 = 8 tiles, and the rain loops run 0..8 inclusive,
        // covering 288 pixels.
        be_r_cx=(M.I.getWidth()/32)+1;
        be_r_cy=(M.I.getHeight()/32)+1;
        cof=1;
        // cof is borrowed as a 1..10 counter here before it gets its real value below; masking
        // with 0x7fffffff clears the sign bit, so % 2 yields 0 or 1 and each drop gets a sway step
        // of +1 or -1.
        while (10>=cof) {        
              if ((M.RNG.nextInt()&0x7fffffff)%2==1) //случайное направление покачивания дропа
                 drop[cof-1].s=+1;
              else
                 drop[cof-1].s=-1;
          cof++;
        }
        //==================
        cof=(M.I.getWidth()/2)/16+1; //сколько квадратов рисуется по горизонтали (от центра)
        caf=(M.I.getHeight()/2)/16+1; //сколько квадратов рисуется по вертикали (от центра)
        sww=M.G.getFont().stringWidth("X");
        l_posx=1;
        l_posy=1;
        // A missing lava_light or bg01 resource turns into a RuntimeException thrown from the
        // static initializer, so the class fails to initialize.
        try {
            lavalight=Image.createImage("/lava_light.png");
            bg01=Image.createImage("/bg01.png");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e.toString());
        }
}

/**
 * Clamps st to [min,max]; example stable(130,1,128) returns 128 and stable(-3,1,128) returns 1.
 * With min above max the result is min for st < min and max otherwise.
 */
public static int stable(int st,int min,int max) throws Exception{
   int out=0;
   if (st<min) out=min; else
   if (st>max) out=max; else
   out=st;
   return out;
}
//========================================================================
public static int round(int value) throws Exception{
   // Takes F.tI(value), then adds one when the rest left after converting back through F.fI is
   // above F.fI(0,50000); a rest exactly equal to it does not round up.
   int io=F.tI(value);
   if (((value)-F.fI(io))>F.fI(0,50000)) {
      io++;
   }
   return io;
}
//========================================================================
public static void addeffect(int id,int time) throws Exception {
    System.out.println("Add effect ID: "+id);
    // Only ids 1..3 are stored; any other id is printed and dropped. A new time replaces what
    // remains of that effect rather than adding to it.
    if ((id>0)&(id<4)) {
       effects[id-1]=F.fI(time);
    }
}
//========================================================================
public static void draweffects(int cx,int cy) throws Exception
{
   // Each effect is active while its counter is above F.fI(0), and it is lowered every frame
   // by a step that depends on deltatime. Effect 1 alternates f1 and f2 on the parity of gtime.
   if (effects[0]<=F.fI(0)) { } else {
      effects[0]-=F.M(F.fI(0,50000),deltatime);
      //=====================
      if (((gtime)&0x01)!=0)
          M.G.drawImage(f1,cx-8,cy-16,Graphics.TOP|Graphics.LEFT);
      else
          M.G.drawImage(f2,cx-8,cy-16,Graphics.TOP|Graphics.LEFT);
      //=====================
   }
   //===================================================
   if (effects[1]<=F.fI(0)) { } else {
      effects[1]-=F.M(F.fI(0,50000),deltatime);
      //=====================
      M.G.drawImage(bg01,cx-30,cy-30-16,20);
      M.G.setColor(0,0,0); //Черный прямоугольник по бокам
      M.G.fillRect(0,0,cx-30,M.I.getHeight());
      M.G.fillRect(cx-30+60,0,M.I.getWidth()-(cx-30+60),M.I.getHeight());
      M.G.fillRect(cx-30,0,60,cy-30-16);
      M.G.fillRect(cx-30,cy-30-16+60,60,M.I.getHeight());
      //=====================
   }
   //===================================================
   if (effects[2]<=F.fI(0)) { } else {
      // Effect 3 only counts down here; nothing is drawn for it.
      effects[2]-=F.M(F.fI(0,50000),deltatime);
   }

}
//=============================================================================================================================
public static void delistva() throws Exception{
   getleft();
   getup();   
   // The cursor never sits below 1 when the grid is read, because index deli_x-1 and deli_y-1 must
   // be 0 or more.
   if (deli_x<1) deli_x=1;
   if (deli_y<1) deli_y=1;
   int bl=map[deli_x-1][deli_y-1];
   //=================
   if ((bl==25)&(deli_y<128)) { //Если спавновый блок, то генерим из него мобов
      // The mob id is taken from the cell directly below the spawner. Example: a spawner at
      // (10,50) over a cell holding 12 sets spawn_gen_x 10, spawn_gen_y 49 and spawn_gen_id 12,
      // with spawn_gen_mob -1 flagging the request.
      int mob=map[deli_x-1][deli_y+1-1];
      spawn_gen_mob=-1;
      spawn_gen_x=deli_x;
      spawn_gen_y=deli_y-1;
      spawn_gen_id=mob;
      System.out.println("запрошен спавн моба ID:"+mob+" в позиции ["+deli_x+";"+deli_y+"]");
   }
   //=================
   if ((deli_y<128)&&((~isblockcoll(deli_x,deli_y+1))!=0)&&((bl==99)|(bl==98))&&(map[deli_x-1][deli_y+1-1]!=98)) { //Если снизу пусто, удаляем столбец блоков 99 начиная с текущего вверх
      // Walks upward from this row and stops at the first cell that is neither 99 nor 98. Row 1 is
      // never cleared here.
      int ii=deli_y;
      while (ii>=1) {
            if (ii>1) {
               if (!((map[deli_x-1][ii-1]==99)|(map[deli_x-1][ii-1]==98))) break;
               map[deli_x-1][ii-1]=0;
               mapc[deli_x-1][ii-1]=0;
            }
            ii--;
      }
   }
   //=================
   if ((bl==8)|(bl==78)) { //Если рядом с листвой (в радиусе 2 блоков) нет ствола, то листва исчезает
      // Trunk ids 7, 32 and 77 anywhere in the 5×5 box around the leaf keep it; rows are checked
      // only below 128, so a trunk in row 128 never counts.
      boolean er=false;
      for (int ii=deli_x-2;(ii<=deli_x+2);ii++)
            for (int i2=deli_y-2;(i2<=deli_y+2);i2++)
                  if ((ii>=1)&(ii<=128)&(i2>=1)&(i2<128)) {
                     int nbl=map[ii-1][i2-1];
                     if ((nbl==7)|(nbl==32)|(nbl==77)) er=true;
                  }
      if (!er) {
         map[deli_x-1][deli_y-1]=0;
         mapc[deli_x-1][deli_y-1]=0;
      }
   }
   //=================
   deli_y++;
   if (deli_y>128) { deli_x++; deli_y=1;}
   if (deli_x>128) { deli_x=1; deli_y=1;}
   
}

//----------------------------------------------------------------------------------------------------------------------------------------------------------
public static void drawlitex(int uv) throws Exception
{
   if ((uv>0)&(uv<5)) {
      // One extra tile is added and the loops are inclusive so the 32-pixel tiles still cover a
      // width that is not a multiple of 32; uv outside 1..4 draws nothing.
      int cofn=(M.I.getWidth()/32)+1;  //сколько квадратов рисуется по горизонтали
      int cafn=(M.I.getHeight()/32)+1; // сколько квадратов рисуется по вертикали
      for (int i2=0;i2<=cofn;i2++)
      for (int i3=0;i3<=cafn;i3++)
          M.G.drawImage(litex[uv-1],i2*32,i3*32,Graphics.LEFT|Graphics.TOP);
   }
}
//----------------------------------------------------------------------------------------------------------------------------------------------------------
public static void redstone_activate(int cx,int cy) throws Exception  {
}
//----------------------------------------------------------------------------------------------------------------------------------------------------------
public static int istool(int sid) throws Exception
{
    // & binds tighter than |, so this is the union of the four id ranges; -1 for a tool id, 0
    // otherwise.
    return  ((sid>=104)&(sid<=111)|
            (sid>=116)&(sid<=119)|
            (sid>=163)&(sid<=166)|
            (sid>=192)&(sid<=195))?-1:0;
}
public static int isarmor(int sid) throws Exception
{
    // -1 for 120..131 and 159..162, exactly the ids load fills from the armor sheet.
    return  ((sid>=120)&(sid<=131)|
            (sid>=159)&(sid<=162))?-1:0;
}
public static void drawmipmap(int icx,int icy,int cx,int cy) throws Exception
{
    // Draws one pixel per cell for a cx by cy block of cells starting at cell (icx,icy), centred
    // on the screen; column 128 and rows 1 and 128 are never drawn.
    int sy=0;
    sy=M.G.getFont().getHeight()+2;
    int rhx=(M.I.getWidth()-cx)/2;
    int rhy=(M.I.getHeight()-cy)/2;
    M.G.setColor(255,255,255);
    // The white frame is 3 pixels larger on the top and left, and sy (font height + 2) taller at
    // the bottom.
    M.G.fillRect(rhx-3,rhy-3,cx+9,cy+9+sy);
    for (int i1=0;i1<cx;i1+=1)
        for (int i2=0;i2<cy;i2+=1) {
              if ((icx+i1>0)&(icx+i1<128)&(icy+i2>1)&(icy+i2<128)) {
                 int cr,cg,cb;
                 // Empty cells fade with depth inside the view; example i2 = 60 gives (0,160,190)
                 // after clamping the red channel at 0. The checks below run in order, so a later
                 // match overrides an earlier one, as 78 does, ending green.
                 if (map[icx+i1-1][icy+i2-1]==0) {
                    cr=50-i2; cg=220-i2; cb=250-i2;
                    if (cr<0) cr=0; if (cg<0) cg=0; if (cb<0) cb=0;
                 } else {
                    cr=100; cg=100; cb=100;
                 }
                 if ((map[icx+i1-1][icy+i2-1]==1)|(map[icx+i1-1][icy+i2-1]==7)|(map[icx+i1-1][icy+i2-1]==78)) { cr=140; cg=90; cb=0; }
                 if ((map[icx+i1-1][icy+i2-1]==2)|(map[icx+i1-1][icy+i2-1]==8)|(map[icx+i1-1][icy+i2-1]==78)) { cr=0; cg=170; cb=0; }
                 if ((map[icx+i1-1][icy+i2-1]==32)|(map[icx+i1-1][icy+i2-1]==28)|(map[icx+i1-1][icy+i2-1]==26)|(map[icx+i1-1][icy+i2-1]==27)) { cr=230; cg=230; cb=230; }
                 if ((map[icx+i1-1][icy+i2-1]==3)|(map[icx+i1-1][icy+i2-1]==10)|(map[icx+i1-1][icy+i2-1]==11)|(map[icx+i1-1][icy+i2-1]==15)|(map[icx+i1-1][icy+i2-1]==16)|(map[icx+i1-1][icy+i2-1]==22)|(map[icx+i1-1][icy+i2-1]==52)) { cr=150; cg=150; cb=150; }
                 if ((map[icx+i1-1][icy+i2-1]==6)|(map[icx+i1-1][icy+i2-1]==51)|(map[icx+i1-1][icy+i2-1]==79)) { cr=210; cg=210; cb=0; }
                 if ((map[icx+i1-1][icy+i2-1]==4)) { cr=0; cg=150; cb=255; }
                 if ((map[icx+i1-1][icy+i2-1]==13)) { cr=250; cg=180; cb=0; }
                 // A non-empty cell whose mapc is not -1 is dimmed to half; example 230 becomes
                 // 115.
                 if (((map[icx+i1-1][icy+i2-1]!=0))&((~mapc[icx+i1-1][icy+i2-1])!=0)) { cr/=2; cg/=2; cb/=2; }
                 // Cells not lit (mapl not -1) are drawn black whatever their id.
                 if ((~mapl[icx+i1-1][icy+i2-1])!=0) { cr=0; cg=0; cb=0;}
                 //========================================================================================
                 if ((icx+i1==dsx)&(icy+i2==dsy)) { cr=255; cg=0; cb=0; }
                 // These four checks mark a 2×2 red patch at the target cell so it stays visible
                 // at one pixel per cell.
                 if ((icx+i1-1==dsx)&(icy+i2==dsy)) { cr=255; cg=0; cb=0; }
                 if ((icx+i1==dsx)&(icy+i2-1==dsy)) { cr=255; cg=0; cb=0; }
                 if ((icx+i1-1==dsx)&(icy+i2-1==dsy)) { cr=255; cg=0; cb=0; }
                 //========================================================================================
                 M.G.setColor(cr,cg,cb);
                 M.G.fillRect(rhx+i1+2,rhy+i2+2,1,1);
              }
        }
    for (int i2=1;i2<=10;i2++)
    if (drop[i2-1].id>0) {
       // Drop pixel coordinates divided by 16 give the cell offset, and +1-(icx-1) shifts them
       // into the same frame as the cell pixels drawn above.
       int ix=((M.I.getWidth()-cx)/2)+((drop[i2-1].x)/16)+1-(icx-1);
       int iy=((M.I.getHeight()-cy)/2)+((drop[i2-1].y)/16)+1-(icy-1);
       M.G.setColor(0,255,0);
       M.G.fillRect(ix-1,iy-1,2,2);
    }
}

//==========================================================================================================================
//-----------------------------------------------------------------------------

public static void setlpos(int icx,int icy) throws Exception {
   l_posx=icx;
   l_posy=icy;
}

//=============================================================================

public static void updatelights(int cause)  throws Exception{
   // Walks the visible window shrunk by one column on the left, two on the right and three rows
   // top and bottom, so the read of the cell above (oy-1) always stays inside the grid.
   for (int ox=getleft()+1;ox<=getright()-2;ox++)
   for (int oy=getup()+3;oy<=getdown()-3;oy++) {
            // Cells that are 41, or lie directly below an 87, light a radius-4 area; cells 79
            // light radius 5.
            if ((map[ox-1][oy-1]==41)|(map[ox-1][oy-1-1]==87)) updateshadow2(ox,oy,4);
            if ((map[ox-1][oy-1]==79)) updateshadow2(ox,oy,5);
        }
}  

//------------------------------------------------------------------------------------
public static int fak_off(int cb) throws Exception {
   // -1 for 177, 178 and 85, the ids into which dynamiclight switches 175, 176 and 67.
   int ret=0;
   ret=ret|((cb==177)?-1:0);
   ret=ret|((cb==178)?-1:0);
   ret=ret|((cb==85)?-1:0);
   return ret;
}

public static int fak_on(int cb) throws Exception {
   // -1 for 175, 176 and 67.
   int ret=0;
   ret=ret|((cb==175)?-1:0);
   ret=ret|((cb==176)?-1:0);
   ret=ret|((cb==67)?-1:0);
   return ret;
}

public static void dynamiclight(int cause,int par) throws Exception {
   // Processes the 5×5 block at (l_posx,l_posy) column by column and top to bottom, so light set
   // on a cell above or to the left this pass can spread into the next cell in the same call.
   for (int ox=l_posx;ox<=l_posx+4;ox++) {
   for (int oy=l_posy;oy<=l_posy+4;oy++) {
      if ((ox>1)&(ox<128)&(oy>1)&(oy<128)) {
            //========================================
            if ((map[ox-1][oy-1]==86)&(oy<128-1)) {
               // Under a cell 86 the cell below-left turns 175 into 177, the cell below-right
               // turns 176 into 178, and the cell below turns 65 into 87.
               if (ox>1) {
                  if (map[ox-1-1][oy+1-1]==175) map[ox-1-1][oy+1-1]=177;
                  if (map[ox+1-1][oy+1-1]==176) map[ox+1-1][oy+1-1]=178;
               }
               if (map[ox-1][oy+1-1]==65) map[ox-1][oy+1-1]=87;
            }
            // An 87 falls back to 65 unless the cell above is 86 or the cell below is 67, 175 or
            // 176, so it needs one of those to stay.
            if ((map[ox-1][oy-1]==87)&(oy>1)&(oy<128-1)) {
               if ((map[ox-1][oy-1-1]!=86)&((map[ox-1][oy+1-1]!=67)&(map[ox-1][oy+1-1]!=176)&(map[ox-1][oy+1-1]!=175)))
                  map[ox-1][oy-1]=65;
            }
            // A 67 or 85 is reset to 67 and then raised to 85 only when the cell below collides
            // and the cell two below is a fak_on id.
            if (((map[ox-1][oy-1]==85)|(map[ox-1][oy-1]==67))&(oy<128-2)) {
               map[ox-1][oy-1]=67;
               if ((mapc[ox-1][oy+1-1]&fak_on(map[ox-1][oy+1+1-1]))!=0)
                  map[ox-1][oy-1]=85;
            }
            // The same rule for 176/178, taking the left neighbour and the cell below it.
            if (((map[ox-1][oy-1]==176)|(map[ox-1][oy-1]==178))&(ox>1)&(oy<128-2)) {
               map[ox-1][oy-1]=176;
               if ((mapc[ox-1-1][oy-1]&fak_on(map[ox-1-1][oy+1-1]))!=0)
                  map[ox-1][oy-1]=178;
            }   
            // The same rule for 175/177, taking the right neighbour and the cell below it.
            if (((map[ox-1][oy-1]==175)|(map[ox-1][oy-1]==177))&(ox<128)&(oy<128-2)) {
               map[ox-1][oy-1]=175;
               if ((mapc[ox+1-1][oy-1]&fak_on(map[ox+1-1][oy+1-1]))!=0)
                  map[ox-1][oy-1]=177;
            }   

            if (((map[ox-1][oy-1-1]==4)|(map[ox-1][oy-1-1]==13))&
               (((map[ox-1][oy-1]==41)|
               (map[ox-1][oy-1]==67)|
               (map[ox-1][oy-1]==85)|
               ((map[ox-1][oy-1]>=175)&(map[ox-1][oy-1]<=178))))) { //факел гаснет от жидкости
               map[ox-1][oy-1]=0;
               mapc[ox-1][oy-1]=0;
            }
        //--------------------------------------------------------------------------------------------------
        if ((fak_on(map[ox-1][oy-1])!=0)&(oy>1)&(ox>1)&(ox<128)&(oy<128)) {
               // A fak_on cell turns a 65 above it into 87, and turns a 67 two above into 85 when
               // the cell between collides.
               if ((map[ox-1][oy-1-1]==65)) map[ox-1][oy-1-1]=87;
               if ((oy>2)&&((mapc[ox-1][oy-1-1]&((map[ox-1][oy-2-1]==67)?-1:0))!=0)) map[ox-1][oy-2-1]=85;
        }
            //========================================
        if (map[ox-1][oy-1]==153) map[ox-1][oy-1]=154;else
        if (map[ox-1][oy-1]==154) map[ox-1][oy-1]=153;
            if ((ox>0)&(ox<=128)&(oy==1)) mapl[ox-1][oy-1]=-1;
            // Each interior cell is first reset to dark, then relit from its neighbours, so light
            // vanishes where its source has gone.
            if ((ox>1)&(ox<128)&(oy>1)&(oy<=128)) {
               // A cell without collision is lit when the cell above is lit or is 13.
               mapl[ox-1][oy-1]=0;
               //===
               if (((~isblockcoll(ox,oy))&(mapl[ox-1][oy-1-1]|((map[ox-1][oy-1-1]==13)?-1:0)))!=0) mapl[ox-1][oy-1]=0-1;
               else if (oy>1) {
                  // Otherwise a cell, colliding or not, is lit when a lit cell without collision
                  // lies above it, to its left or to its right, which lights the faces of walls
                  // next to open lit space.
                  if (((~isblockcoll(ox,oy-1))&mapl[ox-1][oy-1-1]|
                     (~isblockcoll(ox-1,oy))&mapl[ox-1-1][oy-1]|
                     (~isblockcoll(ox+1,oy))&mapl[ox+1-1][oy-1])!=0) mapl[ox-1][oy-1]=0-1; else mapl[ox-1][oy-1]=0;
               }
               //===
            }
      }
   }
   }
   // The window steps down 4 rows per call, so neighbouring blocks overlap by one row and column;
   // example l_posy 10 becomes 14, and after passing getdown()-4 it returns to getup() one step of
   // 4 to the right.
   l_posy+=4;
   if (l_posy>getdown()-4) {  l_posy=getup(); l_posx+=4;}
   if (l_posx>getright()-4) { l_posx=getleft(); l_posy=getup();}
}
//-----------------------------------------------------------------------------
public static void setbiome(int biont) throws Exception {
       // biome[0] is the surface cell, biome[1] the few rows under it and biome[2] the deep fill,
       // as setline uses them; ids other than 0..5 keep the defaults set first, and ids 1 and 3
       // give the same values as the defaults.
       biome[1-1]=2;
       biome[2-1]=1;
       biome[3-1]=3;
       now_biome=biont;
       //Установка биомов
       if (biont==0) {
          biome[1-1]=4;
          biome[2-1]=4;
          biome[3-1]=6;
       }
       if (biont==1) {
          biome[1-1]=2;
          biome[2-1]=1;
          biome[3-1]=3;
       }
       if (biont==2) {
          biome[1-1]=6;
          biome[2-1]=51;
          biome[3-1]=3;
       }
       if (biont==3) {
          biome[1-1]=2;
          biome[2-1]=1;
          biome[3-1]=3;
       }
       if (biont==4) {
          biome[1-1]=28;
          biome[2-1]=1;
          biome[3-1]=3;
       }
       if (biont==5) {
          biome[1-1]=28;
          biome[2-1]=1;
          biome[3-1]=3;
       }
       //##########################################################

}

public static void updateplant() throws Exception {
   // Scans all 128×128 cells each call, so each plant moves exactly one stage per call:
   // 95→96→97→49, and 91→92→93→94→47, with 47 getting collision.
   for (int i2=1;(i2<=128);i2++)
      for (int i3=1;(i3<=128);i3++) {
            // A cell that reaches 49 or 47 no longer matches the other chain, so no cell advances
            // twice in one call.
            if ((map[i2-1][i3-1]>90)|(map[i2-1][i3-1]==64)) { //растения растут
               //Стадии роста 95-97
               if (map[i2-1][i3-1]==95) 
                  map[i2-1][i3-1]=96;
               else 
               if (map[i2-1][i3-1]==96) 
                  map[i2-1][i3-1]=97;                                 
               else 
               if (map[i2-1][i3-1]==97)
                  map[i2-1][i3-1]=49;
               //Стадии роста 91-94
               if (map[i2-1][i3-1]==91) 
                  map[i2-1][i3-1]=92;
               else 
               if (map[i2-1][i3-1]==92) 
                  map[i2-1][i3-1]=93;                                 
               else 
               if (map[i2-1][i3-1]==93)
                  map[i2-1][i3-1]=94;
               else 
               if (map[i2-1][i3-1]==94)  {
                  map[i2-1][i3-1]=47;
                  mapc[i2-1][i3-1]=-1;
               }
               //Бамбук растет (вверх)
               if ((map[i2-1][i3-1]==64)&(i3>1)) {
                  // A 64 grows upward only below row 123, when the cell above has no collision and
                  // the cell two rows below is not 64, which caps a stalk at three cells. Rows are
                  // scanned downward, so the new top cell was already passed and does not grow
                  // again this call.
                  if ((i3<128-5)&&(map[i2-1][i3+3-1]!=64)&&((~isblockcoll(i2,i3-1))!=0)) {
                     map[i2-1][i3-1-1]=64;
                     mapc[i2-1][i3-1-1]=-1;
                  }
               }
            }
   }
}

public static void updateplantlocal(int i2, int i3) throws Exception {
            // Same stage steps as updateplant for one cell, with no bamboo growth and no bounds
            // check, so i2 and i3 must be 1..128.
            if ((map[i2-1][i3-1]>90)) { //растения растут
               //Стадии роста 95-97
               if (map[i2-1][i3-1]==95) 
                  map[i2-1][i3-1]=96;
               else 
               if (map[i2-1][i3-1]==96) 
                  map[i2-1][i3-1]=97;                                 
               else 
               if (map[i2-1][i3-1]==97)
                  map[i2-1][i3-1]=49;
               //Стадии роста 91-94
               if (map[i2-1][i3-1]==91) 
                  map[i2-1][i3-1]=92;
               else 
               if (map[i2-1][i3-1]==92) 
                  map[i2-1][i3-1]=93;                                 
               else 
               if (map[i2-1][i3-1]==93)
                  map[i2-1][i3-1]=94;
               else 
               if (map[i2-1][i3-1]==94)  {
                  map[i2-1][i3-1]=47;
                  mapc[i2-1][i3-1]=-1;
               }
            }
}

public static void droplock() throws Exception {
   // Each pair of drops with the same id is tested both ways; the break means a drop merges into
   // at most one other per call.
   for (int i2=1;i2<=10;i2++)
   if (drop[i2-1].id>0) {
      for (int i3=1;i3<=10;i3++) 
      if ((i2!=i3)&(drop[i3-1].id==drop[i2-1].id)) {
         int mx=drop[i2-1].x-drop[i3-1].x;
         int my=drop[i2-1].y-drop[i3-1].y;
         if ((F.S((F.fI(mx*mx+my*my)))<F.fI(16))&
            (drop[i3-1].c+drop[i2-1].c<=64)) { //Если два дропа из одного блока находятся в радиусе 16 пикселей друг от друга,
            drop[i3-1].c+=drop[i2-1].c; //тогда второй дроп теряется, а количество блоков переходит первому.
            // The emptied slot still holds its old count, but every drop loop skips id 0.
            drop[i2-1].id=0;
            break;
         }
      }
   }
}

public static void drawican(int i1,int i2) throws Exception
{
     int tmp=0;
     // A 64×64 box holds 16-pixel icons; the first ican index picks the column and the second the
     // row.
     M.G.setColor(0,170,250);
     M.G.fillRect(i1,i2,64,64);
     for (int i3=1;i3<=4;i3++)
         for (int i4=1;i4<=4;i4++) 
             if (ican[i3-1][i4-1]>0) 
                     M.G.drawImage(bi[ican[i3-1][i4-1]-tmp],i1+((i3-1)*16),i2+((i4-1)*16),Graphics.TOP|Graphics.LEFT); 
     M.G.setColor(200,200,200); M.G.drawRect(i1,i2,63,63);
     M.G.drawImage(lpers[0],i1+32,i2+16,Graphics.TOP|Graphics.LEFT);
}
//---------------------------------------------------------------------------------------
public static void drawsing() throws Exception
{
   // A sign found on this call only sets sind; its text is drawn on the next call. The box is the
   // text width plus 20 wide and 25 high, starting 5 pixels below the middle.
   if (sind>0) {
      M.G.setColor(220,180,120);
      M.G.fillRect(
          (M.I.getWidth()-M.G.getFont().stringWidth(sings[sind-1].t))/2-10,
          M.I.getHeight()/2+5, M.G.getFont().stringWidth(sings[sind-1].t)+10+10,25);
      M.G.setColor(0,0,0);
      M.G.drawString(sings[sind-1].t,(M.I.getWidth()-M.G.getFont().stringWidth(sings[sind-1].t))/2,M.I.getHeight()/2+5,Graphics.TOP|Graphics.LEFT);
   } else
   if ((dsx>0)&(dsy>0))
   if ((map[dsx-1][dsy-1]==43))
   for (p=1;p<=12;p++) if ((sings[p-1].x==dsx)&(sings[p-1].y==dsy)) {
         // The static field p is the loop counter here; with no matching entry it ends at 13.
         sind=p;
         break;
   }

   // Leaving a 43 cell hides the text at once.
   if ((dsx>0)&(dsy>0))
   if ((map[dsx-1][dsy-1]!=43)) {
        sind=0;
   }
   
}

//--------------------------------------------------------------------------------------
public static void deletesing(int i2,int i3) throws Exception  {
   // Frees only the first entry at (i2,i3); later entries at the same cell stay.
   for (int i4=1;i4<=12;i4++)
       if ((sings[i4-1].x==i2)&(sings[i4-1].y==i3)) {
          sings[i4-1].t="1";
          sings[i4-1].x=0;
          sings[i4-1].y=0;
          break;
      }
}
//---------------------------------------------------------------------------------------
public static void drawrain(int rdc_x,int rdc_y) throws Exception  { //смещения карты по координатам вх. аргументам
    int icx;
    // Offsets the 32-pixel snow and rain tiles by the map scroll so they move with the map.
    icx=rdc_x%32;
    // Biomes 4 and 5 get snow, 0, 1 and 3 get rain, and any other biome draws nothing and leaves
    // rnz untouched.
    if ((now_biome==4)|(now_biome==5)) {
    for (int id=0;(id<=be_r_cx);id++)
        for (int ib=0;(ib<=be_r_cy);ib++) {
              M.G.drawImage(snow,(id-1)*32+icx,((ib)*32)+F.tI(rnz)-32,Graphics.TOP|Graphics.LEFT);
        }
    rnz+=F.M(F.fI(0,50000),deltatime);
    }
    if ((now_biome==0)|(now_biome==1)|(now_biome==3)) {
    // With qa set, each visible column is scanned from row 1, so a block above the window still
    // stops the rain in that column.
    if (qa!=0) {
          int i2;
          int i1,i3;
          i1=getup();
          i3=getdown();
          for (i2=getleft();i2<=getright();i2++) {
                int ic=1;
                // Empty cells (mapc 0) inside the window get rain2 one row higher and scrolled by
                // rnz; the first cell with mapc not 0 ends the column.
                while (ic<=i3) {
                      if (mapc[i2-1][ic-1]==0) {
                         if (ic>=i1)
                            M.G.drawImage(rain2,rdc_x+((((i2)-1)*16)),rdc_y+(((ic)-2)*16)+F.tI(rnz),Graphics.TOP|Graphics.LEFT); 
                         ic++;
                         continue;
                      }
                      //капли разбиваются о первый непустой блок
                      if (((M.RNG.nextInt()&0x7fffffff)%100>50)) {
                         // The splash is drawn on the cell above the hit block, choosing rain11 or
                         // rain12 at random each frame.
                         M.G.drawImage(rain11,rdc_x+(((i2-1)*16)),rdc_y+(((ic)-2)*16),Graphics.TOP|Graphics.LEFT);
                      } else {
                         M.G.drawImage(rain12,rdc_x+(((i2-1)*16)),rdc_y+(((ic)-2)*16),Graphics.TOP|Graphics.LEFT);
                      }
                      break;
                }
          }
          // Rain scrolls by F.M(F.fI(2),deltatime) per call whichever rain mode runs.
          rnz+=F.M(F.fI(2),deltatime);
    } else {
    for (int id=0;(id<=be_r_cx);id++)
        for (int ib=0;(ib<=be_r_cy);ib++) {
            M.G.drawImage(rain,(id-1)*32+icx,((ib)*32)+F.tI(rnz)-32,Graphics.TOP|Graphics.LEFT);
        }
        rnz+=F.M(F.fI(2),deltatime);
    }
    }  
    // Wrapping keeps the scroll below one 32-pixel tile, so the tiled images never leave a gap.
    if (rnz>F.fI(31)) rnz=F.fI(0);
}
//--------------------------------------------------------------------------------------------------------------------
public static int fps=0;
public static void drawfps() throws Exception {
   int tme=((int)System.currentTimeMillis());
   // A frame lasts at least 40 ms (25 fps, deltatime 1): the events tied to one whole gtime value
   // would otherwise run on every frame of that value.
   if (tme-fp_time>=0 & tme-fp_time<40) { Thread.sleep(40-(tme-fp_time)); tme=fp_time+40; }
   // Example: 50 ms since the last frame gives fps 20; a frame longer than 1000 ms gives 0, which
   // is shown as 0 and then raised to 1 before it is used as a divisor.
   fps=1000/(tme-fp_time);
   fp_time=tme;
   M.G.setColor(255,255,255);
   M.G.drawString(""+fps,0,M.I.getHeight()-22,Graphics.TOP|Graphics.LEFT); 
   // F.D divides by F.fI(fps) below, so fps must not be 0 there.
   if (fps==0) fps=1;
   deltatime=F.D(F.fI(25),F.fI(fps));
   if (deltatime>F.fI(2)) deltatime=F.fI(2); //ограничение сверху
}
//--------------------------------------------------------------------------------------------------------------------
public static void dropadd(int tb, int b, int cx, int cy,int rr,int pdd) throws Exception
{
   // Drops are created only when gamemode is 0.
   if (gamemode==0) {
      if (tb!=0) {  
         // The first free slot is taken; with all ten in use the drop is lost without notice.
         for (int i=1;i<=10;i++)
             if (drop[i-1].id==0) {
                drop[i-1].id=tb;
                drop[i-1].c=b;
                drop[i-1].x=cx;
                drop[i-1].y=cy;
                // t = 2400 is the number of dropphys calls the drop survives; p starts at a random
                // bob of 0..2.
                drop[i-1].im=Lib_canvas.resize_image(bi[tb-0],8,8);
                drop[i-1].p=(M.RNG.nextInt()&0x7fffffff)%3;
                drop[i-1].t=2400;
                drop[i-1].r=rr;
                break;
             } 
      }
      if (pdd!=0) { //дополнительный дроп от некоторых предметов
         // Extra drops pass pdd 0, so they never add further drops.
         if (tb==142) dropadd(147,2,cx+2,cy,0,0);
         if (tb==132) dropadd(114,1,cx+2,cy,0,0);
         if (tb==136) dropadd(149,1,cx+2,cy,0,0);
      }
   }
}

public static void dropclear() throws Exception  {
          for (int i=1;i<=10;i++)
          drop[i-1].id=0;
}

public static void dropphys() throws Exception
{
   for (int i2=1;i2<=10;i2++)
   if (drop[i2-1].id!=0) {
       // x-4 matches the left edge at which dropdraw places the 8-pixel image; gettarget2 returns
       // the top pixel of the first colliding cell at or below, or 0 when there is none.
       int dst=gettarget2(drop[i2-1].x-4,drop[i2-1].y);
       if (drop[i2-1].y<dst) {
          drop[i2-1].y=drop[i2-1].y+4;
       } else
          drop[i2-1].y=dst;
       // dsxx/dsyy were just set by gettarget2 to the drop's own cell, so a drop standing in 13 is
       // removed.
       if (map[dsxx-1][dsyy-1]==13) drop[i2-1].id=0;
       //=========================================
       drop[i2-1].t--;
       // Example: a new drop with t 2400 is removed on the 2401st call.
       if (drop[i2-1].t<0) drop[i2-1].id=0;
       //=========================================
   }
}

public static void dropanim() throws Exception
{
          for (int i=1;i<=10;i++)
          if (drop[i-1].id!=0) {
             // Starting at p 0 with s +1, p runs 0,1,0,-1,-2,-1,0,1..., since s flips once p
             // leaves -1..0, so the drop bobs within three pixels.
             drop[i-1].p=drop[i-1].p+drop[i-1].s;
             if ((drop[i-1].p>0)|(drop[i-1].p<-1)) drop[i-1].s*=-1;
          }
}

public static void dropdraw(int icx,int icy) throws Exception 
{
   for (int i=1;i<=10;i++)
   if (drop[i-1].id!=0) {
      // The image is drawn 4 pixels left of and 8 above the drop point, plus the bob p.
      M.G.drawImage(drop[i-1].im,(drop[i-1].x-4)+icx,(drop[i-1].y-8)+icy+drop[i-1].p,Graphics.LEFT|Graphics.TOP);
   }
}

//----------------------------------------------------------------------------------------------------------------------------------
public static int getup() throws Exception
{
    // Example: dsy 60, caf 11 and lay 0 give row 49, or 51 when qa is not -1.
    int i1=dsy-caf;
    if (dsy>128-lay) i1=i1-caf;
    if (i1<1) i1=1;
    if (~qa!=0) i1+=2;
    return i1;
}
public static int getdown() throws Exception
{
    // Clamped to 128 so loops up to getdown stay inside the grid.
    int i2=dsy+caf;
    if (i2>128) i2=128; 
    return i2;
}
public static int getleft() throws Exception
{
    // Example: dsx 20 and cof 8 give column 12; near the right edge (dsx > 128-lax) it reaches cof
    // further left.
    int i1=dsx-cof;
    if (dsx>128-lax) i1=i1-cof;
    if (i1<1) i1=1;
    return i1;
}
public static int getright() throws Exception
{
    // Near the left edge (dsx < lax) the window reaches cof further right, then is clamped to 128.
    int i2=dsx+cof;
    if (dsx<lax) i2=i2+cof;
    if (i2>128) i2=128;
    return i2;
}
//------------------------------------------------------------------------------------------------------------------------------------------------------------
//Растем деревья:)
public static void treerost() throws Exception
{
      // Every 37 from row 10 down is handed to settree, which builds a tree only on soil 1, 2 or
      // 28, and whose trunk overwrites the 37 cell itself.
      for (int i2=1;i2<=128;i2++)
          for (int i3=10;i3<=128;i3++)
              if (map[i2-1][i3-1]==37) 
                 settree(i2,i3);
}

public static void drawbdm(int dmid,int dx, int dy,int rdc_x,int rdc_y) throws Exception {
   // dx and dy are 1-based cells converted to pixels, shifted by rdc_x and rdc_y; a dmid of 10 or
   // less draws nothing.
   if ((dmid>10)&(dmid<25)) M.G.drawImage(dm[1-1],(dx-1)*16+rdc_x,(dy-1)*16+rdc_y,Graphics.LEFT|Graphics.TOP);
   if ((dmid>=25)&(dmid<40)) M.G.drawImage(dm[2-1],(dx-1)*16+rdc_x,(dy-1)*16+rdc_y,Graphics.LEFT|Graphics.TOP);
   if ((dmid>=40)) M.G.drawImage(dm[3-1],(dx-1)*16+rdc_x,(dy-1)*16+rdc_y,Graphics.LEFT|Graphics.TOP);
}

public static int isblockcoll(int zx, int zy) throws Exception {
   // The listed ids always read as passable whatever mapc holds; every other id returns its mapc.
   // There is no bounds check, so zx and zy must be 1..128.
   int el=0;
   if ((map[zx-1][zy-1]>=37)&(map[zx-1][zy-1]<=40)| //На части деревьев меняеться коллизия
        ((map[zx-1][zy-1])==30)|
        ((map[zx-1][zy-1])==84)|
        ((map[zx-1][zy-1]>=175)&(map[zx-1][zy-1]<=178))|
        ((map[zx-1][zy-1])==82)|
        ((map[zx-1][zy-1])==83)|
        ((map[zx-1][zy-1])==80)|
        ((map[zx-1][zy-1])==81)|
        ((map[zx-1][zy-1])==77)|
        ((map[zx-1][zy-1])==78)|
        ((map[zx-1][zy-1])==17)|
        ((map[zx-1][zy-1])==67)|
        ((map[zx-1][zy-1])==85)|
        ((map[zx-1][zy-1])==64)|
        ((map[zx-1][zy-1])==25)|
        ((map[zx-1][zy-1])==20)|
        ((map[zx-1][zy-1])==7)|
        ((map[zx-1][zy-1])==32)|
        ((map[zx-1][zy-1])==8)|
        ((map[zx-1][zy-1])==19)|
        ((map[zx-1][zy-1])==66)|
        ((map[zx-1][zy-1])==86)) el=0; else
   el=(mapc[zx-1][zy-1])+0;
   return el;
}

//-----------------------------------------------------------------------------
public static int iscoll(int zx, int zy) throws Exception
{
    // Pixel to cell, clamped into the grid; example (35,0) gives cell (3,1), and (-20,0) gives
    // column 0, clamped to 1.
    int icx=(zx/16)+1,icy=(zy/16)+1;
    icx=stable(icx,1,128);
    icy=stable(icy,1,128);
    return isblockcoll(icx,icy);
}

public static int gettarget(int zx, int zy) throws Exception
{
    int ty=0;
    // The point is taken 8 pixels higher before conversion; example (40,100) gives dsx 3 and dsy
    // (92/16)+1 = 6.
    dsx=(zx/16)+1;
    dsy=((zy-8)/16)+1;
    dsx=stable(dsx,1,128);
    dsy=stable(dsy,1,128);
    for (int i3=dsy;i3<=128;i3++)
       if (isblockcoll(dsx,i3)!=0) {
          // Returns the top pixel of the first colliding cell at or below dsy, or 0 when the
          // column below is clear.
          ty=(i3-1)*16;
          //на наклонных блоках высота зависит от позиции внутри блока
          if (map[dsx-1][i3-1]==34) ty=i3*16+(kl-dsx*16)-1;
          // Example with dsx 3 and kl 40: a 34 in row 8 gives 8*16+(40-48)-1 = 119, while a 33
          // there gives 7*16+(48-40)-1 = 119 as well.
          if (map[dsx-1][i3-1]==33) ty=(i3-1)*16+(dsx*16-kl)-1;
          break;
       }
    return ty;
}

public static int getid(int zx, int zy) throws Exception {
    // Same conversion as gettarget, but only reads the cell and changes no state.
    zx=stable((zx/16)+1,1,128);
    zy=stable(((zy-8)/16)+1,1,128);
    return map[zx-1][zy-1];
}

public static int gettarget2(int zx, int zy) throws Exception
{
    // Same search as gettarget with no slope handling, storing its cell in dsxx/dsyy so dsx/dsy
    // keep following the view.
    dsxx=stable((zx/16)+1,1,128);
    dsyy=stable(((zy-8)/16)+1,1,128);
    for (int i3=dsyy;i3<=128;i3++)
       if (isblockcoll(dsxx,i3)!=0){ return (i3-1)*16; }
    return 0;
}

public static int gettargetblock(int zx, int zy) throws Exception
{
    // Takes cell coordinates rather than pixels and returns the row of the first colliding cell at
    // or below, or 0 when none is found.
    zx=stable(zx,1,128);
    zy=stable(zy,1,128);
    for (int i3=zy;i3<=128;i3++)
       if (isblockcoll(zx,i3)!=0){ return i3; }
    return 0;
}
//------------------------------------------------------------------------------------------------------------------------------------------------------------
public static void drawshadows(int rdc_x,int rdc_y) throws Exception
{
    int i,i2;
    M.G.setColor(0,0,0);
    // Covers every cell of the window whose mapl is not -1 with a black 16×16 square.
    for (i2=getleft();i2<=getright();i2++)
            for (i=getup();i<=getdown();i++)
            if ((~mapl[i2-1][i-1])!=0)
            M.G.fillRect(rdc_x+((((i2)-1)*16)),(rdc_y+((((i)-1)*16))),16,16);
}
//------------------------------------------------------------------------------------------------------------------------------------------------------------
public static void updateshadow() throws Exception
{
    int i,i2;
    int el=4; //На 4 блоку освещаем
    int cz1,cz2,cz3;
    // Light reaches cells inside a box of 4 cells around (dsx,dsy) that pass the F.S test against
    // F.fI(3); it only ever sets cells lit, and dynamiclight darkens them again later.
    cz1=dsx-el;
    if (cz1<1) cz1=1;
    cz2=dsx+el;
    if (cz2>128) cz2=128;
    cz3=dsy-el;
    if (cz3<1) cz3=1;
    el=dsy+el;
    if (el>128) el=128;
    for (i2=cz1;i2<=cz2;i2++)
            for (i=cz3;i<=el;i++)
            if ((~mapl[i2-1][i-1])!=0)
            if (F.S(F.fI((i2-dsx)*(i2-dsx)+(i-dsy)*(i-dsy)))<F.fI(3))
                mapl[i2-1][i-1]=-1;
}

public static void updateshadow2(int zx,int zy,int el) throws Exception
{
    int i,i2;
    int cz1,cz2,cz3;
    int cr;
    // The box is one cell wider than the radius el, so cells at distance el are still inside it
    // when tested against F.fI(cr).
    cr=el;
    el=el+1;
    cz1=zx-el;
    if (cz1<1) cz1=1;
    cz2=zx+el;
    if (cz2>128) cz2=128;
    cz3=zy-el;
    if (cz3<1) cz3=1;
    el=zy+el;
    if (el>128) el=128;
    for (i2=cz1;i2<=cz2;i2++)
            for (i=cz3;i<=el;i++)
            if ((~mapl[i2-1][i-1])!=0)
            if (F.S(F.fI((i2-zx)*(i2-zx)+(i-zy)*(i-zy)))<F.fI(cr))
                mapl[i2-1][i-1]=-1;
}

//--------------------------------------------------------------------------------------------------------------------
public static void drawwatermap(int rdc_x,int rdc_y) throws Exception
{
        int i,i2;
        for (i2=getleft();i2<=getright();i2++)
            for (i=getup();i<=getdown();i++)
            if (mapl[i2-1][i-1]!=0) {
               int xx=(rdc_x+((((i2)-1)*16)));
               int yy=(rdc_y+((((i)-1)*16)));
               // Only lit cells holding 4, 13, 38 or 40 that fall on screen, with 16 pixels of
               // slack, are drawn here; drawmap puts the underlay under 4 and fills 13.
               if ((xx>-17)&(xx<M.I.getWidth()+16)&
                   (yy>-17)&(yy<M.I.getHeight()+16)&
                   (map[i2-1][i-1]>0)&
                   ((map[i2-1][i-1]==4)|
                    (map[i2-1][i-1]==13)|
                    (map[i2-1][i-1]==38)|
                    (map[i2-1][i-1]==40))) {
                   M.G.drawImage(bi[(map[i2-1][i-1])-0],xx,yy,20);
                    //Свечение лавы
                   if (map[i2-1][i-1]==13) {
                       // The glow is drawn 8 pixels up and left of the lava cell.
                       M.G.drawImage(lavalight,xx-8,yy-8,20);
                   //============================================
                 }
               }
           }
}
public static void drawmap_old(int rdc_x,int rdc_y) throws Exception
{
    int i,i2;
    int xx,yy;
    // Draws the same layers as drawmap, plus a line at rdc_y, but without the underlay for 5 or
    // the ssao edge pass.
    M.G.setColor(240,120,0);
    M.G.drawLine(0,rdc_y,M.I.getWidth(),rdc_y);
    for (i2=getleft();i2<=getright();i2++)
            for (i=getup();i<=getdown();i++)
            if (mapl[i2-1][i-1]!=0) 
            {
               xx=rdc_x+((((i2)-1)*16));
               yy=rdc_y+((((i)-1)*16));
               if ((xx>-17)&(xx<M.I.getWidth()+16)&
                   (yy>-17)&(yy<M.I.getHeight()+16)&
                   (map[i2-1][i-1]>0)) {
                   //Подложка для воды
                   if (map[i2-1][i-1]==4) {
                       M.G.drawImage(bi[6-0],xx,yy,20);
                   //============================================
                   } else
                   if (map[i2-1][i-1]!=13) {
                       M.G.drawImage(bi[(map[i2-1][i-1])-0],xx,yy,20);
                       //Тень под блоком
                       if ((i<128-4)&(qa!=0))
                       if ((((mapc[i2-1][i-1]|((map[i2-1][i-1]==8)?-1:0)|((map[i2-1][i-1]==78)?-1:0))&~mapc[i2-1][i+1-1])!=0)&&(map[i2-1][i-1]!=12)) M.G.drawImage(ashadow,xx,yy+16,20);
                       //============================================
                   } else M.G.fillRect(xx,yy,16,16);
                   if (((~mapc[i2-1][i-1])!=0)&((map[i2-1][i-1]!=82)&(map[i2-1][i-1]!=83)&(map[i2-1][i-1]!=80)&(map[i2-1][i-1]!=81)&
                                            (map[i2-1][i-1]!=13)&
                                            (map[i2-1][i-1]<90)&
                                            (map[i2-1][i-1]!=49)&
                                            (map[i2-1][i-1]!=38)&
                                            (map[i2-1][i-1]!=39)&
                                            (map[i2-1][i-1]!=36)&
                                            (map[i2-1][i-1]!=43)&
                                            (map[i2-1][i-1]!=4)&
                                            (map[i2-1][i-1]!=5)&
                                            (map[i2-1][i-1]!=29)&
                                            (map[i2-1][i-1]!=30)&
                                            (map[i2-1][i-1]!=41)&
                                            (map[i2-1][i-1]!=42)
                                            )) {
                                            M.G.drawImage(bi[0-0],xx,yy,20);
                                            M.G.drawImage(bi[0-0],xx,yy,20);
                   }
                   if ((qa!=0)&&(isblockcoll(i2,i)!=0)&&(i2>1)) {
                      if (~mapl[(i2-1)-1][i-1]!=0) M.G.drawImage(bi[0-0],xx,yy,20);else
                      if ((i2<128))
                      if (~mapl[(i2+1)-1][i-1]!=0) M.G.drawImage(bi[0-0],xx,yy,20); else
                      if (i>1)
                      if (~mapl[i2-1][(i-1)-1]!=0) M.G.drawImage(bi[0-0],xx,yy,20); else
                      if (i<128)
                      if (~mapl[i2-1][(i+1)-1]!=0) M.G.drawImage(bi[0-0],xx,yy,20);
                   }
            }
}
}


public static void drawmap(int rdc_x,int rdc_y) throws Exception //Отрисовка блоков
{
        // Row limits are read once because each getup call reads qa and dsy again.
        int upt=getup();
        int downt=getdown();
        int bx,by;
        for (int i2=getleft();i2<=getright();i2++)
            for (int i3=upt;i3<=downt;i3++)
            if (mapl[i2-1][i3-1]!=0) 
            {
               bx=rdc_x+((((i2)-1)*16));
               by=rdc_y+((((i3)-1)*16));        
               // Per lit on-screen cell, in order: an underlay, the block image, a shadow below it
               // when qa is set (below row 124, under a colliding block or an 8 or 78 that sits
               // over a cell without collision, except 12), then the overlay steps.
               if ((bx>-17)&(bx<M.I.getWidth()+16)&
                   (by>-17)&(by<M.I.getHeight()+16)&
                   (map[i2-1][i3-1]>0)) {
                   //Подложка для воды
                   if (map[i2-1][i3-1]==4) {
                       // A 4 cell gets only bi[6] as backing here; drawwatermap draws the 4 image
                       // itself. A 13 cell is filled with whatever colour was last set on M.G.
                       M.G.drawImage(bi[6-0],bx,by,20);
                   //============================================
                   } else
                   if (map[i2-1][i3-1]!=13) {
                       //Подложка под блок 5 из соседнего блока
                       if ((hqa&((map[i2-1][i3-1]==5)?-1:0))!=0) {
                          // With hqa on, a 5 borrows a neighbour's image, the right one winning
                          // over the left; neighbour ids 85 and above are not drawn.
                          int parr=0;
                          if ((i2>1)&&((map[i2-1-1][i3-1]>0))) parr=map[i2-1-1][i3-1]; //Совпадение (лево)
                          if ((i2<128)&&((map[i2+1-1][i3-1]>0))) parr=map[i2+1-1][i3-1]; //Совпадение (право)
                          if ((parr>0)&(parr<85)) {
                             M.G.drawImage(bi[(parr)-0],bx,by,20);
                             M.G.drawImage(bi[0-0],bx,by,20);
                             M.G.drawImage(bi[0-0],bx,by,20);
                          }
                       }
                       //Сам блок
                       M.G.drawImage(bi[(map[i2-1][i3-1])-0],bx,by,20);
                       //Тень под блоком
                       if ((i3<128-4)&(qa!=0))
                       if ((((mapc[i2-1][i3-1]|((map[i2-1][i3-1]==8)?-1:0)|((map[i2-1][i3-1]==78)?-1:0))&~mapc[i2-1][i3+1-1])!=0)&&(map[i2-1][i3-1]!=12)) M.G.drawImage(ashadow,bx,by+16,20);
                       //============================================
                   } else M.G.fillRect(bx,by,16,16);
                   // Blocks without collision, except the listed ids and all ids from 90 up, get
                   // bi[0] drawn twice on top.
                   if (((~mapc[i2-1][i3-1])!=0)&((map[i2-1][i3-1]!=82)&(map[i2-1][i3-1]!=83)&(map[i2-1][i3-1]!=80)&(map[i2-1][i3-1]!=81)&
                                            (map[i2-1][i3-1]!=13)&
                                            (map[i2-1][i3-1]<90)&
                                            (map[i2-1][i3-1]!=49)&
                                            (map[i2-1][i3-1]!=38)&
                                            (map[i2-1][i3-1]!=39)&
                                            (map[i2-1][i3-1]!=36)&
                                            (map[i2-1][i3-1]!=43)&
                                            (map[i2-1][i3-1]!=4)&
                                            (map[i2-1][i3-1]!=5)&
                                            (map[i2-1][i3-1]!=29)&
                                            (map[i2-1][i3-1]!=30)&
                                            (map[i2-1][i3-1]!=41)&
                                            (map[i2-1][i3-1]!=42)
                                            )) {
                                            M.G.drawImage(bi[0-0],bx,by,20);
                                            M.G.drawImage(bi[0-0],bx,by,20);
                   }
                   // With qa on, a colliding block beside a dark cell gets bi[0] once; the sides
                   // are tried left, right, above, below, only the first dark one counts, and
                   // column 1 is skipped.
                   if ((qa!=0)&&(isblockcoll(i2,i3)!=0)&&(i2>1)) {
                      if (~mapl[(i2-1)-1][i3-1]!=0) M.G.drawImage(bi[0-0],bx,by,20);else
                      if ((i2<128))
                      if (~mapl[(i2+1)-1][i3-1]!=0) M.G.drawImage(bi[0-0],bx,by,20); else
                      if (i3>1)
                      if (~mapl[i2-1][(i3-1)-1]!=0) M.G.drawImage(bi[0-0],bx,by,20); else
                      if (i3<128)
                      if (~mapl[i2-1][(i3+1)-1]!=0) M.G.drawImage(bi[0-0],bx,by,20);
                   }
                }
        }
    // A second pass, so edge images lie over blocks drawn in the first pass.
    if (hqa!=0)
    for (int i2=getleft();i2<=getright();i2++)
        for (int i3=upt;i3<=downt;i3++)
        if ((mapl[i2-1][i3-1]!=0)&&(isblockcoll(i2,i3)!=0)) 
        {
               bx=rdc_x+((((i2)-1)*16));
               by=rdc_y+((((i3)-1)*16));          
               // Each edge image goes onto the neighbouring cell, 16 pixels away, when that
               // neighbour is not empty and has no collision.
               if ((i2>1)&&((map[(i2-1)-1][i3-1])!=0)&&(~isblockcoll(i2-1,i3)!=0)) M.G.drawImage(ssao[2],bx-16,by,20); //слева
               if ((i2<128)&&((map[(i2+1)-1][i3-1])!=0)&&(~isblockcoll(i2+1,i3)!=0)) M.G.drawImage(ssao[3],bx+16,by,20); //справа
               if ((i3>1)&&((map[i2-1][(i3-1)-1])!=0)&&(~isblockcoll(i2,i3-1)!=0)) M.G.drawImage(ssao[0],bx,by-16,20); //сверху
               if ((i3<128)&&((map[i2-1][(i3+1)-1])!=0)&&(~isblockcoll(i2,i3+1)!=0)) M.G.drawImage(ssao[1],bx,by+16,20); //снизу  
        }
}
//-----------------------------------------------------------------------------
public static void delblock() throws Exception
{
   // Clears every 36 in the window; setmap refuses to overwrite 36, so these cells stay until this
   // runs.
   for (int i3=getleft();i3<=getright();i3++)
   for (int i=getdown();i>=getup();i--)
   {
       if (map[i3-1][i-1]==36) {
                   map[i3-1][i-1]=0; 
                   mapc[i3-1][i-1]=0;
       }
   }
}

public static int acttnt(int dx,int dy) throws Exception
{
    // Measured before any cell changes: true when (dx,dy) lies within the F.fI(3) test of the
    // target cell.
    boolean el=(F.S(F.fI((dsx-dx)*(dsx-dx)+(dsy-dy)*(dsy-dy)))<=F.fI(3));
    // Thirteen cells are marked: the centre, two steps each way along both axes and the four
    // diagonals. setmap turns any 35 among them into 36 and calls acttnt there, so chains spread
    // until no 35 is reached; 14 and 36 cells are left as they are.
    setmap(dx,dy,36,0);
    //=====
    setmap(dx,dy-1,36,0);
    setmap(dx,dy-2,36,0);
    setmap(dx,dy+1,36,0);
    setmap(dx,dy+2,36,0);
    //=====
    setmap(dx-1,dy,36,0);
    setmap(dx-2,dy,36,0);
    setmap(dx+1,dy,36,0);
    setmap(dx+2,dy,36,0);
    //=====
    setmap(dx-1,dy-1,36,0);
    setmap(dx+1,dy-1,36,0);
    setmap(dx-1,dy+1,36,0);
    setmap(dx+1,dy+1,36,0);
    //=====
    if (el) return 1; else return 0;
}

public static void physbox() throws Exception
{
    // Rows are scanned bottom up, so a block moved down one row this call is not visited again and
    // falls one cell per call.
    for (int i3=getleft();i3<=getright();i3++)
        for (int i=getdown();i>=1;i--) {
            // 95..97 and 91..94 with no collision below are removed and drop 138 or 139 at a
            // random x inside the column; example column 5 gives pixel 70..79.
            if ((map[(i3-1)][i-1]>94)&(map[(i3-1)][i-1]<98))
            if (~mapc[(i3-1)][(i+1)-1]!=0) {
               map[i3-1][i-1]=0;
               mapc[i3-1][i-1]=0;
               dropadd(138,1,(i3*16)-10+(M.RNG.nextInt()&0x7fffffff)%10,i*16,0,-1);
            }
            if ((map[(i3-1)][i-1]>90)&(map[(i3-1)][i-1]<95))
            if ((~mapc[(i3-1)][(i+1)-1])!=0) {
               map[i3-1][i-1]=0;
               mapc[i3-1][i-1]=0;
               dropadd(139,1,(i3*16)-10+(M.RNG.nextInt()&0x7fffffff)%10,i*16,0,-1);
            }
            // A 29 with nothing colliding below is removed without a drop.
            if ((map[i3-1][i-1]==29)) 
            if ((i<128)&&(~mapc[i3-1][i+1-1]!=0)) {
               map[i3-1][i-1]=0;
               mapc[i3-1][i-1]=0;
            }
            //=============================
            if ((i<128)&&((((map[i3-1][i-1]==6)?-1:0)&(~(mapc[i3-1][i+1-1]))&(mapc[i3-1][i-1]))!=0)) {
               // A 6 or 60 with collision over a cell without collision moves down: the cell below
               // gets the id with collision, and the old cell keeps its id with mapc 0, which no
               // longer meets the condition to fall.
               map[i3-1][i+1-1]=6;
               mapc[i3-1][i-1]=0;
               //===
               map[i3-1][i-1]=6;
               mapc[i3-1][i+1-1]=-1;
            } else            
            if ((i<128)&&((((map[i3-1][i-1]==60)?-1:0)&(~(mapc[i3-1][i+1-1]))&(mapc[i3-1][i-1]))!=0)) {
               map[i3-1][i+1-1]=60;
               mapc[i3-1][i-1]=0;
               //===
               map[i3-1][i-1]=60;
               mapc[i3-1][i+1-1]=-1;
            } else            
            if ((i<128)&&((((map[i3-1][i-1]==74)?-1:0)&(~(mapc[i3-1][i+1-1]))&(mapc[i3-1][i-1]))!=0)) {
               // A 74 moves down the same way, but its old cell is cleared to 0.
               map[i3-1][i+1-1]=74;
               mapc[i3-1][i-1]=0;
               //===
               map[i3-1][i-1]=0;
               mapc[i3-1][i+1-1]=-1;
            }
    }
}

public static void fluidstep(int bx,int by,int bid, int bid_full,int bid_down) throws Exception { //проверка жижи
    // p records that the cell held one of this liquid's ids, so the contact rules at the end run
    // only then. bx and by must be 2..127, since the cell above and the neighbours are read
    // unchecked; waterstep passes only such cells.
    int p=0;
    // bid and bid_down pour into a clear cell below as bid_full, and become bid_full themselves
    // under a bid_full.
    if (((map[bx-1][by-1]==bid)|(map[bx-1][by-1]==bid_down))) {
       p=1;
       // Liquids are written with mapc 0, matching setmap's rule for 4 and 13.
       if ((by<128)&&(~isblockcoll(bx,by+1)!=0)) { map[bx-1][by+1-1]=bid_full; mapc[bx-1][by+1-1]=0; }
       if ((map[bx-1][by-1-1]==bid_full)) { map[bx-1][by-1]=bid_full; mapc[bx-1][by-1]=0; }
    } else
    if ((map[bx-1][by-1]==bid_full)) {
       p=1;
       // A bid_full on solid ground spreads sideways into clear cells that are not 4 or 13; on the
       // left a bid_down becomes full, a cell under a full one becomes full, and anything else
       // becomes bid.
       if (isblockcoll(bx,by+1)!=0) { 
          //Снизу твёрдый блок: растекание влево
          if ((bx>1)&&((~isblockcoll(bx-1,by)!=0)&(map[bx-1-1][by-1]!=4)&(map[bx-1-1][by-1]!=13))) { 
                 // Example: water 4 on stone with clear sides makes the left cell 82 and the right
                 // cell 83.
                 if (map[bx-1-1][by-1]==bid_down) {
                    map[bx-1-1][by-1]=bid_full;
                 } else
                 if (map[bx-1-1][by-1-1]==bid_full) {
                    map[bx-1-1][by-1]=bid_full;
                 } else {
                    map[bx-1-1][by-1]=bid;
                 }
                 mapc[bx-1-1][by-1]=0;
          }
          //растекание вправо
          if ((bx<128)&&((~isblockcoll(bx+1,by)!=0)&(map[bx+1-1][by-1]!=4)&(map[bx+1-1][by-1]!=13))) {
                 // On the right a bid becomes full, and anything else becomes bid_down.
                 if (map[bx+1-1][by-1]==bid) {
                    map[bx+1-1][by-1]=bid_full;
                 } else {
                    map[bx+1-1][by-1]=bid_down;
                 }
                 mapc[bx+1-1][by-1]=0;
          }
       } else {
          //Перенос вниз
          if ((by<128))
             if ((bid_full==13)&(map[bx-1][by+1-1]==4)) {
                // Lava falling onto water turns the cell below into 15, and water falling onto
                // lava gives 53, both with collision; otherwise the full liquid fills the cell
                // below.
                map[bx-1][by+1-1]=15; mapc[bx-1][by+1-1]=-1;
             } else
             if ((bid_full==4)&(map[bx-1][by+1-1]==13)) {
                map[bx-1][by+1-1]=53; mapc[bx-1][by+1-1]=-1;
             } else {
                map[bx-1][by+1-1]=bid_full; mapc[bx-1][by+1-1]=0;
             }
       }
    }
    // Water touching lava beside it turns into 53; lava or its flowing forms below turn that cell
    // into 53 instead.
    if ((bid_full==4)&(p==1)) { //Вода рядом с лавой
       if ((bx>1)&&(map[(bx-1-1)][by-1]==13)) { map[bx-1][by-1]=53; mapc[bx-1][by-1]=-1;}//слева
       if ((bx<128)&&(map[(bx+1-1)][by-1]==13)) { map[bx-1][by-1]=53; mapc[bx-1][by-1]=-1;}//справа
       if ((by<128)&&((map[(bx-1)][(by+1-1)]==80)|(map[(bx-1)][(by+1-1)]==13)|(map[(bx-1)][(by+1-1)]==81))) { map[(bx-1)][(by+1)-1]=53; mapc[bx-1][by+1-1]=-1;}//снизу
    }
    if ((bid_full==13)&(p==1)) { //Лава рядом с водой
       if ((bx>1)&&(map[(bx-1-1)][by-1]==4)) { map[bx-1][by-1]=15; mapc[bx-1][by-1]=-1;}//слева
       if ((bx<128)&&(map[(bx+1-1)][by-1]==4)) { map[bx-1][by-1]=15; mapc[bx-1][by-1]=-1;}//справа
       if ((by<128)&&((map[(bx-1)][(by+1-1)]==82)|(map[(bx-1)][(by+1-1)]==4)|(map[(bx-1)][(by+1-1)]==83))) { map[(bx-1)][(by+1)-1]=15; mapc[bx-1][by+1-1]=-1;}//снизу
    }
}

public static void waterstep() throws Exception  //Обновление воды
{
     // One column per call: ph_pos is pulled into the window and clamped to 1..128, then advances,
     // so a window of columns 20..36 is swept in 17 calls.
     int uu=getleft();
     int pp=getright();
     if (ph_pos<uu) ph_pos=uu;
     if (ph_pos>pp) ph_pos=uu;
     if (ph_pos<1) ph_pos=1;
     if (ph_pos>128) ph_pos=128;
     int i3=ph_pos;
     // Rows bottom up from getdown to one above getup, interior cells only; lava (13 with 80/81)
     // is stepped before water (4 with 82/83) in each cell.
     for (int i=getdown();i>=getup()-1;i--) if ((i3>1)&(i3<128)&(i>1)&(i<128)) {
         fluidstep(i3,i,80,13,81);
         fluidstep(i3,i,82,4,83);
         }
     ph_pos++;
}

public static void dirttograss()  throws Exception
{
     // A 1 with no collision directly above becomes 28 in biomes 4 and 5, or 2 otherwise, except
     // in biomes 2, 33 and 66. All columns are scanned, but only the visible rows below row 1.
     for (int i3=1;i3<=128;i3++)
     for (int i=getdown();i>=getup()&&i>1;i--) {
              // The cell above is tested through mapc directly, so ids that isblockcoll always
              // treats as passable still stop grass when their mapc is -1.
              if ((map[i3-1][i-1]==1)&(mapc[i3-1][(i-1)-1]==0))
              if (((now_biome==4)|(now_biome==5))) map[i3-1][i-1]=28; else
              if (((now_biome!=66)&(now_biome!=33)&(now_biome!=2))) map[i3-1][i-1]=2;
     }
}

//--------------------------------------------------------------------------------------------------------------------
public static String givetext(String top,String topa,int len) throws Exception 
{
       // FW.F is shown first, then replaced by a new TextBox titled top, holding topa, limited to
       // len characters, with constraints 0 (TextField.ANY).
       Display.getDisplay(FW.fw).setCurrent(FW.F);
       FW.CD=FW.F;
       // Command type 4 is Command.OK in MIDP, at priority 1.
       FW.TB=new TextBox(top,topa,len,0);
       Display.getDisplay(FW.fw).setCurrent(FW.TB);
       FW.CD=FW.TB;
       FW.TB.setCommandListener(FW.fw);
       FW.CD.addCommand(new Command("Ok",4,1));
       M.T.repaint();
       M.T.serviceRepaints();
       //ждём нажатия команды
       Command cmd;
       // Blocks the calling thread, checking FW.LC every 100 ms and clearing it each time; it
       // returns only after something else sets FW.LC non-null, whatever command that is.
       do {
          Thread.sleep(100);
          cmd=FW.LC;
          FW.LC=null;
       } while (cmd==null);
       Display.getDisplay(FW.fw).setCurrent(M.T);
       FW.CD=M.T;
       // The text is read after the canvas is shown again, and a new String is returned.
       String s=FW.TB.getString();
       return  new String(s);
}
//--------------------------------------------------------------------------------------------------------------------

public static void setmap(int x,int y,int id,int mc) throws Exception {
   // Writes outside 1..128 are ignored without notice.
   if ((x>=1)&(x<=128)&(y>=1)&(y<=128)) {
      // dynamiclight's next call then processes the 5×5 block whose bottom-right corner is the
      // changed cell.
      setlpos(x-4,y-4);
             // Writing 36 onto a 35 marks it and calls acttnt there; that is how explosions chain.
             if ((id==36)&(map[(x)-1][y-1]==35)) {
                 map[(x)-1][y-1]=36;
                 mapc[x-1][y-1]=mc;
                 acttnt(x,y); //Активируем TNT
             } else {
                // Cells holding 14 or 36 keep their id and mapc, even when 0 is written.
                if ((map[x-1][y-1]!=14)&(map[x-1][y-1]!=36)) { //Блоки 14 и 36 не перезаписываются
                    map[(x)-1][y-1]=id;
                    mapc[x-1][y-1]=mc;
                    if ((id==4)|(id==13)) {//Вода и лава без коллизии
                       mapc[x-1][y-1]=0;
                    }
                }
             }
             // Writing 43 asks the user for text, stored in the first free entry or one already at
             // this cell; with all 12 entries in use, no text is stored.
             if (id==43) {
                for (int ie=1;(ie<=12);ie++)
                if ((sings[ie-1].x==0)|((sings[ie-1].x==x)&(sings[ie-1].y==y))) {
                   sings[ie-1].x=x;
                   sings[ie-1].y=y;
                   sings[ie-1].t=givetext("Text:","Hello",40);
                   break;
                }
             }
   } 
}

//--------------------------------------------------------------------------------------------------------------
public static void dd(int x,int y) throws Exception {
 setmap(x,y,7,-1);
}
public static void de(int x,int y) throws Exception {
 setmap(x,y,32,-1);
}
public static void dl(int x,int y) throws Exception {
       // Cells outside the grid give -1, which passes the test below, and setmap then ignores the
       // write.
       int idw=-1; //Текущий блок в позиции
       if ((x>0)&(x<=128)&(y>0)&(y<=128)) idw=map[x-1][y-1];
       // Leaves 8 never replace trunk cells 7, 32 or 77.
       if ((idw!=77)&(idw!=7)&(idw!=32))
       setmap(x,y,8,-1);
}
//
public static void dd_e(int x,int y) throws Exception {
 setmap(x,y,77,-1);
}
public static void dl_e(int x,int y) throws Exception {
       int idw=-1; //Текущий блок в позиции
       if ((x>0)&(x<=128)&(y>0)&(y<=128)) idw=map[x-1][y-1];
       // Leaves 78 never replace trunk cells 7, 32 or 77.
       if ((idw!=77)&(idw!=7)&(idw!=32))
       setmap(x,y,78,-1);
}

public static void treedub(int cx, int cy,int h) throws Exception
{
       // The trunk runs from row cy-h down to cy, h+1 cells. Example h 3 at (50,60): trunk rows
       // 57..60, and the leaf writes at (50,57) and (50,58) land on trunk and are skipped by dl,
       // leaving a leaf at (50,56) and four beside rows 57 and 58.
       int stx=cy-h;
       //ствол
       for (int i=cy-h;i<=cy;i++)  
           dd(cx,i);
       //листва
       dl(cx,stx-1);      
       dl(cx,stx);
       dl(cx,stx+1);
       dl(cx-1,stx);
       dl(cx+1,stx);
       dl(cx-1,stx+1);
       dl(cx+1,stx+1);
       // Taller trees get two side trunk cells under the crown, with leaves beside and below them.
       if (h>4) { 
          dd(cx-1,stx+2);
          dd(cx+1,stx+2);
          dl(cx-2,stx+2);
          dl(cx+2,stx+2);
          dl(cx-1,stx+2+1);
          dl(cx+1,stx+2+1);
       }
       if (h>5) { 
          dl(cx-2,stx+1);
          dl(cx+2,stx+1);
       }
}

public static void treebereza(int cx, int cy,int h) throws Exception
{
       int stx=cy-h;
       //ствол
       for (int i=cy-h;i<=cy;i++)  
           de(cx,i);
       //листва
       dl(cx,stx-1);      
       dl(cx,stx);
       dl(cx,stx+1);
       dl(cx-1,stx);
       dl(cx+1,stx);
       dl(cx-1,stx+1);
       dl(cx+1,stx+1);
       if (h>4) { 
          de(cx-1,stx+2);
          de(cx+1,stx+2);
          dl(cx-2,stx+2);
          dl(cx+2,stx+2);
          dl(cx-1,stx+2+1);
          dl(cx+1,stx+2+1);
       }
       if (h>5) { 
          dl(cx-2,stx+1);
          dl(cx+2,stx+1);
       }
}

public static void treeel(int cx, int cy,int h) throws Exception
{
       // Trunk 77 with 78 leaves; each extra unit of height adds a lower tier of leaves, widening
       // to two cells at h above 4.
       int stx=cy-h;
       //ствол
       for (int i=cy-h;i<=cy;i++) 
           dd_e(cx,i);
       //листва
       dl_e(cx,stx-1);
       dl_e(cx,stx);
       dl_e(cx-1,stx);
       dl_e(cx+1,stx);
       if (h>2) {
          dl_e(cx-1,stx+1);
          dl_e(cx+1,stx+1);
       }
       if (h>3) {
          dl_e(cx-1,stx+2);
          dl_e(cx+1,stx+2);
       }
       if (h>4) {
          dl_e(cx-1,stx+3);
          dl_e(cx+1,stx+3);
          dl_e(cx-2,stx+3);
          dl_e(cx+2,stx+3);
       }
       if (h>5) {
          dl_e(cx-1,stx+4);
          dl_e(cx+1,stx+4);
       }
       if (h>6) {
          dl_e(cx-2,stx+4);
          dl_e(cx+2,stx+4);
       }
}

//-----------------------------------------------------------------------------
public static void settree(int vx,int vy) throws Exception
{
         // Trees grow only on 1, 2 or 28 directly below; height 2..6.
         if (vy<128) {
            if (((map[vx-1][(vy+1)-1]==1))|
                ((map[vx-1][(vy+1)-1]==2))|
                ((map[vx-1][(vy+1)-1]==28))
                ) {
                 // Masking the sign bit keeps the remainder 0..4, so gh is 2..6.
                 int gh=2+(M.RNG.nextInt()&0x7fffffff)%5;
                 treedub(vx,vy,gh);
            }
         }    
}

public static void settree2(int vx,int vy) throws Exception
{
         if (vy<128) {
            if (((map[vx-1][(vy+1)-1]==1))|
                ((map[vx-1][(vy+1)-1]==2))|
                ((map[vx-1][(vy+1)-1]==28))
                ) {
                 // Remainders 6..9 pick treebereza, 4 in 10; the rest pick treeel.
                 if (((M.RNG.nextInt()&0x7fffffff)%10)>5) {      
                    int gh=2+(M.RNG.nextInt()&0x7fffffff)%5;
                    treebereza(vx,vy,gh);
                 } else {
                    int gh=2+(M.RNG.nextInt()&0x7fffffff)%5;
                    treeel(vx,vy,gh);
                 }
            }     
         }    
}

public static void setmine(int cx,int cy,int w,int h) throws Exception
{
         // Each level is 3 rows tall and levels stack upward, so one level's top support row is
         // the next level's bottom row. Example cy 80, h 2: rows 80 and 77 get 9, rows 78-79 and
         // 75-76 get 3 without collision, row 74 gets 9.
         for (int i2=0;i2<=(h-1);i2++) { // созд шахту
             for (int i=1;i<=w;i++) {  //Создание коридора вглубь
                 setmap(cx-1+i,cy-(i2*3),9,-1);              // Создание опоры 
                 setmap(cx-1+i,cy-1-(i2*3),3,0);
                 setmap(cx-1+i,cy-2-(i2*3),3,0);
                 setmap(cx-1+i,cy-3-(i2*3),9,-1);              // Создание опоры 
             }
         }
}

public static void sethome(int zx, int zy) throws Exception
{
       // A 5×3 structure from (zx,zy-2) to (zx+4,zy): 33 and 34 at the top corners, 7 on the side
       // columns, and 9 and 3 without collision filling the middle and bottom rows.
       setmap(zx,zy-2,33,-1);
       setmap(zx+1,zy-2,9,-1);
       setmap(zx+2,zy-2,9,-1);
       setmap(zx+3,zy-2,9,-1);
       setmap(zx+4,zy-2,34,-1);
       //========
       setmap(zx,zy-1,7,-1);
       setmap(zx+1,zy-1,9,0);                     
       setmap(zx+2,zy-1,9,0);                     
       setmap(zx+3,zy-1,9,0);                     
       setmap(zx+4,zy-1,7,-1);
       //========
       setmap(zx,zy,7,-1);
       setmap(zx+1,zy,3,0);                     
       setmap(zx+2,zy,3,0);                     
       setmap(zx+3,zy,3,0);                     
       setmap(zx+4,zy,7,-1);
}  

//-----------------------------------------------------------------
public static void setres(int id,int s,int ay,int ae)  throws Exception
{
    int i2,i3;
    // Only cells that are 3 with collision, in columns 2..127 and rows ay..ae-1, are seeded, each
    // with chance s/500; example s 10 gives 2%.
    for (i2=2;i2<=128-(1);i2++)
        for (i3=ay;i3<=ae-1;i3++) {
            if ((((M.RNG.nextInt()&0x7fffffff)%500)<s)&(map[(i2)-1][i3-1]==3)&(mapc[(i2)-1][i3-1]!=0)) {
                setmap(i2,i3,id,-1);
                // With s above 3 a seed may spread left and below, and with s above 4 also
                // below-left, each at 4 in 10 and only onto 3 cells.
                if (s>3) {
                   if ((((M.RNG.nextInt()&0x7fffffff)%10)>5)&&(map[(i2-1)-1][i3-1]==3))
                         setmap(i2-1,i3,id,-1);
                   if ((((M.RNG.nextInt()&0x7fffffff)%10)>5)&&(map[(i2)-1][(i3+1)-1]==3))
                         setmap(i2,i3+1,id,-1);
                   if ((s>4)&&(((M.RNG.nextInt()&0x7fffffff)%10)>5)&&(map[((i2-1))-1][(i3+1)-1]==3))
                            setmap(i2-1,i3+1,id,-1);
                }
            }
        }
}

//----------------------------------------------------------------------------------------------------------------
// вертикальная линия
public static void setline(int zx,int aH) throws Exception
{                  
        // Builds column zx with its surface at row aH; rows above it are cleared, lit and without
        // collision.
        int f=aH;
        for (int i5=1;i5<f;i5++) { 
               map[(zx-1)][i5-1]=0;
               mapl[(zx-1)][i5-1]=-1;
               mapc[(zx-1)][i5-1]=0;
        }
        // Fills from row 128 up to aH with biome[2] in the dark, then writes 14 and biome[0] over
        // it; the order matters because setmap refuses to overwrite 14 afterwards.
        for (int p=128;p>=(f);p--) { //Осн
               mapl[(zx-1)][p-1]=0;
               setmap(zx,p,biome[3-1],-1);
               // & binds tighter than |, so row 128 always gets 14 and row 127 gets it 4 times in
               // 10.
               if ((p==128)|(p==128-1)&((M.RNG.nextInt()&0x7fffffff)%10>5)) setmap(zx,p,14,-1);
               if ((p==f)) setmap(zx,p,biome[1-1],-1);
        }
        // Lights the surface and up to 4 rows below it, and puts biome[1] in those rows. Example
        // aH 40 with remainder 3: rows 1..43 lit, rows 41..43 biome[1].
        for (int cp=1;cp<=((f)+((M.RNG.nextInt()&0x7fffffff)%5));cp++) { 
               mapl[(zx-1)][cp-1]=-1;
               if ((cp>f)) setmap(zx,cp,biome[2-1],-1);
        }
}

//----------------------------------------------------------------------------------------------------------------
public static void setspace(int cx_m,int cy_m,int radios) throws Exception
{
          // Clears cells by setmap, so cells outside the grid are skipped and 14 or 36 cells stay.
          for (int b1=((cx_m)-radios); b1<=((cx_m)+radios); b1++) {
              for (int b2=((cy_m)-radios); b2<=((cy_m)+radios); b2++) {
                // A cell inside the F.fI(radios) test is always carved, and any cell of the square
                // is also carved with chance 49/200, which roughens the edge; each carved cell may
                // widen by one and two cells sideways.
                if ((F.S(F.fI((cx_m-b1)*(cx_m-b1)+(b2-cy_m)*(b2-cy_m)))<=F.fI(radios))|((M.RNG.nextInt()&0x7fffffff)%200>150))
                {
                    int sw1=b1;
                    setmap(sw1,b2,0,0);
                    
                    if (((M.RNG.nextInt()&0x7fffffff)%200>100)) {
                       setmap(sw1-1,b2,0,0);
                       setmap(sw1+1,b2,0,0);
                    }   
                    if (((M.RNG.nextInt()&0x7fffffff)%200>100)) {
                       setmap(sw1-2,b2,0,0);
                       setmap(sw1+2,b2,0,0);
                    }   
                }
              }
          }
         //Случайные ответвления пещеры влево и вправо
         if (((M.RNG.nextInt()&0x7fffffff)%100>50)) {
            // Each side spawns another cave radios/2 away with probability 49/100, with its radius
            // scaled by F.M; the recursion ends only when both random tests fail.
            setspace(cx_m-radios/2,cy_m,F.tI(F.M(F.fI(radios),F.fI(0,80000))));
         }
         if (((M.RNG.nextInt()&0x7fffffff)%100>50)) {
            setspace(cx_m+radios/2,cy_m,F.tI(F.M(F.fI(radios),F.fI(1,20000))));
         }
}

public static void load() throws Exception
{ 
      // The loading screen is pushed to the display first, because the image loading below blocks.
      drawloading();
      Image allb01=Image.createImage("/terrainm.png");
      // A terrainm.png under root+"rescraft/" replaces the built-in sheet when
      // Lib_jsr75i.file_exists returns 1.
      if (Lib_jsr75i.file_exists(root+"rescraft/terrainm.png")==1) allb01=Lib_imloadjsr75.loadimage(root+"rescraft/terrainm.png");
      bi[0-0]=Image.createImage("/b0.png");
      // Each id slices the 16×16 cell at the given pixel of the sheet; the id order does not
      // follow the sheet layout.
      bi[1-0]=Lib_canvas.rotate_image_from_image(allb01,32,0,16,16,0);
      bi[2-0]=Lib_canvas.rotate_image_from_image(allb01,48,0,16,16,0);
      bi[3-0]=Lib_canvas.rotate_image_from_image(allb01,16,0,16,16,0);
      bi[4-0]=Lib_canvas.rotate_image_from_image(allb01,32,48,16,16,0);
      bi[5-0]=Lib_canvas.rotate_image_from_image(allb01,16,64,16,16,0);
      bi[6-0]=Lib_canvas.rotate_image_from_image(allb01,32,16,16,16,0);
      bi[7-0]=Lib_canvas.rotate_image_from_image(allb01,0,48,16,16,0);
      bi[8-0]=Lib_canvas.rotate_image_from_image(allb01,48,48,16,16,0);
      bi[9-0]=Lib_canvas.rotate_image_from_image(allb01,48,16,16,16,0);
      bi[10-0]=Lib_canvas.rotate_image_from_image(allb01,32,32,16,16,0);
      bi[11-0]=Lib_canvas.rotate_image_from_image(allb01,16,32,16,16,0);
      bi[12-0]=Lib_canvas.rotate_image_from_image(allb01,64,0,16,16,0);
      bi[13-0]=Lib_canvas.rotate_image_from_image(allb01,16,48,16,16,0);
      bi[14-0]=Lib_canvas.rotate_image_from_image(allb01,16,16,16,16,0);
      bi[15-0]=Lib_canvas.rotate_image_from_image(allb01,0,16,16,16,0);
      bi[16-0]=Lib_canvas.rotate_image_from_image(allb01,0,32,16,16,0);
      bi[17-0]=Lib_canvas.rotate_image_from_image(allb01,64,16,16,16,0);
      bi[18-0]=Lib_canvas.rotate_image_from_image(allb01,48,32,16,16,0);
      bi[19-0]=Lib_canvas.rotate_image_from_image(allb01,64,32,16,16,0);
      bi[20-0]=Lib_canvas.rotate_image_from_image(allb01,64,64,16,16,0);
      bi[21-0]=Lib_canvas.rotate_image_from_image(allb01,32,64,16,16,0);
      bi[22-0]=Lib_canvas.rotate_image_from_image(allb01,48,64,16,16,0);
      bi[23-0]=Lib_canvas.rotate_image_from_image(allb01,0,64,16,16,0);
      bi[24-0]=Lib_canvas.rotate_image_from_image(allb01,0,80,16,16,0);
      bi[25-0]=Lib_canvas.rotate_image_from_image(allb01,16,80,16,16,0);
      bi[26-0]=Lib_canvas.rotate_image_from_image(allb01,32,80,16,16,0);
      bi[27-0]=Lib_canvas.rotate_image_from_image(allb01,48,80,16,16,0);
      bi[28-0]=Lib_canvas.rotate_image_from_image(allb01,64,80,16,16,0);
      bi[29-0]=Lib_canvas.rotate_image_from_image(allb01,80,0,16,16,0);
      bi[30-0]=Lib_canvas.rotate_image_from_image(allb01,80,16,16,16,0);
      bi[31-0]=Lib_canvas.rotate_image_from_image(allb01,80,32,16,16,0);
      bi[32-0]=Lib_canvas.rotate_image_from_image(allb01,80,48,16,16,0);
      bi[33-0]=Lib_canvas.rotate_image_from_image(allb01,80,64,16,16,0);
      // Calls with last argument 2 build a second image from the same sheet cell, as for 34 from
      // 33, 81 from 80 and 83 from 82.
      bi[34-0]=Lib_canvas.rotate_image_from_image(allb01,80,64,16,16,2);
      bi[35-0]=Lib_canvas.rotate_image_from_image(allb01,48,96,16,16,0);
      bi[36-0]=Lib_canvas.rotate_image_from_image(allb01,80,96,16,16,0);
      bi[37-0]=Lib_canvas.rotate_image_from_image(allb01,64,48,16,16,0);
      bi[38-0]=Lib_canvas.rotate_image_from_image(allb01,96,0,16,16,0);
      bi[39-0]=Lib_canvas.rotate_image_from_image(allb01,96,16,16,16,0);
      bi[40-0]=Lib_canvas.rotate_image_from_image(allb01,96,32,16,16,0);
      bi[41-0]=Lib_canvas.rotate_image_from_image(allb01,80,80,16,16,0);
      bi[42-0]=Lib_canvas.rotate_image_from_image(allb01,96,48,16,16,0);
      bi[43-0]=Lib_canvas.rotate_image_from_image(allb01,96,96,16,16,0);
      bi[44-0]=Lib_canvas.rotate_image_from_image(allb01,0,112,16,16,0);
      bi[45-0]=Lib_canvas.rotate_image_from_image(allb01,16,112,16,16,0);
      bi[46-0]=Lib_canvas.rotate_image_from_image(allb01,32,112,16,16,0);
      bi[47-0]=Lib_canvas.rotate_image_from_image(allb01,48,112,16,16,0);
      bi[48-0]=Lib_canvas.rotate_image_from_image(allb01,64,112,16,16,0);
      bi[50-0]=Lib_canvas.rotate_image_from_image(allb01,64,96,16,16,0);
      bi[51-0]=Lib_canvas.rotate_image_from_image(allb01,96,112,16,16,0);
      bi[52-0]=Lib_canvas.rotate_image_from_image(allb01,112,0,16,16,0);
      bi[53-0]=Lib_canvas.rotate_image_from_image(allb01,112,16,16,16,0);
      bi[54-0]=Lib_canvas.rotate_image_from_image(allb01,112,32,16,16,0);
      // Ids 55..59 come from the column at x 112, rows 48..112.
      for (int i3=1;i3<=5;i3++) {
      bi[54+i3-0]=Lib_canvas.rotate_image_from_image(allb01,112,32+i3*16,16,16,0);
      }
    //============
      bi[60-0]=Lib_canvas.rotate_image_from_image(allb01,0,0,16,16,0);
      bi[61-0]=Lib_canvas.rotate_image_from_image(allb01,0,128,16,16,0);
      bi[62-0]=Lib_canvas.rotate_image_from_image(allb01,16,128,16,16,0);
      bi[63-0]=Lib_canvas.rotate_image_from_image(allb01,32,128,16,16,0);
      bi[64-0]=Lib_canvas.rotate_image_from_image(allb01,16,96,16,16,0);
      bi[99-0]=Lib_canvas.rotate_image_from_image(allb01,96,64,16,16,0);
      bi[98-0]=Lib_canvas.rotate_image_from_image(allb01,96,80,16,16,0);
      // The growth stages updateplant steps through: 95..97 from row 0 of plant.png, and 91..94
      // from row 1.
      Image plant=Image.createImage("/plant.png");
      bi[49-0]=Lib_canvas.rotate_image_from_image(plant,48,0,16,16,0);
      for (int i3=0;i3<=2;i3++) {
      bi[95+i3-0]=Lib_canvas.rotate_image_from_image(plant,i3*16,0,16,16,0);
      }
      for (int i3=0;i3<=3;i3++) {
      bi[91+i3-0]=Lib_canvas.rotate_image_from_image(plant,i3*16,16,16,16,0);
      }
      //================
      Image alm01=Image.createImage("/armor.png");
      // Column 0 of the armor sheet gives ar1..ar4; columns 1..3 give 120..131 and column 4 gives
      // 159..162, the ids isarmor accepts.
      ar1=Lib_canvas.rotate_image_from_image(alm01,0*16,0,16,16,0); ar2=Lib_canvas.rotate_image_from_image(alm01,0*16,1*16,16,16,0);
      ar3=Lib_canvas.rotate_image_from_image(alm01,0*16,2*16,16,16,0); ar4=Lib_canvas.rotate_image_from_image(alm01,0*16,3*16,16,16,0);
      //================
      Image allm02=Image.createImage("/items.png");
      // The item sheet can be replaced from the file system in the same way as the terrain sheet.
      if (Lib_jsr75i.file_exists(root+"rescraft/items.png")==1) allm02=Lib_imloadjsr75.loadimage(root+"rescraft/items.png");
      bi[100-0]=Lib_canvas.rotate_image_from_image(allm02,0,0,16,16,0);
      bi[101-0]=Lib_canvas.rotate_image_from_image(allm02,16,0,16,16,0);
      bi[102-0]=Lib_canvas.rotate_image_from_image(allm02,32,0,16,16,0);
      bi[103-0]=Lib_canvas.rotate_image_from_image(allm02,48,0,16,16,0);
      bi[104-0]=Lib_canvas.rotate_image_from_image(allm02,0,16,16,16,0);
      bi[105-0]=Lib_canvas.rotate_image_from_image(allm02,16,16,16,16,0);
      bi[106-0]=Lib_canvas.rotate_image_from_image(allm02,32,16,16,16,0);
      bi[107-0]=Lib_canvas.rotate_image_from_image(allm02,48,16,16,16,0);
      bi[108-0]=Lib_canvas.rotate_image_from_image(allm02,0,32,16,16,0);
      bi[109-0]=Lib_canvas.rotate_image_from_image(allm02,16,32,16,16,0);
      bi[110-0]=Lib_canvas.rotate_image_from_image(allm02,32,32,16,16,0);
      bi[111-0]=Lib_canvas.rotate_image_from_image(allm02,48,32,16,16,0);
      bi[112-0]=Lib_canvas.rotate_image_from_image(allm02,0,48,16,16,0);
      bi[113-0]=Lib_canvas.rotate_image_from_image(allm02,16,48,16,16,0);
      bi[114-0]=Lib_canvas.rotate_image_from_image(allm02,32,48,16,16,0);
      bi[115-0]=Lib_canvas.rotate_image_from_image(allm02,48,48,16,16,0);
      bi[116-0]=Lib_canvas.rotate_image_from_image(allm02,0,64,16,16,0);
      bi[117-0]=Lib_canvas.rotate_image_from_image(allm02,16,64,16,16,0);
      bi[118-0]=Lib_canvas.rotate_image_from_image(allm02,32,64,16,16,0);
      bi[119-0]=Lib_canvas.rotate_image_from_image(allm02,48,64,16,16,0);
      //================
      //Элементы брони
      bi[120-0]=Lib_canvas.rotate_image_from_image(alm01,1*16,0*16,16,16,0);
      bi[121-0]=Lib_canvas.rotate_image_from_image(alm01,1*16,1*16,16,16,0);
      bi[122-0]=Lib_canvas.rotate_image_from_image(alm01,1*16,2*16,16,16,0);
      bi[123-0]=Lib_canvas.rotate_image_from_image(alm01,1*16,3*16,16,16,0);
      //
      bi[124-0]=Lib_canvas.rotate_image_from_image(alm01,2*16,0*16,16,16,0);
      bi[125-0]=Lib_canvas.rotate_image_from_image(alm01,2*16,1*16,16,16,0);
      bi[126-0]=Lib_canvas.rotate_image_from_image(alm01,2*16,2*16,16,16,0);
      bi[127-0]=Lib_canvas.rotate_image_from_image(alm01,2*16,3*16,16,16,0);
      //
      bi[128-0]=Lib_canvas.rotate_image_from_image(alm01,3*16,0*16,16,16,0);
      bi[129-0]=Lib_canvas.rotate_image_from_image(alm01,3*16,1*16,16,16,0);
      bi[130-0]=Lib_canvas.rotate_image_from_image(alm01,3*16,2*16,16,16,0);
      bi[131-0]=Lib_canvas.rotate_image_from_image(alm01,3*16,3*16,16,16,0);
      //================
      bi[132-0]=Lib_canvas.rotate_image_from_image(allm02,64,0,16,16,0);
      bi[133-0]=Lib_canvas.rotate_image_from_image(allm02,64,64,16,16,0);
      bi[134-0]=Lib_canvas.rotate_image_from_image(allm02,80,0,16,16,0);
      bi[135-0]=Lib_canvas.rotate_image_from_image(allm02,80,16,16,16,0);
      bi[136-0]=Lib_canvas.rotate_image_from_image(allm02,80,32,16,16,0);
      bi[137-0]=Lib_canvas.rotate_image_from_image(allm02,80,48,16,16,0);
      bi[138-0]=Lib_canvas.rotate_image_from_image(allm02,80,64,16,16,0);
      bi[139-0]=Lib_canvas.rotate_image_from_image(allm02,16,80,16,16,0);
      //
      bi[140-0]=Lib_canvas.rotate_image_from_image(allm02,0,80,16,16,0);
      bi[141-0]=Lib_canvas.rotate_image_from_image(allm02,32,80,16,16,0);
      bi[142-0]=Lib_canvas.rotate_image_from_image(allm02,48,80,16,16,0);
      bi[143-0]=Lib_canvas.rotate_image_from_image(allm02,64,80,16,16,0);
      bi[144-0]=Lib_canvas.rotate_image_from_image(allm02,80,80,16,16,0);
      //
      bi[145-0]=Lib_canvas.rotate_image_from_image(allm02,96,0,16,16,0);
      bi[146-0]=Lib_canvas.rotate_image_from_image(allm02,96,16,16,16,0);
      bi[147-0]=Lib_canvas.rotate_image_from_image(allm02,96,32,16,16,0);
      bi[148-0]=Lib_canvas.rotate_image_from_image(allm02,96,48,16,16,0);
      bi[149-0]=Lib_canvas.rotate_image_from_image(allm02,96,64,16,16,0);
      //
      bi[150-0]=Lib_canvas.rotate_image_from_image(allm02,96,80,16,16,0);
      bi[151-0]=Lib_canvas.rotate_image_from_image(allm02,0,96,16,16,0);
      bi[152-0]=Lib_canvas.rotate_image_from_image(allm02,16,96,16,16,0);
      bi[153-0]=Lib_canvas.rotate_image_from_image(allm02,32,96,16,16,0);
      bi[154-0]=Lib_canvas.rotate_image_from_image(allm02,48,96,16,16,0);
      //
      bi[155-0]=Lib_canvas.rotate_image_from_image(allm02,64,96,16,16,0);
      bi[156-0]=Lib_canvas.rotate_image_from_image(allm02,64,16,16,16,0);
      bi[157-0]=Lib_canvas.rotate_image_from_image(allm02,64,32,16,16,0);
      bi[158-0]=Lib_canvas.rotate_image_from_image(allm02,64,48,16,16,0);
      //Элементы брони
      bi[159-0]=Lib_canvas.rotate_image_from_image(alm01,0*16+64,0*16,16,16,0);
      bi[160-0]=Lib_canvas.rotate_image_from_image(alm01,0*16+64,1*16,16,16,0);
      bi[161-0]=Lib_canvas.rotate_image_from_image(alm01,0*16+64,2*16,16,16,0);
      bi[162-0]=Lib_canvas.rotate_image_from_image(alm01,0*16+64,3*16,16,16,0);
      //
      bi[163-0]=Lib_canvas.rotate_image_from_image(allm02,0,112,16,16,0);
      bi[164-0]=Lib_canvas.rotate_image_from_image(allm02,16,112,16,16,0);
      bi[165-0]=Lib_canvas.rotate_image_from_image(allm02,32,112,16,16,0);
      bi[166-0]=Lib_canvas.rotate_image_from_image(allm02,48,112,16,16,0);
      bi[167-0]=Lib_canvas.rotate_image_from_image(allm02,64,112,16,16,0);
      bi[168-0]=Lib_canvas.rotate_image_from_image(allm02,80,96,16,16,0);
      bi[169-0]=Lib_canvas.rotate_image_from_image(allm02,96,96,16,16,0);
      bi[170-0]=Lib_canvas.rotate_image_from_image(allm02,80,112,16,16,0);
      bi[171-0]=Lib_canvas.rotate_image_from_image(allm02,96,112,16,16,0);
      //================
      bi[65-0]=Lib_canvas.rotate_image_from_image(allb01,48,128,16,16,0);
      bi[87-0]=Lib_canvas.rotate_image_from_image(allb01,64,128,16,16,0);
      bi[66-0]=Lib_canvas.rotate_image_from_image(allb01,80,128,16,16,0);
      bi[86-0]=Lib_canvas.rotate_image_from_image(allb01,96,128,16,16,0);
      bi[67-0]=Lib_canvas.rotate_image_from_image(allb01,112,128,16,16,0);
      bi[85-0]=Lib_canvas.rotate_image_from_image(allb01,0,144,16,16,0);
      bi[68-0]=Lib_canvas.rotate_image_from_image(allb01,32,144,16,16,0);
      bi[84-0]=Lib_canvas.rotate_image_from_image(allb01,16,144,16,16,0);
      bi[69-0]=Lib_canvas.rotate_image_from_image(allb01,48,144,16,16,0);
      //================
      bi[70-0]=Lib_canvas.rotate_image_from_image(allb01,64,144,16,16,0);
      bi[71-0]=Lib_canvas.rotate_image_from_image(allb01,80,144,16,16,0);
      bi[72-0]=Lib_canvas.rotate_image_from_image(allb01,96,144,16,16,0);
      bi[73-0]=Lib_canvas.rotate_image_from_image(allb01,112,144,16,16,0);
      bi[74-0]=Lib_canvas.rotate_image_from_image(allb01,128,144,16,16,0);
      bi[172-0]=Lib_canvas.rotate_image_from_image(allm02,112,0,16,16,0);
      bi[173-0]=Lib_canvas.rotate_image_from_image(allm02,112,16,16,16,0);
      bi[74-0]=Lib_canvas.rotate_image_from_image(allb01,128,0,16,16,0);
      bi[75-0]=Lib_canvas.rotate_image_from_image(allb01,128,16,16,16,0);
      bi[76-0]=Lib_canvas.rotate_image_from_image(allb01,128,32,16,16,0);
      bi[77-0]=Lib_canvas.rotate_image_from_image(allb01,128,48,16,16,0);
      bi[78-0]=Lib_canvas.rotate_image_from_image(allb01,128,64,16,16,0);
      bi[79-0]=Lib_canvas.rotate_image_from_image(allb01,128,80,16,16,0);
      bi[80-0]=Lib_canvas.rotate_image_from_image(allb01,128,96,16,16,0);
      bi[81-0]=Lib_canvas.rotate_image_from_image(allb01,128,96,16,16,2);
      bi[82-0]=Lib_canvas.rotate_image_from_image(allb01,128,112,16,16,0);
      bi[83-0]=Lib_canvas.rotate_image_from_image(allb01,128,112,16,16,2);
      bi[174-0]=Lib_canvas.rotate_image_from_image(allm02,112,32,16,16,0);
      bi[175-0]=Lib_canvas.rotate_image_from_image(allm02,112,48,16,16,0);
      bi[176-0]=Lib_canvas.rotate_image_from_image(allm02,112,64,16,16,0);
      bi[177-0]=Lib_canvas.rotate_image_from_image(allm02,112,80,16,16,0);
      bi[178-0]=Lib_canvas.rotate_image_from_image(allm02,112,96,16,16,0);
      bi[179-0]=Lib_canvas.rotate_image_from_image(allm02,112,112,16,16,0);
      //
      bi[180-0]=Lib_canvas.rotate_image_from_image(allm02,32,128,16,16,0);
      bi[181-0]=Lib_canvas.rotate_image_from_image(allm02,48,128,16,16,0);
      //
      bi[182-0]=Lib_canvas.rotate_image_from_image(allm02,64,128,16,16,0);
      bi[183-0]=Lib_canvas.rotate_image_from_image(allm02,80,128,16,16,0);
      bi[184-0]=Lib_canvas.rotate_image_from_image(allm02,96,128,16,16,0);
      bi[185-0]=Lib_canvas.rotate_image_from_image(allm02,112,128,16,16,0);
      bi[186-0]=Lib_canvas.rotate_image_from_image(allm02,0,128,16,16,0);
      bi[187-0]=Lib_canvas.rotate_image_from_image(allm02,16,128,16,16,0);
      bi[188-0]=Lib_canvas.rotate_image_from_image(allm02,0,144,16,16,0);
      bi[88-0]=Lib_canvas.rotate_image_from_image(allb01,32,96,16,16,0);
      bi[89-0]=Lib_canvas.rotate_image_from_image(allb01,128,128,16,16,0);
      bi[189-0]=Lib_canvas.rotate_image_from_image(allm02,16,144,16,16,0);
      //
      bi[190-0]=Lib_canvas.rotate_image_from_image(allm02,32,144,16,16,0);
      bi[191-0]=Lib_canvas.rotate_image_from_image(allm02,48,144,16,16,0);
      // Ids 192..195 come from row 144 of the item sheet, the last range istool accepts.
      for (int i3=0;i3<=3;i3++) 
           bi[192+i3-0]=Lib_canvas.rotate_image_from_image(allm02,64+i3*16,144,16,16,0);
      bi[196-0]=Lib_canvas.rotate_image_from_image(allb01,128,144,16,16,0);
      //================
        Image light=Image.createImage("/light.png");
        // litex holds four 32×32 squares for drawlitex and ssao four 16×16 edges for drawmap's
        // edge pass; the light variable is reused for both sheets.
        for (int u7=0;u7<=3;u7++)
        litex[u7+1-1]=Lib_canvas.rotate_image_from_image(light,u7*32,0,32,32,0);
        light=Image.createImage("/ssao.png");
        for (int u7=0;u7<=3;u7++)
        ssao[u7+1-1]=Lib_canvas.rotate_image_from_image(light,u7*16,0,16,16,0);
        //================
        rain=Image.createImage("/rain.png");
        rain2=Lib_canvas.rotate_image_from_image(rain,0,0,16,16,0);
        rain11=Image.createImage("/rain11.png");
        rain12=Image.createImage("/rain12.png");
        snow=Image.createImage("/snow.png");
        //================
        gui_1=Image.createImage("/gui_1.png");
        gui_2=Image.createImage("/gui_2.png");
        gui_3=Image.createImage("/gui_3.png");
        gui_4=Image.createImage("/gui_233.png");
        ashadow=Image.createImage("/ashadow.png");
        light_1=Image.createImage("/light_2.png");
        // light_2 and f2 are built from light_1 and f1 with last argument 2, as the block pairs
        // above are.
        light_2=Lib_canvas.rotate_image_from_image(light_1,0,0,40,40,2);
        f1=Image.createImage("/fir.png");
        f2=Lib_canvas.rotate_image_from_image(f1,0,0,16,16,2);
        for (int i2=1;i2<=3;i2++) dm[i2-1]=Image.createImage("/dm"+i2+".png");
        
        //============
        swx=(128)/2;
        // swx and swy are set to 64 and 83.
        swy=(128)-(45);
}

//------------------------------------------------------------------------------------

public static void drawloading() throws Exception {
    // The box is the text size plus 4 pixels and centred; repaint and serviceRepaints below push
    // it to the screen before load goes on.
    int maxlenx=(M.G.getFont().stringWidth("loading...")+4);
    int maxleny=(M.G.getFont().getHeight()+4);
    int cx=(M.I.getWidth()-maxlenx)/2;
    int cy=(M.I.getHeight()-maxleny)/2;
    M.G.setColor(0,0,0);
    M.G.fillRect(0,0,M.I.getWidth(),M.I.getHeight());
    M.G.setColor(255,255,255);
    M.G.drawRect(cx,cy,maxlenx,maxleny);
    M.G.drawString("loading...",cx+2,cy+2,Graphics.TOP|Graphics.LEFT);
    M.T.repaint();
    M.T.serviceRepaints();
}

}
