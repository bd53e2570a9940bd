/*
 * Keeps up to 24 live mobs built from up to 13 templates, and runs their spawning, movement,
 * falling, fighting and drawing, plus the 5 arrow slots in map.arw. load fills the templates in
 * shab through loadmobfromstr, which also cuts 4 sprite frames per template into imm at
 * (template-1)*4. A spawn copies a template into the first free slot of mobz: mobs with angry != 0
 * go to slots 1..12 and the rest to 13..24. A live mob has num != 0, and num is its template
 * number, so drawmobs can find its frames. The per-frame routines moblife, mobdamage,
 * mobdistanceatack, arrowphys and drawmobs share this state with map and pers, and scale motion by
 * map.deltatime using F's fixed-point helpers.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class mobs {
/**
 * Indexed directly by slot number 1..24 (n-0), so element 0 is never used by the loops; num == 0
 * marks a free slot.
 */
public static R_501[] mobz;   //25
public static int nwspwnidmob;
public static int nwspwnangry;
public static int creeper_drop; 
/**
 * Four frames per template, filled by loadmob; 13 templates use 52 of the 53 entries.
 */
static public Image[] imm;//53
/**
 * Templates indexed n-1 for template number n; a template with num == 0 is empty and is the next
 * one loadmobfromstr fills.
 */
static public R_501[] shab;//13
/**
 * Count of angry templates: loadmobfromstr increments it, and nightspawn overwrites it with the
 * count eligible in the current world and biome.
 */
static public int an;
/**
 * Count of passive templates, kept the same way as an, with dayspawn doing the overwrite.
 */
static public int un;
static public int dism;
/**
 * Fixed-point animation phase advanced by mobanim; drawmobs adds F.tI(anm) to the base frame and
 * uses it to pick between map.f1 and map.f2.
 */
static public int anm;    
static{
mobz = new R_501[25];
  // Uses the shared counter M.IC[0] as the loop variable.
  for(M.IC[0]=0;M.IC[0]<=24;M.IC[0]++)
     mobz[M.IC[0]] = new R_501();
    nwspwnidmob = 0;
 creeper_drop = 0;

    imm = new Image[53];
    for(M.IC[0]=0;M.IC[0]<=52;M.IC[0]++)
        imm[M.IC[0]] = Image.createImage(1,1);
    shab = new R_501[13];
    for(M.IC[0]=0;M.IC[0]<=12;M.IC[0]++)
        shab[M.IC[0]] = new R_501();
    an = 0;
    un = 0;
    dism = 0;
    anm = 0;
    nwspwnangry = 0;
}

/**
 * Places a mob on a random column that lies off the visible area around map.dsx, then sets its
 * height from the map.
 */
static public void setmobspawnpoint(int id)throws Exception
{
    int tx = 0;
    int ty = 0;
    int dspw = 0;
    int steps = 0;
    int difx = 0;
     // Half-width of the excluded band, in 16 px columns: for a screen 240 px wide, 240/32+3 = 10,
     // so with dsx = 50 the columns 40..60 are rejected.
     difx = M.I.getWidth()/32+3;
    dspw = map.dsx-difx;
    steps = map.dsx+difx;
    // pick a column outside the visible range around the player
    do{
        // Masking with MAX_VALUE makes the random value non-negative, so tx is in 5..122. The loop
        // only ends if some column in that range lies outside dspw..steps.
        tx = (M.RNG.nextInt()&Integer.MAX_VALUE )%(128-10)+(5);
    }while((tx>=dspw)&(tx<=steps));
    mobz[id-0].posx = F.fI(tx*16);
    if(nwspwnangry!=0)
        ty = (M.RNG.nextInt()&Integer.MAX_VALUE )%(128 -1)+(1);
     else
        ty =  1;
    // This overwrites both branches above: the height is the value map.gettarget2 gives for this
    // column at y 160, minus 4.
    ty = map.gettarget2(F.tI(mobz[id-0].posx),10 * 16)-4;
    mobz[id-0].posy = F.fI(ty);
    // Resets the flag that mobspawnxy sets, so it only affects the next placement.
    nwspwnangry = 0;
}
/**
 * Copies template m into the first free slot of its half of mobz and places it at pixel (set_x,
 * set_y). If that half is full, nothing is spawned.
 */
static public void mobspawnxy(R_501 m,int set_x,int set_y)throws Exception
{
    int edpw = 0;
    int stepmob = 0;
    // Logs "mob spawn on request" in Russian.
    System.out.println("Спавн моба по запросу");
    if(m.angry!=0){
        stepmob = 1;
        edpw = 24/2;
     }else{
        stepmob = 24/2+1;
        edpw = 24;
    }
    for(int n=stepmob;edpw>=n;n++){
        if((mobz[n-0].num==0)){
            nwspwnidmob = n;
            mobz[n-0].angry = m.angry;
            nwspwnangry = m.angry;
            mobz[n-0].num = m.num;
            mobz[n-0].life = m.life;
            mobz[n-0].damage = m.damage;
            mobz[n-0].speed = m.speed;
            mobz[n-0].num_drop = m.num_drop;
            // Speeds above 5 are replaced by 1, not capped at 5.
            if((mobz[n-0].speed>5))
                mobz[n-0].speed = 1;
            // Initial direction is 1 or 2, so the mob starts out walking.
            mobz[n-0].des = (M.RNG.nextInt()&Integer.MAX_VALUE )%(2)+(1);
            mobz[n-0].posx = F.fI(set_x);
            mobz[n-0].posy = F.fI(set_y);
            mobz[n-0].par =  0;
            // Mobs dropping item 137 get par in 40..56: the modulus 40+18-41 is 17, added to 40.
            if(m.num_drop==137)
                mobz[n-0].par = (M.RNG.nextInt()&Integer.MAX_VALUE )%(40+18-41)+(40);
            return ;
        }
    }
}
/**
 * Spawns template number id (1..13) at a pixel position; other ids are ignored.
 */
