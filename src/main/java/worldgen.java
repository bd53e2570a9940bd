/*
 * Builds, clears, saves and loads a 128 by 128 tile world held in the static arrays of map:
 * map.map keeps a block id per cell, while map.mapc and map.mapl keep per-cell flags stored as 0
 * or -1. generate picks a biome and runs either genmap1 (a flat line) or genmap2 (a shaped height
 * line plus added blocks). genmap1 always ends in genresurces, and genmap2 does so when
 * map.now_world is 0; clearresurces turns the same ore ids back into block 3. wginit sets
 * map.root, which getmapname, savemap2 and loadmap2 build their paths from, and the last two
 * exchange byte records ended by tag 100. Conditions yield -1 for true so they combine with the
 * flags through & and |.
 */
import javax.microedition.lcdui.Canvas;

public class worldgen
{
  public static int fend = (0);
  public static int debugt = (0);
  public static int change_folder = (0);
  /**
   * Filled by gensid with a string of 20 digits.
   */
  public static String sid = (new String());
  public static int nx = (0);
  public static int w = (0);
  /**
   * Set to -1 once loadmap2 has read its tagged records.
   */
  public static int load2 = (0);
 /**
  * Runs one choice from a five-label menu, with the branches comparing i to 1..5 in label order.
  * Option 2 clears resources before placing them again, so old ore is not kept beside the new.
  * Option 5 flips map.qa between 0 and -1, because xor with -1 inverts every bit.
  */
 public static void debuga() throws Exception
 {
      int i=(0);
      i=tmenu.menu5("DEBUG","Clear map","Res.regeneration","Start rain","В край","Сменить качество");
       if (i==1) fullclearmap();
       if (i==2) {clearresurces();genresurces();}
       if (i==3) {map.brain=-1;map.b_2=-1;}
       if (i==4) endgenerate();
       if (i==5) map.qa^=-1;
       // Reset after every choice, including when no branch matched.
       debugt=(0);
 }
 /**
  * Appends w (20) digits to a. Each digit is M.RNG.nextInt() masked with Integer.MAX_VALUE and
  * taken mod 10; the mask keeps the value non-negative, so the remainder is always 0..9. nx is set
  * to 1 once sid is filled.
  */
 public static void gensid() throws Exception
 {
        int i=0;
        w=(20);
        String a=(new String(""));
        i=(1);
        while(w>=i){
        String temp4= (new String(a + ""));
        a=new String((temp4 + (((M.RNG.nextInt() & Integer.MAX_VALUE) % 10))));
        i=(i+1);
        }
        sid=new String(a);
        nx=(1);
 }
 /**
  * Returns 0..9. Callers compare it with thresholds: > 5 holds for 6..9 (four cases in ten), and
  * >= 5 holds for five in ten.
  */
 public static int getrandom() throws Exception
 {
         int s=0;
         int[] r=new int[1];
         s=(0);
         r[1 -1] = 0;
         r[1 -1] = (((M.RNG.nextInt() & Integer.MAX_VALUE) % 10));
         s=r[1 -1];
         return (s);
 }