static public void mobspawnid(int id,int set_x,int set_y)throws Exception
{
    if((id<=0)|(id>13))
        return ;
    mobs.mobspawnxy(shab[id-1],set_x,set_y);
}
/**
 * Modal picker that loops until the player confirms a template, then spawns it at (set_x, set_y).
 * mid is the template number, 1..13.
 */
static public void spawnmobw(int set_x,int set_y)throws Exception
{
    int mid = 0;
    int s_y = 0;
    int state = 0;
    int cur_anim = 0;
    int pdx = 0;
    int ptime = 0;
    int kb = 0;
    String s = null;
    ptime = 1;
    s_y = M.I.getHeight()/2+30;
    state = 0;
    mid = 1;
    s =  String.valueOf('>');
    pdx = M.G.getFont().stringWidth(s);
    cur_anim = 0;
    do{
        tmenu.sestepmenu();
        tmenu.idgb(0,0,0,80,80,80);
        // Shows frame (mid-1)*4+cur_anim, so it alternates between the template's first two
        // frames.
        M.G.drawImage(imm[(mid-1)*4+cur_anim-0],M.I.getWidth()/2-16/2,M.I.getHeight()/ 2-16,20);
        M.G.setColor(255,255,255);
        M.G.drawString(String.valueOf('<'),M.I.getWidth()/2-30-pdx,M.I.getHeight()/2-10,20);
        M.G.drawString(String.valueOf('>'),M.I.getWidth()/2+30,M.I.getHeight()/2-10,20);
        tmenu.drawbtn("OK",s_y,1);
        M.T.repaint();
        M.T.serviceRepaints();
        Thread.sleep(20);
        ptime = ptime+(1);
        // Each pass sleeps 20 ms, so the frame flips about every 12 passes.
        if((ptime>12)){
            cur_anim++;
            if((cur_anim==2))
                cur_anim = 0;
            ptime = 1;
        }
        kb = M.takekc();
        if(kb!=0)
            kb = M.T.getGameAction(kb);
        else
            kb = 0;
        // On touch screens, a tap on the OK row (se_ms equal to s_y) acts as FIRE, and any other
        // tap acts as LEFT or RIGHT depending on which half of the screen was hit.
        if((tmenu.is_sensor_game!=0)&&(tmenu.seclicked()!=0)){
            if((tmenu.se_ms==s_y)){
                kb = 8;
                tmenu.seclear();
            }else
            if((tmenu.segetx()<(M.I.getWidth()/2))){
                kb = 2;
             }else{
                kb = 5;
            }
        }
        // Selection stops at 1 and 13 and does not wrap.
        if((kb==2)&(mid>1)){
            mid=mid -(1);
        }
        if((kb==5)&(mid<13))
            mid=mid+(1);
        if(kb==8)
            state = 1;
    }while((state==0));
    // Clears any pending touch before spawning, so it does not carry into the game.
    tmenu.seclear();
    mobs.mobspawnxy(shab[mid-1],set_x,set_y);
}
/**
 * Frees arrow slot id (1-based, map.arw[id-1]) by zeroing it; x == 0 is the free marker that
 * addarrow looks for and arrowphys and drawarrow skip.
 */
static public void arrowdestroy(int id)throws Exception
{
    map.arw[id-1].x = F.fI(0);
    map.arw[id-1].y = F.fI(0);
    map.arw[id-1].sx = F.fI(0);
    map.arw[id-1].sy = F.fI(0);
    map.arw[id-1].pl = 0;
}
/**
 * In game mode 0, an arrow fired by the player is handed back as item 147 where it stopped.
 */
static public void returnarrow(int id)throws Exception
{
    if((map.gamemode==0)&(map.arw[id-1].pl!=0))
        map.dropadd(147,1,F.tI(map.arw[id-1].x),F.tI(map.arw[id-1].y),0,0);
}
/**
 * Advances each active arrow (x > 0): gravity, collision, movement, leaving the map, and hits on
 * mobs or the player.
 */
static public void arrowphys()throws Exception
{
    int px = 0;
    int py = 0;
    for(int arrow=1;arrow<=5;arrow++){
        if(map.arw[arrow-1].x>F.fI(0)){
            // Fall speed only grows, up to 4, once the horizontal speed is zero, so an arrow flies
            // level until it hits something sideways.
            if((map.arw[arrow-1].sy<F.fI(4))&(map.arw[arrow-1].sx==F.fI(0))){
                map.arw[arrow-1].sy = map.arw[arrow-1].sy +F.fI(1);
            }
            // Horizontal and vertical moves are tested separately, so hitting a wall stops only sx
            // and the arrow can still fall.
            if(map.iscoll(F.tI(map.arw[arrow-1].x+map.arw[arrow-1].sx),F.tI(map.arw[arrow-1].y))!=0)
                map.arw[arrow-1].sx = F.fI(0);
            if(map.iscoll(F.tI(map.arw[arrow-1].x),F.tI(map.arw[arrow-1].y+map.arw[arrow-1].sy))!=0)
                map.arw[arrow-1].sy = F.fI(0);
            map.arw[arrow-1].y = map.arw[arrow-1].y+F.M(map.arw[arrow-1].sy,map.deltatime);
            map.arw[arrow-1].x = map.arw[arrow-1].x+F.M(map.arw[arrow-1].sx,map.deltatime);
            // An arrow with no speed left has landed: the player gets it back, then the slot is
            // freed.
            if((map.arw[arrow-1].sx==F.fI(0))&(map.arw[arrow-1].sy==F.fI(0))){
                mobs.returnarrow(arrow);
                mobs.arrowdestroy(arrow);
            }
            if((map.arw[arrow-1].x<F.fI(0))|(map.arw[arrow-1].y<F.fI(0)))
                mobs.arrowdestroy(arrow);
            if((map.arw[arrow-1].x>F.fI(128*16))|(map.arw[arrow-1].y>F.fI(128*16)))
                mobs.arrowdestroy(arrow);
            // Arrows with pl != 0 come from the player and hurt mobs; the others come from mobs
            // and hurt the player.
            if(map.arw[arrow-1].pl!=0){
                for(int mob=1;mob<=24;mob++){
                    // Hit box is under 8 px horizontally and under 30 px vertically. The break
                    // means one arrow damages at most one mob.
                    if((mobz[mob-0].num>0)&(Math.abs(F.tI(mobz[mob-0].posx-map.arw[arrow-1].x))<(8)&Math.abs(F.tI(mobz[mob-0].posy-map.arw[arrow-1].y))<(30))){
                        mobs.arrowdestroy(arrow);
                        mobz[mob-0].life = mobz[mob-0].life -(6);
                        mobz[mob-0].damz = -6;
                        mobz[mob-0].tim = F.fI(30);
                        // A kill gives one xp, frees the slot, and drops the mob's item 8 px above
                        // its feet.
                        if(mobz[mob-0].life<=0){
                            pers._xp++;
                            mobz[mob-0].num = 0;
                            map.dropadd(mobz[mob-0].num_drop,1,F.tI(mobz[mob-0].posx),F.tI(mobz[mob-0].posy-F.fI(8)),0,-1);
                        }
                        break;
                     }
                 }
             }else
            if((Math.abs(F.tI(pers._pos.x-map.arw[arrow-1].x))<(8))&(Math.abs(F.tI(pers._pos.y-map.arw[arrow-1].y))<(30))){
                mobs.arrowdestroy(arrow);
                // Damage grows with map.now_mode: 3 life per mode step.
                pers._life = pers._life -(F.fI(3*map.now_mode));
            }
        }
     }
}
/**
 * Puts an arrow in the first free slot of the 5. When all are in use, the arrow is dropped without
 * notice.
 */
static public void addarrow(int set_x,int set_y,int set_sx,int set_sy,int set_pl)throws Exception
{
    for(int n=1;n<=5;n++){
        if(map.arw[n-1].x==F.fI(0)){
            map.arw[n-1].x = F.fI(set_x);
            map.arw[n-1].y = F.fI(set_y);
            map.arw[n-1].sx = F.fI(set_sx);
            map.arw[n-1].sy = F.fI(set_sy);
            map.arw[n-1].pl = set_pl;
            return ;
        }
     }
}
/**
 * Draws each arrow as a brown line from its tip back along one step of its speed, with a white
 * pixel at the tip; sx and sy are the camera offset in pixels.
 */
static public void drawarrow(int sx,int sy)throws Exception
{
    for(int n=1;n<=5;n++)
        if(map.arw[n-1].x>F.fI(0)){
            M.G.setColor(130,80,0);
            M.G.drawLine(F.tI(map.arw[n-1].x+F.fI(sx)),F.tI(map.arw[n-1].y+F.fI(sy)),F.tI(map.arw[n-1].x-map.arw[n-1].sx+F.fI(sx)),F.tI(map.arw[n-1].y-map.arw[n-1].sy+F.fI(sy)));
            M.G.setColor(255,255,255);
            M.G.fillRect(F.tI(map.arw[n-1].x+F.fI(sx)),F.tI(map.arw[n-1].y+F.fI(sy)),1,1);
        }
}
/**
 * Random spawn of template m off screen. Nothing spawns when map.now_biome is 0 or map.now_world
 * is 2, or when the template's half of mobz is full.
 */
static public void mobspawn(R_501 m)throws Exception
{
    int edpw = 0;
    int stepmob = 0;
    if((map.now_biome!=0)&(map.now_world!=2)){
        if(m.angry!=0){
            stepmob = 1;
            edpw = 24/2;
         }else{
            stepmob = 24/2+1;
            edpw = 24;
        }
        for(int n=stepmob;edpw>=n;n++){
            if((mobz[n-0].num==0)){
                mobz[n-0].angry = m.angry;
                mobz[n-0].num = m.num;
                mobz[n-0].life = m.life;
                mobz[n-0].damage = m.damage;
                mobz[n-0].speed = m.speed;
                mobz[n-0].num_drop = m.num_drop;
                if((mobz[n-0].speed>5))
                    mobz[n-0].speed = 1;
                mobz[n-0].des = (M.RNG.nextInt()&Integer.MAX_VALUE )%(2)+(1);
                // Unlike mobspawnxy, the position comes from setmobspawnpoint, which needs the
                // slot index.
                mobs.setmobspawnpoint(n);
                mobz[n-0].par =  0;
                return ;
            }
         }
        return ;
    }
}
/**
 * Fills the angry half of mobz. It counts the angry templates that may spawn here, then spawns
 * each one (12/an) times; for example, an = 3 gives 4 each and 12 in all, while an = 5 gives 2
 * each and 10 in all.
 */