 /**
  * For columns 1 to 10, writes block 4 downward from row x while cells are non-solid. It stops at
  * the first solid cell or after row 128. The pass is tried twice, each time when getrandom
  * exceeds 5; the second pass meets the same non-solid cells and rewrites the same span.
  */
 public static void genwater(int x) throws Exception
 {
    int cx=0;
     int cy=0;
     cx=(0);
     cy=(0);
          if( (((( worldgen.getrandom()) > 5)?(-1):0)) != 0){
          cx=(1);
          while(10>=cx){
       cy=x;
       // The && short-circuits, so mapc is not read once cy passes 128.
       while((128 >=cy) && (map.mapc[cx -1][cy -1] == 0)){
          map.map[cx -1][cy -1] = 4;
          map.mapc[cx -1][cy -1] = 0;
cy=(cy+1);}
       cx=(cx+1);
          }
          }

          if( (((( worldgen.getrandom()) > (5))?(-1):0)) != 0){
         cx=(1);
         while(10>=cx){
       cy=(x);
       while((128 >=cy) && (map.mapc[cx -1][cy -1] == 0)){
          map.map[cx -1][cy -1] = 4;
          map.mapc[cx -1][cy -1] = 0;
cy=(cy+1);}
       cx=(cx+1);
         }
         }
 }
 public static void ocean(int a) throws Exception
 {
     int x=0;
     int y=0;
     y=(0);
     x=(0);
 }
       /**
        * Sets the ground line at 68 (128-60) in every column. It then may add trees or a column of
        * block 53, depending on biome and world, and finally places resources.
        */
       public static void genmap1() throws Exception{int i=0; int x=0;int y=0;
      i=(0);
      x=(0);
      y=(0);
          x=(1);
          while(128 >=x){
          map.setline(x,128-60);
x=(x+1);}
       // Both tests yield -1 or 0, so & is nonzero only when the biome is nonzero and the world is
       // 0. Of the calls shown, generate enters here with biome 0 and endgenerate with biome 33.
       if( ((((map.now_biome != 0)?(-1):0)) & (((map.now_world == 0)?(-1):0))) != 0){
         x=(1);
         while(10>=x){
       // Ten rounds each make one settree and one settree2 call at an x of 5..122 ((value mod
       // 118)+5) and a y of 87 (128-41).
       map.settree((((M.RNG.nextInt() & Integer.MAX_VALUE) % (128-10))+5),128-41);
       map.settree2((((M.RNG.nextInt() & Integer.MAX_VALUE) % (128-10))+5),128-41);
x=(x+1);}
       }

          // A value mod 100 above 80 covers 81..99, which is 19 cases in 100. The column of block
          // 53 starts at a row from 20 to 39 and runs down to row 67 (128-61).
          if( (((map.now_world == 1)?(-1):0)) != 0 && (((((M.RNG.nextInt() & Integer.MAX_VALUE) % 100) > 80)?(-1):0)) != 0){
         x=(((M.RNG.nextInt() & Integer.MAX_VALUE) % 128)+1);
         y=(20+((M.RNG.nextInt() & Integer.MAX_VALUE) % 20));
         while((128-61)>=y){
       map.setmap(x,y,53,0);
y=(y+1);}
       }

     worldgen.genresurces();
 }
 /**
  * Calls map.setres for the ids 10, 11, 21, 16, 60, 89 and 22. Ids 21 and 16 are placed only
  * outside biome 0, and 60 and 89 get a third argument of 15 there and 60 in biome 0. A scan of
  * every cell then places decorations on surfaces. clearresurces reverts these seven ids and the
  * decoration ids, so the two are called as a pair to reseed.
  */
 public static void genresurces() throws Exception
 {
     int x=0;int y=0;
       x=(0);
       y=(0);
       map.setres(10,20,128-40,128-1);
       map.setres(11,10,40,128-1);
   if( ((( map.now_biome != 0)?(-1):0)) != 0){
    map.setres(21,3,128-10,128-1);
   }

   if( ((( map.now_biome != 0)?(-1):0)) != 0){
    map.setres(16,4,128-20,128-5);
   }

   if( ((( map.now_biome != 0)?(-1):0)) != 0){
    map.setres(60,40,15,128-1);
   }else {
    map.setres(60,40,60,128-1);
   }

   if( ((( map.now_biome != 0)?(-1):0)) != 0){
    map.setres(89,20,15,128-1);
   }else {
    map.setres(89,20,60,128-1);
   }

       map.setres(22,6,128-10,128-1);

          x=(1);
          while(128 >=x){
         // y starts at 2 so that the cell above, at index y-2, stays inside the array.
         y=(2);
       while(128 >=y){
    // True when the cell holds block 2, is solid, and the cell above is not. This relies on mapc
    // being exactly 0 or -1, since ~0 is -1 and ~-1 is 0. Values 951..999 of 0..999 pass, which is
    // 49 chances in 1000.
    if( ((((map.map[x -1][y -1] == 2)?(-1):0)) & map.mapc[x -1][y -1] & ~map.mapc[x -1][y -1-1]) != 0){
          if( (((((M.RNG.nextInt() & Integer.MAX_VALUE) % 1000) > 950)?(-1):0)) != 0){
          map.map[x -1][y -1-1] = 47;
          map.mapc[x -1][y -1-1] = -1;
          }
    }

    // Reads the cell above again after the step before it. Where block 47 was just placed and made
    // solid, block 31 cannot go on the same spot.
    if( ((((map.map[x -1][y -1] == 2)?(-1):0)) & map.mapc[x -1][y -1] & ~map.mapc[x -1][y -1-1]) != 0){
          if( (((((M.RNG.nextInt() & Integer.MAX_VALUE) % 1000) > 950)?(-1):0)) != 0){
          map.map[x -1][y -1-1] = 31;
          map.mapc[x -1][y -1-1] = -1;
          }
    }

    // Applies only in biome 66, for rows 2..63. Block 79 goes under a block 61 when the cell below
    // holds 0, with 99 chances in 1000 (901..999). y+1 is at most 64, so it stays inside the
    // array.
    if( (((map.now_biome == 66)?(-1):0)) != 0){
          if( (((y < (128/2))?(-1):0)) != 0){
          if( ((((map.map[x -1][y -1] == 61)?(-1):0)) & (((map.map[x -1][y+1 -1] == 0)?(-1):0))) != 0){
          if( (((((M.RNG.nextInt() & Integer.MAX_VALUE) % 1000) > 900)?(-1):0)) != 0){
          map.map[x -1][y+1 -1] = 79;
          map.mapc[x -1][y+1 -1] = -1;
          }
          }
          }
    }

    // Outside biome 0, a solid block 6 whose upper cell is non-solid gets block 64 in that cell,
    // again with 99 chances in 1000.
    if( (((map.now_biome != 0)?(-1):0)) != 0){
          if( ((((map.map[x -1][y -1] == 6)?(-1):0)) & map.mapc[x -1][y -1] & ~map.mapc[x -1][y -1-1]) != 0){
          if( (((((M.RNG.nextInt() & Integer.MAX_VALUE) % 1000) > 900)?(-1):0)) != 0){
          map.map[x -1][y -1-1] = 64;
          map.mapc[x -1][y -1-1] = -1;
          }
          }
    }
y=(y+1);}
x=(x+1);
          }
 }
       /**
        * Turns each of the seven ids placed by setres back into block 3 and leaves mapc alone.
        * Decorations 47, 31 and 64, and 79 in biome 66, become block 0 and non-solid. Cells
        * holding 0 or less are skipped by the outer test.
        */
       public static void clearresurces() throws Exception{
         int x=0;
       int y =0;
       x=(1);
       y=(1);
          x=(1);
          while(128 >=x){
         y=(1);
       while(128 >=y){
          if( (((map.map[x -1][y -1] > 0)?(-1):0)) != 0){
    if( (((map.map[x -1][y -1] == 10)?(-1):0)) != 0){
          map.map[x -1][y -1] = 3;
    }
    if( (((map.map[x -1][y -1] == 11)?(-1):0)) != 0){
          map.map[x -1][y -1] = 3;
    }
    if( (((map.map[x -1][y -1] == 21)?(-1):0)) != 0){
          map.map[x -1][y -1] = 3;
    }
    if( (((map.map[x -1][y -1] == 16)?(-1):0)) != 0){
          map.map[x -1][y -1] = 3;
    }
    if( (((map.map[x -1][y -1] == 60)?(-1):0)) != 0){
          map.map[x -1][y -1] = 3;
    }
    if( (((map.map[x -1][y -1] == 22)?(-1):0)) != 0){
          map.map[x -1][y -1] = 3;
    }
    if( (((map.map[x -1][y -1] == 89)?(-1):0)) != 0){
          map.map[x -1][y -1] = 3;
    }
    if( (((map.map[x -1][y -1] == 47)?(-1):0)) != 0){
            map.map[x -1][y -1] = 0;
         map.mapc[x -1][y -1] = 0;
    }
      if( (((map.map[x -1][y -1] == 31)?(-1):0)) != 0){
            map.map[x -1][y -1] = 0;
         map.mapc[x -1][y -1] = 0;
      }
      if( (((map.map[x -1][y -1] == 64)?(-1):0)) != 0){
            map.map[x -1][y -1] = 0;
         map.mapc[x -1][y -1] = 0;
      }
    if( (((map.now_biome == 66)?(-1):0)) != 0){
          if( (((map.map[x -1][y -1] == 79)?(-1):0)) != 0){
          map.map[x -1][y -1] = 0;
       map.mapc[x -1][y -1] = 0;
          }
    }
          }
y=(y+1);
       }
x=(x+1);
          }
 }
 /**
  * Zeroes x, y and r of the 42 pers.item entries, x and y of the four _arm slots, pers._xp and
  * map.gamemode.
  */
 public static void clearitems2() throws Exception
 {
    int i=0;
    i=(0);
     i=(1);
     while(42>=i){
     {
       pers.item[i-1].x = 0;pers.item[i-1].y = 0;pers.item[i-1].r = 0;
     }
i=(i+1);
     }
           pers._arm1.x = 0;
          pers._arm1.y = 0;
          pers._arm2.x = 0;
          pers._arm2.y = 0;
          pers._arm3.x = 0;
          pers._arm3.y = 0;
          pers._arm4.x = 0;
          pers._arm4.y = 0;
          pers._xp = 0;
          map.gamemode = 0;
 }
       /**
        * Passes 0..5 to map.setbiome, then branches on map.now_biome as that call leaves it. A
        * value of 0 builds the flat map with genmap1, and any other value runs genmap2.
        */
       public static void generate() throws Exception{
          map.setbiome(((M.RNG.nextInt() & Integer.MAX_VALUE) % 6));
          if( ((( map.now_biome == 0)?(-1):0)) != 0){

          {genmap1();
          }
}

          else {
          {genmap2();
          }
          }

       }
       /**
        * Fills a height array h with one entry per column: base values from getrandom, jitter, an
        * optional spike, an offset of 40, smoothing and clamping. map.setline then gets each
        * column's height. Afterwards come setspace calls, block patches, trees, block 29 on blocks
        * 1 and 2, then either resources or a top layer depending on map.now_world, and houses in
        * biome 1.
        */
       public static void genmap2() throws Exception{
       int rt=0;
       int[] h=new int[128];
       int dx=0;
       int dy=0;
       int alx=0;
       int aly=0;
       int b=0;
       int i=0;
        i=(0);
        dy=(128-10);
        dx=(1);
        alx=(0);
        aly=(0);
        b=(0);
       i=(1);
     while(128 >=i){
       // The base height is 10..19, plus 10 when a second getrandom value is at least 5, giving
       // 10..29.
       rt=(worldgen.getrandom()+10);
       if( (((( worldgen.getrandom()) >= (5))?(-1):0)) != 0){
          rt=(rt+10);
       }
       h[i -1] = rt;
i=(i+1);
       }

       i=(1);
     while(128 >=i){
       // Every getrandom call here is a fresh value. When the first is at least 5 and the second
       // at least 3, 0..9 is added. Otherwise a further value of at least 5 leads to subtracting
       // 0..9, so the entry can also stay unchanged.
       if( ((((worldgen.getrandom() >= 5)?(-1):0)) & (((worldgen.getrandom() >= 3)?(-1):0))) != 0){
          h[i -1] = h[i -1]+ worldgen.getrandom();
       }
          else if( (((worldgen.getrandom() >= 5)?(-1):0)) != 0){
          h[i -1] = h[i -1]- worldgen.getrandom();
          }
i=(i+1);
       }

       if( ((((map.now_biome == 1)?(-1):0)) | (((map.now_biome == 2)?(-1):0))) != 0 && (((((M.RNG.nextInt() & Integer.MAX_VALUE) % 20) < 7)?(-1):0)) != 0){
          // In biomes 1 and 2, with 7 chances in 20, one of columns 1, 11, ..., 91 (index
          // getrandom*10) is set to dy, 118. The +40 below raises it to 158. If column 1 is
          // chosen, smoothing never changes it, so the clamp later cuts it back to 118.
          h[worldgen.getrandom()*10+1 -1] = dy;
       }

       i=(1);
     while(128 >=i){
          h[i -1] = h[i -1]+40;
i=(i+1);
       }

      // smooth the height line, more passes in flatter biomes
      if( ((((map.now_biome == 1)?(-1):0)) | (((map.now_biome == 2)?(-1):0)) | (((map.now_biome == 5)?(-1):0))) != 0){
        i=(1);
       while(8>=i){
        dx=(1);
       while(128 >=dx){
            if( (((dx > (1))?(-1):0)) != 0){
          // Works left to right on values already averaged in this pass, so each pass carries a
          // change rightwards. For example, h = 40, 60 becomes 40, 50 after one pass and 40, 45
          // after two. Column 1 has no left neighbour and keeps its value.
          h[dx -1] = (h[dx -1]+h[dx -1-1])/2;
            }
dx=(dx+1);}
i=(i+1);}
          }
          else {
        i=(1);
       while(4>=i){
        dx=(1);
       while(128 >=dx){
            if( (((dx > (1))?(-1):0)) != 0){
          h[dx -1] = (h[dx -1]+h[dx -1-1])/2;
            }
dx=(dx+1);}
i=(i+1);}
          }

       i=(1);
     while(128>=i){
          // Values below 20 become 20, and values above 123 (128-5) become 118 rather than 123,
          // while 119..123 are kept as they are.
          if( (((h[i -1] < (20))?(-1):0)) != 0){
          h[i -1] = 20;
          }
          if( (((h[i -1] > (128-5))?(-1):0)) != 0){
          h[i -1] = (128-10);
          }
i=(i+1);
       }

       dx=(1);
     while(128 >=dx){
          // setline receives the final height for each column, whereas genmap1 passes the constant
          // 68.
          map.setline(dx,h[dx -1]);
dx=(dx+1);
       }

       // Makes sixteen setspace calls (128/8) outside biomes 33 and 2. Both position arguments are
       // 12*r+4 (4, 16, ..., 112), and the last is r/6+2, which is 2 for r of 0..5 and 3 for r of
       // 6..9.
       if( ((((map.now_biome != 33)?(-1):0)) & (((map.now_biome != 2)?(-1):0))) != 0){
        i=(1);
       while((128/8)>=i){
          map.setspace(12*worldgen.getrandom()+4,12*worldgen.getrandom()+4,(worldgen.getrandom()/6)+2);
i=(i+1);
       }
       }

     if( ((0) & (((map.now_biome != 33)?(-1):0)) & (((map.now_biome != 66)?(-1):0)) & (((map.now_biome != 2)?(-1):0))) != 0){
          dx=(128/2);
       i=(5);
     while(128-5 >=i){
          if( (((h[dx -1] < h[i -1])?(-1):0)) != 0){
          dx=(i);
          }
i=(i+1);
       }
       dy=((128-h[dx -1])-1);
       map.map[dx -1][dy -1] = 4;
       map.mapc[dx -1][dy -1] = 0;
        i=(dx);
       while((dx-128/2) <=i){
            if( (((i > (1))?(-1):0)) != 0){
      if( map.mapc[i -1][dy -1] != 0) break;
          map.map[i -1][dy -1] = 4;
       map.mapc[i -1][dy -1] = 0;
            }
i=(i-1);}
        i=(dx);
       while((dx+128/2) >=i){
            if( (((i < (128))?(-1):0)) != 0){
      if( map.mapc[i -1][dy -1] != 0) break;
          map.map[i -1][dy -1] = 4;
       map.mapc[i -1][dy -1] = 0;
            }
i=(i+1);}
       }

       // patches of block 13 with a row of block 3 above them
       i=(1);
       // The bound is recomputed on every check with a new value from 3 to 10, so the loop ends at
       // the first i above that value: at least 3 rounds and at most 10. alx is 1..120 and aly is
       // 91..120, so alx+8 never passes 128.
       while((((M.RNG.nextInt() & Integer.MAX_VALUE) % 8)+3)>=i){
          alx=(((M.RNG.nextInt() & Integer.MAX_VALUE) % 120)+1);
          aly=(120-((M.RNG.nextInt() & Integer.MAX_VALUE) % 30));
          dx=(alx);
          while((alx+8)>=dx){
          // Row aly-1 gets block 3 across nine columns, alx..alx+8, one cell wider on each side
          // than the seven cells of block 13 written in row aly.
          map.map[dx -1][aly -1-1] = 3;
          map.mapc[dx -1][aly -1-1] = 0;
dx=(dx+1);}
          dx=(alx+1);
          while((alx+7)>=dx){
          map.map[dx -1][aly -1] = 13;
          map.mapc[dx -1][aly -1] = 0;
dx=(dx+1);}
i=(i+1);}

       // Places 32 trees (128/4) in biomes 3, 4 and 6, at columns 5..122. Each goes one row above
       // gettargetblock(dx, h-1). settree is used when getrandom exceeds 5 (4 in 10), and settree2
       // otherwise.
       if( ((((map.now_biome == 3)?(-1):0)) | (((map.now_biome == 4)?(-1):0)) | (((map.now_biome == 6)?(-1):0))) != 0){
          i=(1);
          while((128/4)>=i){
          dx=(((M.RNG.nextInt() & Integer.MAX_VALUE) % (128-10))+5);
          if( (((worldgen.getrandom() > 5)?(-1):0)) != 0){
          map.settree(dx,map.gettargetblock(dx,h[dx -1]-1)-1);
          }
          else {
          map.settree2(dx,map.gettargetblock(dx,h[dx -1]-1)-1);
          }
i=(i+1);}
       }

       dx=(1);
       while(128 >=dx){
          // dy is one above the result of gettargetblock(dx, 1). Block 29 is written there when
          // the block below is 1 or 2 and cell dy is not solid, and mapc is left unchanged.
          dy=(map.gettargetblock(dx,1)-1);
          if( (((((map.map[dx -1][dy+1 -1] == 2)?(-1):0)) | (((map.map[dx -1][dy+1 -1] == 1)?(-1):0))) & ~map.mapc[dx -1][dy -1]) != 0){
          map.map[dx -1][dy -1] = 29;
          }
dx=(dx+1);}

       if( (((map.now_world == 0)?(-1):0)) != 0){
          worldgen.genresurces();
       }

       // In world 1 the top row becomes solid block 14. The rows below it take map.biome[0] and
       // are made solid, down to a bound redrawn on each check from 4..8, so rows 2..4 are always
       // covered.
       if( (((map.now_world == 1)?(-1):0)) != 0){
          dx=(1);
          while(128 >=dx){
          map.mapc[dx -1][1 -1] = -1;
          map.map[dx -1][1 -1] = 14;
          dy=(2);
          while((4+((M.RNG.nextInt() & Integer.MAX_VALUE) % 5))>=dy){
          map.mapc[dx -1][dy -1] = -1;
          map.map[dx -1][dy -1] = map.biome[1 -1];
dy=(dy+1);}
dx=(dx+1);}
       }

       // small houses: floor, walls and windows
       if( ((((map.now_world == 0)?(-1):0)) & (((map.now_biome == 1)?(-1):0))) != 0){
          // The bound is redrawn on each check from 2..4, so at least one house is built. alx is
          // 10..107, and aly, from gettargetblock(alx, 1), is the floor row.
          i=(2);
          while((((M.RNG.nextInt() & Integer.MAX_VALUE) % 3)+2)>=i){
          alx=(((M.RNG.nextInt() & Integer.MAX_VALUE) % (128-30))+10);
          aly=(map.gettargetblock(alx,1));
          // Values 6..9 (4 in 10) give a house seven columns wide, otherwise five. In each column
          // the floor row gets solid block 15, and the three rows above get block 9, solid only in
          // the top row. Solid block 7 then replaces the upper three cells of both end columns.
          // Non-solid block 12 is placed in the middle row at alx+2, and also at alx+4 in the wide
          // house.
          if( (((((M.RNG.nextInt() & Integer.MAX_VALUE) % 10) > 5)?(-1):0)) != 0){
          dx=(alx);
          while((alx+6)>=dx){
          map.map[dx -1][aly -1] = 15;
          map.mapc[dx -1][aly -1] = -1;
          map.map[dx -1][aly -1-1] = 9;
          map.mapc[dx -1][aly -1-1] = 0;
          map.map[dx -1][aly -2-1] = 9;
          map.mapc[dx -1][aly -2-1] = 0;
          map.map[dx -1][aly -3-1] = 9;
          map.mapc[dx -1][aly -3-1] = -1;
dx=(dx+1);}
          map.map[alx -1][aly -1-1] = 7;
          map.mapc[alx -1][aly -1-1] = -1;
          map.map[alx -1][aly -2-1] = 7;
          map.mapc[alx -1][aly -2-1] = -1;
          map.map[alx -1][aly -3-1] = 7;
          map.mapc[alx -1][aly -3-1] = -1;
          map.map[alx+6 -1][aly -1-1] = 7;
          map.mapc[alx+6 -1][aly -1-1] = -1;
          map.map[alx+6 -1][aly -2-1] = 7;
          map.mapc[alx+6 -1][aly -2-1] = -1;
          map.map[alx+6 -1][aly -3-1] = 7;
          map.mapc[alx+6 -1][aly -3-1] = -1;
          map.map[alx+2 -1][aly -2-1] = 12;
          map.mapc[alx+2 -1][aly -2-1] = 0;
          map.map[alx+4 -1][aly -2-1] = 12;
          map.mapc[alx+4 -1][aly -2-1] = 0;
          }
          else {
          dx=(alx);
          while((alx+4)>=dx){
          map.map[dx -1][aly -1] = 15;
          map.mapc[dx -1][aly -1] = -1;
          map.map[dx -1][aly -1-1] = 9;
          map.mapc[dx -1][aly -1-1] = 0;
          map.map[dx -1][aly -2-1] = 9;
          map.mapc[dx -1][aly -2-1] = 0;
          map.map[dx -1][aly -3-1] = 9;
          map.mapc[dx -1][aly -3-1] = -1;
dx=(dx+1);}
          map.map[alx -1][aly -1-1] = 7;
          map.mapc[alx -1][aly -1-1] = -1;
          map.map[alx -1][aly -2-1] = 7;
          map.mapc[alx -1][aly -2-1] = -1;
          map.map[alx -1][aly -3-1] = 7;
          map.mapc[alx -1][aly -3-1] = -1;
          map.map[alx+4 -1][aly -1-1] = 7;
          map.mapc[alx+4 -1][aly -1-1] = -1;
          map.map[alx+4 -1][aly -2-1] = 7;
          map.mapc[alx+4 -1][aly -2-1] = -1;
          map.map[alx+4 -1][aly -3-1] = 7;
          map.mapc[alx+4 -1][aly -3-1] = -1;
          map.map[alx+2 -1][aly -2-1] = 12;
          map.mapc[alx+2 -1][aly -2-1] = 0;
          }
i=(i+1);}
       }
       }
       /**
        * Sets biome 66 and the three map.biome entries to 61, 13 and 61 before genmap2 reads
        * map.biome[0]. genresurces is then called directly, and its biome-66 branch adds block 79
        * under block 61.
        */
       public static void hellgenerate() throws Exception{
       map.now_biome = 66;
       map.biome[1 -1] = 61;
       map.biome[2 -1] = 13;
       map.biome[3 -1] = 61;
       worldgen.genmap2();
       worldgen.genresurces();
 }
       /**
        * Sets biome 33 and the entries 63, 53 and 63, then uses the flat genmap1. Because 33 is
        * nonzero, genmap1 may add trees and genresurces takes its non-zero-biome branches.
        */
       public static void endgenerate() throws Exception{

       map.now_biome = 33;
       map.biome[1 -1] = 63;
       map.biome[2 -1] = 53;
       map.biome[3 -1] = 63;
       worldgen.genmap1();

 }