static public void nightspawn()throws Exception
{
    int anw = 0;
    anw = 0;
    for(int n=1;n<=13;n++){
        // A template is eligible when its spw is 0 or 33 and map.now_world is 0, or when its spw
        // equals the current biome; & binds tighter than |, which groups the test this way.
        if(((shab[n-1].angry!=0)&(shab[n-1].num>0))&(((shab[n-1].spw==0)|(shab[n-1].spw==33))&(map.now_world==0)|(shab[n-1].spw==map.now_biome)))
            anw++;
    }
    an = anw;
    for(int n=1;n<=13;n++){
        if(((shab[n-1].angry!=0)&(shab[n-1].num!=0))&(((shab[n-1].spw==0)|(shab[n-1].spw==33))&(map.now_world==0)|(shab[n-1].spw==map.now_biome))&(an!=0)){
            for(int k=1;(24/2)/an>=k;k++)
                mobs.mobspawn(shab[n-1]);
        }
     }
}
static public void dayspawn()throws Exception
{
    int anw = 0;
    anw = 0;
    for(int n=1;n<=13;n++){
        // ~angry != 0 holds for every angry value except -1, so with templates loaded as -1 or 0
        // this counts the passive ones.
        if(((~shab[n-1].angry!=0)&(shab[n-1].num>0))&(((shab[n-1].spw==0)|(shab[n-1].spw==33))&(map.now_world==0)|(shab[n-1].spw==map.now_biome)))
            anw++;
    }
    un = anw;
    for(int n=1;n<=13;n++){
        if(((~shab[n-1].angry!=0)&(shab[n-1].num!=0))&(((shab[n-1].spw==0)|(shab[n-1].spw==33))&(map.now_world==0)|(shab[n-1].spw==map.now_biome))&(un!=0)){
            for(int k=1;(24/2)/un>=k;k++)
                mobs.mobspawn(shab[n-1]);
        }
     }
}
/**
 * Gives every passive mob a random direction 0..2 (stand, right, left), except the slot matching
 * map.in_ahorse_id.
 */
static public void mobdes()throws Exception
{
    for(int n=1;n<=24;n++){
        if(((mobz[n-0].num!=0)&(map.in_ahorse_id!=n))&~mobz[n-0].angry!=0){
            mobz[n-0].des = (M.RNG.nextInt()&Integer.MAX_VALUE )%(3);
        }
    }
}
/**
 * Draws every live mob with its carried block, frame and damage number; set_x and set_y are the
 * camera offset in pixels.
 */
static public void drawmobs(int set_x,int set_y)throws Exception
{
    int animslot = 0;
    int mbag = 0;
    for(int n=1;n<=24;n++){
        if(mobz[n-0].num!=0){
            // num is the template number, so this is the template's first frame in imm.
            animslot = (mobz[n-0].num-1)*4;
            // A mob dropping item 151 that carries a block (par > 0) draws that block's image
            // beside it, on the side it faces.
            if((mobz[n-0].num_drop==151)&(mobz[n-0].par>0)){
                if(mobz[n-0].des==2){
                    M.G.drawImage(map.bi[mobz[n-0].par-0],F.tI(mobz[n-0].posx-F.fI(16+4)+F.fI(set_x)),F.tI(mobz[n-0].posy-F.fI(26)+F.fI(set_y)),20);
                }
                if((mobz[n-0].des==1)|(mobz[n-0].des==0)){
                    M.G.drawImage(map.bi[mobz[n-0].par-0],F.tI(mobz[n-0].posx +(F.fI(set_x)+F.fI(2))),F.tI(mobz[n-0].posy-F.fI(26)+F.fI(set_y)),20);
                }
            }
            // Direction 0 (standing) uses the still frame; 1 walks with frames 0/1; 2 walks with
            // frames 2/3. loadmob cuts frames 0/1 with mode 2 and frames 2/3 with mode 0.
            if(mobz[n-0].des==0){
                M.G.drawImage(imm[animslot-0],F.tI(mobz[n-0].posx-F.fI(8)+F.fI(set_x)),F.tI(mobz[n-0].posy-F.fI(16+16)+F.fI(set_y)),20);
            }
            if(mobz[n-0].des==1){
                M.G.drawImage(imm[animslot+F.tI(anm)-0],F.tI(mobz[n-0].posx-F.fI(8)+F.fI(set_x)),F.tI(mobz[n-0].posy-F.fI(16+16)+F.fI(set_y)),20);
            }
            if(mobz[n-0].des==2){
                M.G.drawImage(imm[(animslot+2)+F.tI(anm)-0],F.tI(mobz[n-0].posx-F.fI(8)+F.fI(set_x)),F.tI(mobz[n-0].posy-F.fI(16+16)+F.fI(set_y)),20);
            }
            // Direction 4 draws the still frame with map.f1 or map.f2 over it, chosen by the
            // animation phase.
            if(mobz[n-0].des==4){
                M.G.setColor(255,255,255);
                M.G.drawImage(imm[animslot-0],F.tI(mobz[n-0].posx-F.fI(8)+F.fI(set_x)),F.tI(mobz[n-0].posy-F.fI(16+16)+F.fI(set_y)),20);
                if(F.tI(anm)==0)
                    M.G.drawImage(map.f1,F.tI(mobz[n-0].posx-F.fI(8)+F.fI(set_x)),F.tI(mobz[n-0].posy-F.fI(16)+F.fI(set_y)),20);
                else
                    M.G.drawImage(map.f2,F.tI(mobz[n-0].posx-F.fI(8)+F.fI(set_x)),F.tI(mobz[n-0].posy-F.fI(16)+F.fI(set_y)),20);
            }
            // The last damage value floats up as tim counts down from 30 or 35; y =
            // posy-30-(30-tim), so it rises one pixel per unit of tim spent.
            if(mobz[n-0].tim>F.fI(0)){
                M.G.setColor(200,0,0);
                M.G.drawString(""+mobz[n-0].damz+"",F.tI(mobz[n-0].posx-F.fI(8)+F.fI(set_x)),F.tI(mobz[n-0].posy-F.fI(30)-(F.fI(30)-mobz[n-0].tim)+F.fI(set_y)),20);
                mobz[n-0].tim = mobz[n-0].tim - (F.M(F.fI(1),map.deltatime));
            }
        }
     }
}
/**
 * Per-frame update of each live mob: removal near the map edge, falling and fall damage, the angry
 * mobs' state choice and chase, and walking.
 */
static public void moblife()throws Exception
{
    int yt = 0;
    for(int n=1;n<=24;n++){
        if(mobz[n-0].num>0){
            // Mobs within 4 columns of either edge are removed, except those dropping item 179;
            // the rest of the update still runs for that pass.
            if((mobz[n-0].posx<F.fI(4*16))|(mobz[n-0].posx>F.fI((128-4)*16)))
                if(mobz[n-0].num_drop!=179){
                    mobz[n-0].num = 0;
                    System.out.println(("Моб под номером "+n)+(" вышел за пределы карты и был удален"));
                }
            // yt is the ground height map.gettarget2 gives just inside the mob's position; the mob
            // falls toward it.
            yt = map.gettarget2(F.tI(mobz[n-0].posx+F.fI(2)),F.tI(mobz[n-0].posy-F.fI(2)));
            // Fall speed grows by 1 per frame up to 20; mobatack sets it to -2, which makes a
            // short hop.
            if(mobz[n-0].speedy<20)
                mobz[n-0].speedy++;
            if(mobz[n-0].posy<F.fI(yt))
                mobz[n-0].posy = mobz[n-0].posy+F.M(F.fI(mobz[n-0].speedy),map.deltatime);
             else{
                // Landing faster than 10 costs 4 life, and faster than 19 costs 4 more; at speed
                // 20 both apply, so damz shows the total, -8.
                if(mobz[n-0].speedy>10){
                    mobz[n-0].life = mobz[n-0].life -(4);
                    mobz[n-0].damz = -4;
                    mobz[n-0].tim = F.fI(35);
                }
                if(mobz[n-0].speedy>19){
                    mobz[n-0].life = mobz[n-0].life -(4);
                    mobz[n-0].damz = -8;
                    mobz[n-0].tim = F.fI(35);
                }
                mobz[n-0].posy = F.fI(yt);
                mobz[n-0].speedy = 0;
            }
            if((mobz[n-0].angry!=0)&(mobz[n-0].des!=4)){
                // While map.gtime > 0, angry mobs other than 151 and creeper drops, outside biomes
                // 33 and 66, switch to state 4, which mobdamage drains by 6 life per call.
                if((map.gtime>0)&(mobz[n-0].num_drop!=151)&(mobz[n-0].num_drop!=creeper_drop)&(map.now_biome!=33)&(map.now_biome!=66))
                    mobz[n-0].des = 4;
                // Within 96 px of the player on both axes, chasing overrides the state set just
                // above.
                if((Math.abs(F.tI(mobz[n-0].posx-pers._pos.x))<=6*16)&(Math.abs(F.tI(mobz[n-0].posy-pers._pos.y))<=6*16)){
                    dism = dism;
                    if(mobz[n-0].posx>pers._pos.x){
                        // The walk is allowed only when map.isblockcoll gives 0 for the block
                        // beside map.dsxx/map.dsyy; otherwise the mob stands.
                        if(map.isblockcoll(map.dsxx-1,map.dsyy-1)==0)
                            mobz[n-0].des = 2;
                         else
                            mobz[n-0].des = 0;
                    }
                    if(mobz[n-0].posx<pers._pos.x){
                        if(map.isblockcoll(map.dsxx+1,map.dsyy-1)==0)
                            mobz[n-0].des = 1;
                         else
                            mobz[n-0].des = 0;
                    }
                    // Mobs dropping 142 stop within 64 px horizontally, which is inside the 112 px
                    // range where mobdistanceatack has them shoot.
                    if((mobz[n-0].num_drop==142)&(Math.abs(F.tI(mobz[n-0].posx-F.fI(F.tI(pers._pos.x))))<=4*16))
                        mobz[n-0].des = 0;
                    if((Math.abs(F.tI(mobz[n-0].posx-pers._pos.x))<=6))
                        mobz[n-0].des = 0;
                }
            }
            // Walking only runs while map.dsxx and map.dsyy are 3..125.
            if(((map.dsxx>2)&(map.dsxx<128-2)&(map.dsyy>2)&(map.dsyy<128-2))){
                if((mobz[n-0].des==1)){
                    if(mobz[n-0].posx<F.fI((128-1)*16)){
                        // ~x != 0 fails only when isblockcoll returns -1, so the step is taken for
                        // any other result.
                        if(~map.isblockcoll(map.dsxx+1,map.dsyy-1)!=0)
                            mobz[n-0].posx = mobz[n-0].posx +(F.M(F.fI(mobz[n-0].speed),map.deltatime));
                     }else
                        mobz[n-0].posx = F.fI((128-1)*16-1);
                }
                if((mobz[n-0].des==2)){
                    if(mobz[n-0].posx>F.fI(16)){
                        if(~map.isblockcoll(map.dsxx-1,map.dsyy-1)!=0)
                            mobz[n-0].posx = mobz[n-0].posx -(F.M(F.fI(mobz[n-0].speed),map.deltatime));
                     }else
                        mobz[n-0].posx = F.fI(17);
                }
                // Keeps posx inside 16..127*16, above the edge band that removes mobs.
                if((mobz[n-0].posx<=F.fI(16)))
                    mobz[n-0].posx = F.fI(20);
                if(mobz[n-0].posx>=F.fI((128-1)*16))
                    mobz[n-0].posx = F.fI((128-1)*16-1);
            }
        }
     }
}
/**
 * Advances the shared animation phase by deltatime and wraps it to 0 once it reaches
 * F.fI(1,50000).
 */