       /**
        * Draws one pixel per cell, offset by 20 across and 30 down. Block 0 is white and every
        * other id dark grey. The first array index is the horizontal axis.
        */
       public static void drawhm() throws Exception{
       int x=0;
       int y=0;
       x=(0);
       y=(0);
          x=(1);
          while(128 >=x){
         y=(1);
       while(128 >=y){
    if( (((map.map[x -1][y -1] == 0)?(-1):0)) != 0){
          M.G.setColor(255,255,255);
          }
          else {
          M.G.setColor(50,50,50);
          }
M.G.fillRect(x+20,y+30,1,1);
y=(y+1);}
x=(x+1);}
       }
 /**
  * Splits a on '|' and returns one entry. With more than one entry, a menu is shown and its result
  * minus one indexes the list; with one entry, index 0 is used, so "x" returns x with no menu.
  * tmenu.sh is saved and restored around this. The three map.gc colour values are held at 250 only
  * while the menu runs.
  */
 public static String getcatalog(String a) throws Exception
 {
         int r=0;
         int v=0;
         int mcd=0;
         int csh=0;
         int sds=0;
         int sdse=0;
         String rsew=new String();
         String anx2=new String();
         r=(0);
         v=(0);
         mcd=(0);
         csh=(20);
         sds=(0);
         sdse=(0);
         rsew=new String(a);
         anx2=new String();
          Lib_parse.clear();
          Lib_parse.line(rsew, (String.valueOf('|')));
          r=(0);
          r=(( Lib_parse.len()));
             csh=(tmenu.sh);
        if( ((( r>(1))?(-1):0)) != 0){

          {
        tmenu.ms=(3);
       mcd=(map.gc_r);
       sds=(map.gc_g);
       sdse=(map.gc_b);
       map.gc_r=(250);
       map.gc_g=(250);
       map.gc_b=(250);
       v=(( tmenu.menun("Select a Folder",  (a)))-1);
       map.gc_r=(mcd);
       map.gc_g=(sds);
       map.gc_b=(sdse);
          }
}

          else {
          v=(0);
          }

       anx2=( Lib_parse.get(v));
   System.out.println("Sel catalog: \""+ anx2+"\" ("+v+((char)41));
       rsew=new String( Lib_parse.get(v));
        Lib_parse.clear();
      tmenu.sh=(csh);
       return (rsew);
 }
 /**
  * Lets the user choose one of the roots from Lib_jsr75i.get_roots and stores it in map.root with
  * a leading '/'. It then creates rescraft/ and rescraft/maps/ when file_exists does not return 1
  * for them, parent first because the maps folder lies inside it. The later map paths are built on
  * map.root, so it must be set here before they are used.
  */
 public static void wginit() throws Exception
 {
         int i=0;
         String an=new String();
         i=(1);
         an=worldgen.getcatalog( Lib_jsr75i.get_roots());
           map.root=(new String("/"+an));
       if( ((((( Lib_jsr75i.file_exists(map.root+"rescraft/")==1)?(-1):0)))==(0))) {
     Lib_jsr75i.create_folder(map.root+"rescraft/");
     }
       if( (((( Lib_jsr75i.file_exists(map.root+"rescraft/maps/")==1)?(-1):0)))==(0)) {
     Lib_jsr75i.create_folder(map.root+"rescraft/maps/");
     }
 }
       /**
        * Both return their argument unchanged; loadmap reads every value through getval, and
        * savemap writes every value through setval.
        */
       public static int getval(int a) throws Exception{
       return (a);
       }
       public static int setval(int a) throws Exception{
       return (a);
       }
       /**
        * mode is used as a -1/0 flag: -1 lists saved maps to load, and 0 adds a row for a new
        * world. Entries come from the listing of rescraft/maps/ split on '|'. The loop redraws
        * every 50 ms until FIRE or tmenu.seclicked().
        */
       public static String getmapname(int mode) throws Exception{
        int anx=0;
       int i=0;
      int xy=0;
      int bt=0;
       String a=new String();
          String temp=new String();
          String anx2=new String();
          String fss=new String();
       anx=0;
       xy=20;
      a=new String( Lib_jsr75i.get_dirs(map.root+"rescraft/maps/"));

       temp=new String(a);
          Lib_parse.clear();
          if( (((temp.compareTo("")==0)?0:(-1))) != 0){
            Lib_parse.line(temp, (String.valueOf('|')));
          }
       tmenu.sestepmenu();
       tmenu.sestepmenu();
       tmenu.sestepmenu();
       tmenu.sestepmenu();
       tmenu.sestepmenu();
          // The menu is skipped only when the list is empty and mode is -1 (~-1 is 0). In that
          // case no branch below changes a, so the method returns map1.map.
          if( ((((temp.compareTo("")==0)?0:(-1))) | ~mode) != 0) {
    do {
   tmenu.drawbackgroundmenu();
       tmenu.sestepmenu();
       M.G.setColor(0,0,0);
   M.G.fillRect(0,0,M.I.getWidth(),tmenu.sh);
   M.G.setColor(255,255,255);
   if( ((( mode!=0)?(-1):0)) != 0){
          M.G.drawString(tmenu.lang(15),5,2,20);
          }
          else {
          M.G.drawString(tmenu.lang(16),5,2,20);
          }
          i=(0);
          while(( Lib_parse.len()-1)>=i){
            if( (((anx==i)?(-1):0)) != 0){
          M.G.setColor(100,100,100);
          }
          else {
          M.G.setColor(0,0,0);
          }
            // Rows are 30 pixels tall on a 34-pixel pitch, so row i starts at xy+5+34*i.
            M.G.fillRect(5,xy+5+((34)*i),M.I.getWidth()-10,30);
        M.G.setColor(200,200,200);
          if( (((anx==i)?(-1):0)) != 0){
          M.G.drawRect(5,xy+5+((34)*i),M.I.getWidth()-10,30);
          }
M.G.setColor(map.gc_r,map.gc_g,map.gc_b);
M.G.fillRect(10,xy+10+((34)*i),20,20);
       M.G.setColor(0,0,0);
       M.G.drawRect(10,xy+10+((34)*i),20,20);
       M.G.setColor(255,255,255);
       M.G.drawString(" "+(1+i),12,xy+12+34*i,20);
       M.G.setColor(255,255,255);
       M.G.drawString( Lib_parse.get(i),35,xy+10+34*i,20);
         // A tmenu.segety() value strictly between the top of row i and the top of row i+1 selects
         // that row.
         if( ((((tmenu.segety()>xy+5+(34)*i)?(-1):0)) & (((tmenu.segety()<xy+5+(34)*(i+1))?(-1):0))) != 0){
          anx=(i);
          }
 i=(i+1);
          }
          // extra row for creating a new world
          if( ~mode != 0){
          // The extra row has index Lib_parse.len(), one past the last entry. Its colour is
          // divided by 3 when selected and by 5 otherwise.
          if( (((anx==( Lib_parse.len()))?(-1):0)) != 0){
          M.G.setColor(map.gc_r/(3),map.gc_g/(3),map.gc_b/(3));
          }
          else {
          M.G.setColor(map.gc_r/(5),map.gc_g/(5),map.gc_b/(5));
          }
            M.G.fillRect(5,xy+5+((34)*i),M.I.getWidth()-10,30);
        M.G.setColor(200,200,200);
        M.G.drawRect(5,xy+5+((34)*i),M.I.getWidth()-10,30);
       M.G.setColor(255,255,255);
       M.G.drawString(tmenu.lang(17),35,xy+10+34*i,20);
         if( ((((tmenu.segety()>xy+5+(34)*i)?(-1):0)) & (((tmenu.segety()<xy+5+(34)*(i+1))?(-1):0))) != 0){
          anx=(i);
          }
          }

          // Scrolls by 5 pixels per frame until the top of the selected row lies between 25 and
          // the screen height minus 50.
          if( (((xy+5+((34)*anx)>M.I.getHeight()-50)?(-1):0)) != 0){
          xy=(xy-5);
          }
          if( (((xy+5+((34)*anx)<25)?(-1):0)) != 0){
          xy=(xy+5);
          }
  M.T.repaint();
  M.T.serviceRepaints();
           Thread.sleep(50);
    bt=(0);
      int kc=M.takekc();
      if( kc!=0) bt=M.T.getGameAction(kc);
       if( ((( bt==Canvas.UP)?(-1):0)) != 0){
          if( ((( anx>0)?(-1):0)) != 0){
          anx=(anx-1);
          }
       }

          // In load mode the selection stops at the last entry. In new-world mode it can reach
          // len, the extra row.
          if( (((bt==Canvas.DOWN)?(-1):0)) != 0){
          if( mode!=0){
          if( ((( anx<( Lib_parse.len()-1))?(-1):0)) != 0){
          anx=(anx+1);
          }
          }
          else {
          if( ((( anx<( Lib_parse.len()))?(-1):0)) != 0){
          anx=(anx+1);
          }
          }
          }
    } while(((((bt==Canvas.FIRE)?(-1):0)) | tmenu.seclicked())==(0));
          }
     a=new String("map1.map");
       if( ((((temp.compareTo("")==0)?0:(-1))) & mode) != 0){
          // Drops the last character of the listed entry to form the name.
          anx2=new String(( Lib_parse.get(anx)).substring(0,( Lib_parse.get(anx)).length()-(1)));
       a=new String(anx2);
       }

       // Taken when mode is 0 and anx is at the new-world row. The name offered is World_ followed
       // by 0..9999, and .map is appended to what givetext returns.
       if( (~mode & (((anx<=( Lib_parse.len()-1))?0:(-1)))) != 0){
          fss=new String(tmenu.lang(18));
       a=new String(map.givetext(fss, "World_"+(((M.RNG.nextInt() & Integer.MAX_VALUE) % 10000)), 30));
       anx2=new String( (  a)  +".map");
       a=new String(anx2);
       }
       else if( ((((anx>(-1))?(-1):0)) & (((anx<( Lib_parse.len()))?(-1):0))) != 0){
          anx2=new String(( Lib_parse.get(anx)).substring(0,( Lib_parse.get(anx)).length()-(1)));
       a=new String(anx2);
       }

       return a;
 }