static public void mobanim()throws Exception
{
    anm = anm +F.M(map.deltatime,F.fI(0,70000-1));
    if(anm>=F.fI(1,50000))
        anm = F.fI(0);
}
/**
 * Applies tile effects to the player and to each mob, and contact damage from angry mobs; nowproj
 * != 0 turns off the contact damage.
 */
static public void mobdamage(int nowproj)throws Exception
{
    int mx = 0;
    int my = 0;
    // The player's tile is indexed from 1-based map.dsx/dsy: tile 13 costs 4 life and ends
    // boating, and tile 4 starts effect 1.
    if(map.map[map.dsx-1][map.dsy-1]==13){
        pers._life = pers._life -(F.fI(4));
        map.in_boat = 0;
    }
    if(map.map[map.dsx-1][map.dsy-1]==4)
        map.addeffect(1,-1);
    for(int n=1;n<=24;n++){
        if(mobz[n-0].num!=0){
            // Tile coordinates of the mob, 1-based and clamped to 2..126, so the explosion below
            // stays inside the map.
            mx = (F.tI(mobz[n-0].posx)/16)+1;
            my = (F.tI(mobz[n-0].posy)/16)+1;
            if(mx<2)
                mx = 2;
            if(mx>128-2)
                mx = 128-2;
            if(my<2)
                my = 2;
            if(my>128-2)
                my = 128-2;
            // Tile 4 at the mob's body takes it out of state 4 and makes it walk right, while tile
            // 13 puts it into state 4.
            if((map.getid(F.tI(mobz[n-0].posx),F.tI(mobz[n-0].posy-F.fI(8)))==4)&(mobz[n-0].des==4)){
                mobz[n-0].des = 1;
            }
            if(map.getid(F.tI(mobz[n-0].posx),F.tI(mobz[n-0].posy-F.fI(8)))==13)
                mobz[n-0].des = 4;
            if(mobz[n-0].des==4)
                mobz[n-0].life = mobz[n-0].life -(6);
            // Mobs killed here leave no drop and give no xp.
            if(mobz[n-0].life<=0)
                mobz[n-0].num = 0;
            if(mobz[n-0].angry!=0)
                if((nowproj==0)&(Math.abs(F.tI(mobz[n-0].posx-pers._pos.x))<16)&(Math.abs(F.tI(mobz[n-0].posy-pers._pos.y))<26)){
                    if(map.vibraon!=0)
                        VibrationHelper.vibrate(50);
                    pers._life = pers._life -(F.M(F.fI(mobz[n-0].damage*map.now_mode),map.deltatime));
                    // Knocks the player upward and stops the mob.
                    pers._speed.y = F.fI(-4);
                    pers._pos.y = pers._pos.y -(F.fI(1));
                    mobz[n-0].des =  0;
                    if(mobz[n-0].num_drop==40){
                        mobz[n-0].posy = mobz[n-0].posy -(F.fI(3));
                        map.addeffect(2,200);
                    }
                    // A mob with the creeper drop writes tile 35 at its own tile, calls map.acttnt
                    // there, and is removed.
                    if(mobz[n-0].num_drop==creeper_drop){
                        map.setmap(mx,my,35,-1);
                        if(map.acttnt(mx,my)==1){
                        }
                        mobz[n-0].num = 0;
                    }
                }
        }
     }
}
/**
 * Ranged and special behaviour: mobs dropping 142 shoot arrows, and mobs dropping 151 teleport and
 * move blocks.
 */
static public void mobdistanceatack()throws Exception
{
    int dd = 0;
    int dt = 0;
    int mx = 0;
    int my = 0;
    for(int n=1;n<=24;n++){
        if(mobz[n-0].num!=0){
            // Shooting range is under 112 px horizontally and under 48 px vertically. A shot is
            // fired on every call while in range, limited only by the 5 arrow slots.
            if((mobz[n-0].num_drop==142)&(Math.abs(F.tI(pers._pos.x-mobz[n-0].posx))<16*7)&(Math.abs(F.tI(pers._pos.y-mobz[n-0].posy))<16*3)){
                dd =  -5;
                if(mobz[n-0].posx<pers._pos.x)
                    dd = dd*-1;
                // Horizontal speed is ±5 toward the player, and vertical speed is the height gap
                // divided by 5; for example, a player 50 px lower gives 10.
                dt = F.tI(F.D(pers._pos.y-mobz[n-0].posy,F.fI(Math.abs(dd))));
                // pl = 0, so arrowphys tests this arrow against the player, not against mobs.
                mobs.addarrow(F.tI(mobz[n-0].posx),F.tI(mobz[n-0].posy-F.fI(20)),dd,dt,0);
            }
            if(mobz[n-0].num_drop==151){
                // Values 36..49 of 50 teleport the mob in 28% of calls, to a random column 5..122
                // on the height map.gettarget2 gives.
                if((M.RNG.nextInt()&Integer.MAX_VALUE )%(50)>35){
                    mobz[n-0].posx = F.fI(((M.RNG.nextInt()&Integer.MAX_VALUE )%(128-10)+(5))*16);
                    mobz[n-0].posy = F.fI(map.gettarget2(F.tI(mobz[n-0].posx),16)-4);
                }
                // Only 4 values in 300 (296..299) trigger a pick-up or put-down.
                if((M.RNG.nextInt()&Integer.MAX_VALUE )%(300)>295){
                    mx = (F.tI(mobz[n-0].posx)/16)+1;
                    my = (F.tI(mobz[n-0].posy)/16)+1;
                    if(mx<2)
                        mx = 2;
                    if(mx>128-1)
                        mx = 128-1;
                    if(my<2)
                        my = 2;
                    if(my>128-2)
                        my = 128-2;
                    // An empty-handed mob takes a tile of id 1, 2 or 28 from its own cell. One
                    // carrying a block writes id 1, with mapc -1, into the tile above and empties
                    // its hands.
                    if(mobz[n-0].par==0){
                        // pick up the block the mob stands in
                        if((map.map[mx-1][my-1]==1)|(map.map[mx-1][my-1]==2)|(map.map[mx-1][my-1]==28)){
                            mobz[n-0].par = map.map[mx-1][my-1];
                            map.map[mx-1][my-1] = 0;
                            map.mapc[mx-1][my-1] = 0;
                        }
                    }else{
                        map.mapc[mx-1][my-1-1] = -1;
                        map.map[mx-1][my-1-1] = 1;
                        mobz[n-0].par =  0;
                    }
                }
            }
        }
     }
}
/**
 * Player attack at pixel (set_x, set_y): every live mob within 24 px horizontally and 28 px
 * vertically takes set_damage.
 */
static public void mobatack(int set_x,int set_y,int set_damage)throws Exception
{
    for(int n=1;n<=24;n++){
        if(mobz[n-0].num!=0)
            if((Math.abs(F.tI(mobz[n-0].posx-F.fI(set_x)))<(8+16))&(Math.abs(F.tI(mobz[n-0].posy-F.fI(set_y)))<(12+16))){
                mobz[n-0].life = mobz[n-0].life -(set_damage);
                mobz[n-0].damz = set_damage*-1;
                if(mobz[n-0].speedy>-1)
                    mobz[n-0].speedy = -2;
                mobz[n-0].posy = mobz[n-0].posy-F.M(F.fI(2),map.deltatime);
                // Hitting a mob that drops 151 or 155 makes it angry, with damage 2 or 4.
                if(mobz[n-0].num_drop==151){
                    mobz[n-0].damage = 2;
                    mobz[n-0].angry = -1;
                }
                if(mobz[n-0].num_drop==155){
                    mobz[n-0].damage = 4;
                    mobz[n-0].angry = -1;
                }
                // A mob that is still passive after this runs away from the player.
                if(~mobz[n-0].angry!=0)
                    if(mobz[n-0].posx>pers._pos.x)
                        mobz[n-0].des = 1;
                     else
                        mobz[n-0].des = 2;
                mobz[n-0].tim = F.fI(35);
                if((mobz[n-0].life<=0)){
                    // A kill wears the selected item: a tool with r == 0 starts at 250,
                    // TileRules.adjustOffset sets the new r, and r == 1 empties the slot. This
                    // runs once per mob killed.
                    if((pers.item[pers.itemsel-1].r==0)&(map.istool(pers.item[pers.itemsel-1].x)!=0))
                        pers.item[pers.itemsel-1].r = 250;
                    pers.item[pers.itemsel-1].r = TileRules.adjustOffset(pers.item[pers.itemsel-1].x,pers.item[pers.itemsel-1].r);
                    if((pers.item[pers.itemsel-1].r==1)){
                        pers.item[pers.itemsel-1].x = 0;
                        pers.item[pers.itemsel-1].r = 0;
                        pers.item[pers.itemsel-1].y = 0;
                    }
                    pers.refreshii();
                    pers._xp++;
                    mobz[n-0].num = 0;
                    map.dropadd(mobz[n-0].num_drop,1,F.tI(mobz[n-0].posx),F.tI(mobz[n-0].posy-F.fI(8)),0,-1);
                }
            }
     }
}
/**
 * Loads the sheet for template id from the bundled "/name.png", or from rescraft/mobs/name.png
 * under map.root when that file exists. It cuts two 16x32 frames at x 0 and 16 into imm slots
 * (id-1)*4..+3.
 */