       /**
        * Reads root+b+".map" as one string and walks it one value per step through S.gc and
        * getval. Tag 1 is followed by two position values, tag 3 by a block id and flag for each
        * of the 128*128 cells, and tag 4 by one flag per cell. A flag of 2 becomes -1 and anything
        * else becomes 0, matching the 2 and 1 that savemap writes.
        */
       public static void loadmap(String b) throws Exception{
       int i=0;
       int v=0;
       int iii=0;
       int xxx=0;
       String a=new String();
       String data=new String();
       tmenu.message1("L:");
       a=new String(map.root+b);
       a=new String( Lib_jsr75i.read_file(a+".map"));
      data=new String((a));
       i=0-1;
       do {
       i=(i+1);
       // Values that match no tag are passed over one step at a time. savemap's tag 2 and its two
       // 128 values are skipped this way.
       v=worldgen.getval(S.gc(data,i));
       if( (((v==1)?(-1):0)) != 0){
       // Both position values are scaled by 16, x is also shifted back by 8, and i then moves past
       // them.
       pers._pos.x=F.fI((16*worldgen.getval(S.gc(data,i+1))-8));
       pers._pos.y=F.fI(16*worldgen.getval(S.gc(data,i+2)));
       i=(i+2);
       }
       if( (((v==4)?(-1):0)) != 0){
          iii=(1);
       while(128 >=iii){
         xxx=(1);
       while(128 >=xxx){
          i=(i+1);
       if( (((worldgen.getval(S.gc(data,i)) == 2)?(-1):0)) != 0){
       map.mapl[iii -1][xxx -1] = -1;
          }
          else {
       map.mapl[iii -1][xxx -1] = 0;
          }
xxx=(xxx+1);
       }
iii=(iii+1);
       }
       }
       if( (((v==3)?(-1):0)) != 0){
          iii=(1);
       while(128 >=iii){
         xxx=(1);
       while(128 >=xxx){
       // Within tag 3, i points at the previous flag or at the tag itself, so the block id is at
       // i+1 and the flag at i+2, where i is left for the next cell.
       map.map[iii -1][xxx -1] = worldgen.getval(S.gc(data,i+1));
         i=(i+2);
       if( (((worldgen.getval(S.gc(data,i)) == 2)?(-1):0)) != 0){
          map.mapc[iii -1][xxx -1] = -1;
          }
          else {
          map.mapc[iii -1][xxx -1] = 0;
          }
xxx=(xxx+1);
       }
iii=(iii+1);
          }
       }
          }
while( (((i < data.length())?(-1):0)) != 0);
       }
       /**
        * Builds the layout loadmap reads as a string of chars. It holds tag 1 with map.dsx and
        * map.dsy, tag 2 with 128 and 128, tag 3 with a block id and then 2 (solid) or 1 per cell,
        * and tag 4 with 2 or 1 for each map.mapl cell. The old file is deleted before the whole
        * string is written.
        */
       public static void savemap(String b) throws Exception{
       String a=new String();
       String c=new String();
       int iii=0;
       int xxx=0;
       int var=0;
       c=new String("Save to "+map.root);
       tmenu.message1(c);
        Thread.sleep(1000);
       a=new String("");
       c=new String((a + (char) worldgen.setval(1)));
       a=new String(c);
       c=new String((a + (char) worldgen.setval(map.dsx)));
       a=new String(c);
       c=new String((a + (char) worldgen.setval(map.dsy)));
       a=new String(c);
       c=new String((a + (char) worldgen.setval(2)));
       a=new String(c);
       c=new String((a + (char) worldgen.setval(128)));
       a=new String(c);
       c=new String((a + (char) worldgen.setval(128)));
       a=new String(c);
       c=new String((a + (char) worldgen.setval(3)));
       a=new String(c);
       iii=(1);
       while(128 >=iii){
       {
       xxx=(1);
       while(128 >=xxx){
       {
       var=map.map[iii -1][xxx -1];
       c=new String((a + (char) worldgen.setval(var)));
       a=new String(c);
          if( ((( map.mapc[iii -1][xxx -1]!=0)?(-1):0)) != 0){
       var=2;
       c=new String((a + (char) worldgen.setval(var)));
       a=new String(c);
          }
          else {
       var=1;
       c=new String((a + (char) worldgen.setval(var)));
       a=new String(c);
          }
       }
xxx=(xxx+1);
       }
       }
iii=(iii+1);
       }
       c=new String((a + (char) worldgen.setval(4)));
       a=new String(c);
       iii=(1);
       while(128 >=iii){
       {
       xxx=(1);
       while(128 >=xxx){
       {
          if( (((map.mapl[iii -1][xxx -1]!=0)?(-1):0)) != 0){
       var=2;
       c=new String((a + (char) worldgen.setval(var)));
       a=new String(c);
          }
          else {
       var=1;
       c=new String((a + (char) worldgen.setval(var)));
       a=new String(c);
          }
       }
xxx=(xxx+1);
       }
       }
iii=(iii+1);
       }

       c=new String(map.root+b);
        Lib_jsr75i.delete_file(c+".map");
       c=new String(map.root+b);
        Lib_jsr75i.write_file(c+".map",a);
       }
       /**
        * Maps a stored byte to the -1/0 flag convention. Any byte above 1 is true, so
        * write_boolean's 5 reads as -1 and its 1 as 0.
        */
       public static int read_bool() throws Exception{
       int rb=0;rb=0;
       if( (((Lib_jsr75i.read_byte()>1)?(-1):0)) != 0){

          {rb=(-1);
          }
}

          else {
          rb=(0);
          }


     return (rb);
 }
 public static void clearinv() throws Exception
 {
 }
 /**
  * Reads tagged records from rescraft/maps/ under map.root until tag 100, each payload in the
  * order savemap2 writes it; a change on one side must be mirrored on the other, or every later
  * record shifts. map_ico is reset to 1 and is raised only by tag 18. A file without that tag, or
  * one that does not open, therefore leads to the resource check at the end.
  */
 public static void loadmap2(String b, int map_ico) throws Exception{
       String a=new String();
       String c=new String();
       int i=0;
       int i2=0;
       int i3=0;
       int xi=0;
       int xi2=0;
       int r=0;
       int map_pr=0;
       int iii=0;
       int xxx=0;
       map_pr=(-1);
       tmenu.message1("Load from "+ map.root);
       c=new String(map.root+"rescraft/maps/");
       a=new String(c+b);
       c=new String(a);
       map_ico=(1);
       if( (((Lib_jsr75i.open_file(c)==1)?(-1):0)) != 0){
          // tagged records until tag 100
          do {
       r=( Lib_jsr75i.read_byte());
       // Tag 200 marks tag 3 as holding two values per cell. Without it, a third flag per cell is
       // read into map.mapl.
       if( (((r==200)?(-1):0)) != 0){
       map_pr=(0);
          }
       if( (((r==1)?(-1):0)) != 0){
       pers._pos.x=F.fI(( Lib_jsr75i.read_byte())*16-8);
       pers._pos.y=F.fI(( Lib_jsr75i.read_byte())*16);
          }
       if( (((r==2)?(-1):0)) != 0){
         // The two size values, 128 and 128 from savemap2, are read and discarded so the records
         // that follow stay aligned.
         i2=( Lib_jsr75i.read_byte());
       i3=( Lib_jsr75i.read_byte());
          }
       if( (((r==3)?(-1):0)) != 0){
          xi=(1);
       while(128 >=xi){
         xi2=(1);
       while(128 >=xi2){
       i=( Lib_jsr75i.read_byte());
       map.map[xi -1][xi2 -1] = i;
       i=( read_bool());
       map.mapc[xi -1][xi2 -1] = i;
             // In the two-value layout map.mapl is derived: 0 where map.isblockcoll returns
             // nonzero, -1 elsewhere. A later tag 9 record then overwrites it with the stored
             // flags.
             if( map_pr!=0){
          i=( read_bool());
       map.mapl[xi -1][xi2 -1] = i;
          }
          else if( (((map.isblockcoll(xi, xi2)!=0)?(-1):0)) != 0){
          map.mapl[xi -1][xi2 -1] = 0;
          }
          else {
       map.mapl[xi -1][xi2 -1] = (-1);
          }
xi2=(xi2+1);
       }
xi=(xi+1);
          }
       }

       if( (((r==9)?(-1):0)) != 0){
          xi=(1);
       while(128 >=xi){
         xi2=(1);
       while(128 >=xi2){
       i=( read_bool());
       map.mapl[xi -1][xi2 -1] = i;
xi2=(xi2+1);
       }
xi=(xi+1);
          }
       }

       if( (((r==5)?(-1):0)) != 0){
          map.gtime=( Lib_jsr75i.read_byte());
       }

       if( (((r==6)?(-1):0)) != 0){
            i=(1);
       while(24>=i){
       pers.item[i-1].x = Lib_jsr75i.read_byte();
       pers.item[i-1].y = Lib_jsr75i.read_byte();
i=(i+1);
       }
       }

       if( (((r==7)?(-1):0)) != 0){
            i=(1);
       while(10>=i){
       map.drop[i-1].id = Lib_jsr75i.read_byte();
       // Drops are stored in tile units, so x returns as 16 times the tile plus 3..12. A drop
       // saved at x 40 (tile 2) loads at 35..44.
       map.drop[i-1].x = 16*Lib_jsr75i.read_byte()+3+((M.RNG.nextInt() & Integer.MAX_VALUE) % 10);
       map.drop[i-1].y = (16*Lib_jsr75i.read_byte());
   // Ids outside map.bi are reset to 0 before indexing it, and an 8 by 8 image is made only for
   // nonzero ids.
   if( map.drop[i-1].id<0 || map.drop[i-1].id>=map.bi.length) map.drop[i-1].id=0;
   if( map.drop[i-1].id!=0) map.drop[i-1].im=Lib_canvas.resize_image(map.bi[map.drop[i-1].id -0],7+1,7+1);
i=(i+1);
       }
       }

       if( (((r==11)?(-1):0)) != 0){
            i=(1);
       while(12>=i){
       pers.chest_pos[i-1].x = Lib_jsr75i.read_byte();
       pers.chest_pos[i-1].y = Lib_jsr75i.read_byte();
i=(i+1);
       }
       }

       if( (((r==12)?(-1):0)) != 0){
            i=(1);
       while(12>=i){
        i2=(1);
        while(12>=i2){
      pers.chest[i-1][i2-1].x = Lib_jsr75i.read_byte();
       pers.chest[i-1][i2-1].y = Lib_jsr75i.read_byte();
        i2=(i2+1);
        }
i=(i+1);
       }
       }

       if( (((r==13)?(-1):0)) != 0){
          pers._arm1.x = Lib_jsr75i.read_byte();
       pers._arm1.y = Lib_jsr75i.read_byte();
       pers._arm2.x = Lib_jsr75i.read_byte();
       pers._arm2.y = Lib_jsr75i.read_byte();
       pers._arm3.x = Lib_jsr75i.read_byte();
       pers._arm3.y = Lib_jsr75i.read_byte();
       pers._arm4.x = Lib_jsr75i.read_byte();
       pers._arm4.y = Lib_jsr75i.read_byte();
       }

       if( (((r==14)?(-1):0)) != 0){
          map.gamemode = Lib_jsr75i.read_byte();
       }

       if( (((r==15)?(-1):0)) != 0){
          // Tag 15 overrides tag 5: the byte counts whole thousands and the following flag makes
          // the value negative. A gtime of -25400, saved as 25 and true, loads as -25000.
          map.gtime = Lib_jsr75i.read_byte();
              map.gtime = 1000 * map.gtime;
              if( read_bool()!=0) map.gtime=map.gtime*(-1);
       }

       if( (((r==16)?(-1):0)) != 0){
            i=(0+1);
       while(12>=i){
        map.sings[i -1].x = Lib_jsr75i.read_byte();
       map.sings[i -1].y = Lib_jsr75i.read_byte();
            i2=( Lib_jsr75i.read_byte());
     map.sings[i -1].t=(new String(""));
       i3=(1);
       while(i2>=i3){
      // Each sign text is rebuilt from a length byte followed by that many character bytes; a
      // length of 0 leaves an empty string.
      map.sings[i -1].t= (  map.sings[i -1].t + (((char)  Lib_jsr75i.read_byte())));
       i3=(i3+1);
       }
i=(i+1);
       }
       }

       if( (((r==17)?(-1):0)) != 0){
          map.spawn_x = Lib_jsr75i.read_byte();
       map.spawn_y = Lib_jsr75i.read_byte();
       }

       if( (((r==18)?(-1):0)) != 0){
          map_ico = Lib_jsr75i.read_byte();
       }

       if( (((r==19)?(-1):0)) != 0){
          pers._xp = Lib_jsr75i.read_byte();
       }

       if( (((r==20)?(-1):0)) != 0){
            i=(1);
       while(10>=i){
       map.drop[i-1].r = Lib_jsr75i.read_byte();
i=(i+1);
       }
       }

       if( (((r==21)?(-1):0)) != 0){
            i=(1);
       while(42>=i){
       pers.item[i-1].r = Lib_jsr75i.read_byte();
i=(i+1);
       }
       }

       // Tag 199 fills map.ican with the 4 by 4 preview, first index outer as savemap2 writes it,
       // and sets map.icam to -1.
       if( (((r==199)?(-1):0)) != 0){
          i=(1);
       while(4>=i){
         xi2=(1);
       while(4>=xi2){
       i2=( Lib_jsr75i.read_byte());
       map.ican[i -1][xi2 -1] = i2;
xi2=(xi2+1);
       }
i=(i+1);
          }
       map.icam = (-1);
       }

          } while( (((r==100)?(-1):0)) == 0);
   load2=(-1);
          if( (((Lib_jsr75i.close_file(c)==1)?(-1):0)) != 0){
          }
       }
       // older saves: regenerate resources if no block 16 is found
       if( (((map_ico<2)?(-1):0)) != 0)
    {
       i=0;
       i=(0);
       iii=(1);
       while(128 >=iii){
         xxx=(1);
       // The second index stops at 127, and break leaves only the inner loop. i stays 1 once any
       // solid block 16 is found, so regeneration is skipped.
       while((128-1)>=xxx){
          if( map.mapc[iii -1][xxx -1] != 0 && (((map.map[iii -1][xxx -1]==16)?(-1):0)) != 0){
          i=(1);
       break;
          }
xxx=(xxx+1);
       }
iii=(iii+1);
       }
       if( (((i==0)?(-1):0)) != 0){
         worldgen.clearresurces();
       worldgen.genresurces();
       }
          }
 }
       /**
        * Writes 5 for any nonzero value and 1 for zero; read_bool counts any byte above 1 as true.
        */
       public static void write_boolean(int a) throws Exception{
   	  if( a!=0){

          Lib_jsr75i.write_byte(5);
          }
          else {
          Lib_jsr75i.write_byte(1);
          }


 }
       /**
        * Deletes, creates and opens the file, and writes nothing unless open_file returns 1. The
        * records follow the order 199, 200, 1, 2, 3, 5, 6, 7, 9, 11, 12, 13, 14, 15, 16, 17, 18,
        * 19, 20 and 21, closed by 100, which ends loadmap2's loop.
        */
       public static void savemap2(String b) throws Exception{

       String c=new String();
       String a=new String();
       int r_p=0;
       int iii=0;
       int xxx=0;
       int xxx2=0;
       int xxx3=0;
       int iii2=0;
       c=new String("Save to "+map.root);
       tmenu.message1(c);
       c=new String(map.root+"rescraft/maps/");
       a=new String(c+b);
       c=new String(a);
        Lib_jsr75i.delete_file(c);
        Lib_jsr75i.file_create(c);
       r_p=(( Lib_jsr75i.open_file(c)));
       if( (((r_p==1)?(-1):0)) != 0){
        // 4x4 block preview around the player
        Lib_jsr75i.write_byte(199);
       // The preview origin is two cells before the player position, clamped so its four columns
       // and rows stay inside 1..128. A dsx of 1 gives -1, raised to 1 (cells 1..4); a dsx of 128
       // gives 126, lowered to 124 (cells 124..127).
       iii=(map.dsx-2);
       xxx=(map.dsy-2);
       if( (((iii<1)?(-1):0)) != 0){
          iii=(1);
       }
       if( (((iii+3 > 128)?(-1):0)) != 0){
          iii=(128-4);
       }
       if( (((xxx<1)?(-1):0)) != 0){
          xxx=(1);
       }
       if( (((xxx+3 > 128)?(-1):0)) != 0){
          xxx=(128-4);
       }
         xxx2=(iii);
       while(iii+3 >=xxx2){
          xxx3=(xxx);
       while(xxx+3 >=xxx3){
       Lib_jsr75i.write_byte( map.map[xxx2 -1][xxx3 -1]);
xxx3=(xxx3+1);
       }
xxx2=(xxx2+1);
       }
        // Tag 200 tells loadmap2 that tag 3 carries two values per cell; map.mapl follows
        // separately in tag 9.
        Lib_jsr75i.write_byte(200);
        Lib_jsr75i.write_byte(1);
       Lib_jsr75i.write_byte(map.dsx);
       Lib_jsr75i.write_byte(map.dsy);
       Lib_jsr75i.write_byte(2);
       Lib_jsr75i.write_byte(128);
       Lib_jsr75i.write_byte(128);
         Lib_jsr75i.write_byte(3);
       iii=(1);
       while(128 >=iii){
         xxx=(1);
       while(128 >=xxx){
        Lib_jsr75i.write_byte( map.map[iii -1][xxx -1]);
       write_boolean( map.mapc[iii -1][xxx -1]);
xxx=(xxx+1);
       }
iii=(iii+1);
          }
          Lib_jsr75i.write_byte(5);
       Lib_jsr75i.write_byte(map.gtime);
          Lib_jsr75i.write_byte(6);
       iii=(1);
       while(24>=iii){
        Lib_jsr75i.write_byte(pers.item[iii-1].x);
       Lib_jsr75i.write_byte(pers.item[iii-1].y);
iii=(iii+1);
       }
        Lib_jsr75i.write_byte(7);
       iii=(1);
       while(10>=iii){
       Lib_jsr75i.write_byte( map.drop[iii-1].id);
          // Positions are stored as whole tiles (x/16 and y/16), so the offset inside a tile is
          // lost, and loadmap2 adds a new x offset of 3..12.
          Lib_jsr75i.write_byte(map.drop[iii-1].x/16);
       Lib_jsr75i.write_byte(map.drop[iii-1].y/16);
iii=(iii+1);
       }
          Lib_jsr75i.write_byte(9);
       iii=(1);
       while(128 >=iii){
         xxx=(1);
       while(128 >=xxx){
        	 write_boolean( map.mapl[iii -1][xxx -1]);
xxx=(xxx+1);
       }
iii=(iii+1);
          }
        Lib_jsr75i.write_byte(11);
       iii=(1);
       while(12>=iii){
        Lib_jsr75i.write_byte(pers.chest_pos[iii-1].x);
       Lib_jsr75i.write_byte(pers.chest_pos[iii-1].y);
iii=(iii+1);
       }
              Lib_jsr75i.write_byte(12);
               iii=(1);
               while(12>=iii){
                iii2=(1);
                while(12>=iii2){
              Lib_jsr75i.write_byte(pers.chest[iii-1][iii2-1].x);
               Lib_jsr75i.write_byte(pers.chest[iii-1][iii2-1].y);
                iii2=(iii2+1);
                }
iii=(iii+1);
               }
        Lib_jsr75i.write_byte(13);
       Lib_jsr75i.write_byte(pers._arm1.x);
       Lib_jsr75i.write_byte(pers._arm1.y);
       Lib_jsr75i.write_byte(pers._arm2.x);
       Lib_jsr75i.write_byte(pers._arm2.y);
       Lib_jsr75i.write_byte(pers._arm3.x);
       Lib_jsr75i.write_byte(pers._arm3.y);
       Lib_jsr75i.write_byte(pers._arm4.x);
       Lib_jsr75i.write_byte(pers._arm4.y);
          Lib_jsr75i.write_byte(14);
       Lib_jsr75i.write_byte(map.gamemode);
              Lib_jsr75i.write_byte(15);
       // Stores whole thousands of the absolute gtime plus a sign flag. Tag 5 above also writes
       // gtime as a single byte, and loadmap2 lets this record overwrite it.
       Lib_jsr75i.write_byte((Math.abs(map.gtime))/1000);
          write_boolean( ((map.gtime>=0)?0:(-1)));
               Lib_jsr75i.write_byte(16);
               iii=(1);
               while(12>=iii){
              Lib_jsr75i.write_byte( map.sings[iii -1].x);
               Lib_jsr75i.write_byte( map.sings[iii -1].y);
            Lib_jsr75i.write_byte( map.sings[iii -1].t.length());
            iii2=(1);
        while(map.sings[iii -1].t.length()>=iii2){
        Lib_jsr75i.write_byte(  S.gc( map.sings[iii -1].t,iii2-1));
iii2=(iii2+1);
        }
iii=(iii+1);
               }
        Lib_jsr75i.write_byte(17);
       Lib_jsr75i.write_byte(map.spawn_x);
       Lib_jsr75i.write_byte(map.spawn_y);
       Lib_jsr75i.write_byte(18);
       // Writing 2 under tag 18 makes loadmap2 skip its resource check for files saved here.
       Lib_jsr75i.write_byte(2);
       Lib_jsr75i.write_byte(19);
       Lib_jsr75i.write_byte(pers._xp);
                  Lib_jsr75i.write_byte(20);
                   iii=(1);
                   while(10>=iii){
                	   Lib_jsr75i.write_byte(map.drop[iii-1].r);
iii=(iii+1);
                   }
                  Lib_jsr75i.write_byte(21);
                   iii=(1);
                   while(42>=iii){
                	   Lib_jsr75i.write_byte(pers.item[iii-1].r);
iii=(iii+1);
                   }
        Lib_jsr75i.write_byte(100);
        Lib_jsr75i.flush();
       if( (((Lib_jsr75i.close_file(c)==1)?(-1):0)) != 0){
          }
          }
}
       /**
        * Sets block 0, non-solid and a mapl of -1 for first index 1..128 and second index 1..127.
        * Cells with second index 128 keep their contents.
        */
       public static void fullclearmap() throws Exception{
       int iii=0;
       int xxx=0;
       iii=(1);
       while(128 >=iii){
       {
         xxx=(1);
       while((128-1)>=xxx){
       {
       map.map[iii -1][xxx -1] = 0;
       map.mapc[iii -1][xxx -1]= 0;
       map.mapl[iii -1][xxx -1] = (-1);
       }
xxx=(xxx+1);
       }
       }
iii=(iii+1);
       }
       }
       /**
        * Resets the ids of the 10 drops and the position and text of the 12 signs. Drop positions
        * and items are kept.
        */
       public static void clearlevel() throws Exception{
       int iii=0;
       iii=(1);
        while(10>=iii){
       {
       map.drop[iii-1].id = 0;
       map.drop[iii-1].id = 0;
       }
iii=(iii+1);
       }
       iii=(1);
        while(12>=iii){
       {
        map.sings[iii-1].x = 0;
       map.sings[iii-1].y = 0;
       map.sings[iii-1].t = "";
       }
iii=(iii+1);
       }
       }
}