static public void loadmob(int id,String name)throws Exception
{
    String s = null;
    int anim = 0;
    Image i = null;
    i = Image.createImage(1,1);
    anim = (id-1)*4;
    i = Image.createImage("/"+name+".png");
    s = map.root+("rescraft/mobs/")+(name);
    if(Lib_jsr75i.file_exists((s+".png"))==1)
        i = Lib_imloadjsr75.loadimage((s+".png"));
    // Slots 0/1 take the two frames with mode 2 and slots 2/3 take them with mode 0; drawmobs uses
    // 0/1 for rightward walking and 2/3 for leftward walking.
    imm[anim-0] = Lib_canvas.rotate_image_from_image(i,0,0,16,32,2);
    imm[anim+1-0] = Lib_canvas.rotate_image_from_image(i,16,0,16,32,2);
    imm[anim+2-0] = Lib_canvas.rotate_image_from_image(i,0,0,16,32,0);
    imm[anim+3-0] = Lib_canvas.rotate_image_from_image(i,16,0,16,32,0);
}
/**
 * Parses one template line into the first empty shab slot; when all 13 are used, the line is
 * ignored.
 */
static public void loadmobfromstr(String str,int angr)throws Exception
{
    String ns = null;
    R_501 spw = new R_501();
    int num = 0;
    int le = 0;
    int ty = 1;
    ns = "";
    num = -1;
    for(int n=1;13>=n;n++)
        if(shab[n-1].num==0){
            num = n;
            break;
        }
    if((num<=0)|(num>13))
        return ;
    // fields are separated by '(', ',' and ')': image name, drop, life, speed, damage, spawn place
    for(int n=0;str.length()>=n;n++){
        // Characters build up in ns until a delimiter ends the field. For example,
        // "name(10,20,2,3,0)" gives image "name", drop 10, life 20, speed 2, damage 3 and spw 0,
        // and parsing stops at ')'.
        le = S.gc(str,n);
        if((le==(int)'(')|(le==(int)',')|(le==(int)')')){
            if(ty==1){
                loadmob(num,ns);
                ns = "";
            }
            if(ty==2){
                spw.num_drop = S.parseInt(ns);
                ns = "";
            }
            if(ty==3){
                spw.life = S.parseInt(ns);
                ns = "";
            }
            if(ty==4){
                spw.speed = S.parseInt(ns);
                ns = "";
            }
            if(ty==5){
                spw.damage = S.parseInt(ns);
                ns = "";
            }
            if(ty==6){
                spw.spw = S.parseInt(ns);
                ns = "";
            }
            if(le==(int)')')
                break;
            // Fields past the sixth are skipped, and fields that never reach a delimiter keep
            // spw's initial values.
            ty++;
         }else
            ns = ns+(""+((char)le)+"");
     }
    shab[num-1].num_drop = spw.num_drop;
    shab[num-1].life = spw.life;
    shab[num-1].speed = spw.speed;
    shab[num-1].damage = spw.damage;
    shab[num-1].num = num;
    shab[num-1].spw = spw.spw;
    // A template counts as angry (-1) only when its damage is positive.
    if(spw.damage>0)
        shab[num-1].angry = -1;
     else
        shab[num-1].angry = 0;
    if(shab[num-1].angry!=0)
        an++;
     else
        un++;
}
/**
 * Empties all 13 templates and resets the counts; speed, spw and the images in imm are left as
 * they were.
 */
static public void clearshabs()throws Exception
{
    Image i = null;
    i = Image.createImage(1,1);
    an = 0;
    un = 0;
    for(int n=1;13>=n;n++){
        shab[n-1].num_drop = 0;
        shab[n-1].num = 0;
        shab[n-1].damage = 0;
        shab[n-1].life = 0;
        shab[n-1].angry = 0;
    }
    Lib_memclean.clean();
}
/**
 * Rebuilds the templates from rescraft/mobs.inf under map.root, one line each, or from the bundled
 * resource res when that file is missing.
 */
static public void load(String res)throws Exception
{
    String ns = null;
    int v = 0;
    ns = "";
    creeper_drop =  191;
    // dism is set here to the screen width in 32 px columns minus 3.
    dism = M.I.getWidth()/32-3;
    anm = F.fI(0);
    // Must run before parsing, because loadmobfromstr only fills templates with num == 0.
    clearshabs();
    if(Lib_jsr75i.file_exists(map.root+("rescraft/mobs.inf"))==1){
        Lib_parse.clear();
        Lib_parse.line(Lib_jsr75i.read_file(map.root+("rescraft/mobs.inf")),""+('\n')+"");
        for(int n=0;Lib_parse.len()-1>=n;n++)
            mobs.loadmobfromstr(Lib_parse.get(n),-1);
     }else{
        InputStream stream = S.r(res);
        if(stream!=null){
            do{
                ns = S.nl(stream);
                // Reading stops, rather than skipping, at "#end", at an empty line or at any line
                // starting with '#'.
                if((ns.compareTo("#end")==0)|(ns.compareTo("")==0)|(S.gc(ns,0)==(int)'#'))
                    break;
                mobs.loadmobfromstr(ns,-1);
            }while(!((ns.compareTo("#end")==0)|(ns.compareTo("")==0)));
        }
        S.r(stream);
    }
}
}
