/*
 * Runs the whole game on one full-screen canvas: run calls R, which sets up shared static state,
 * asks about sound, shows the intro and enters the menuzz menu loop. Menu choices prepare or load
 * a world and call mainproc, the frame loop that draws, steps physics, reads keys and acts until
 * worldgen.fend becomes -1. Keys arrive through KC, consumed once per press by takekc, and KP,
 * which holds the code while the key is down. Each frame drawn through G is shown by T.repaint
 * plus T.serviceRepaints, which paint answers by drawing I. Flags hold 0 or -1, so ~flag != 0
 * means the flag is not -1.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable {
  /**
   * Shared random source; every roll masks nextInt with Integer.MAX_VALUE first so the remainder
   * is never negative, e.g. a roll % 17 + 40 always lands in 40..56.
   */
  public static Random RNG;
  public static Image I;
  /**
   * The canvas instance that the static routines repaint and whose getGameAction turns raw key
   * codes into game actions.
   */
  public static M T;
  public static Graphics G;
  /**
   * Last pressed key code, kept until takekc reads it and sets it back to 0, so each press
   * triggers a one-shot action once; writer and reader both lock on M.class.
   */
  public static int KC;
  /**
   * Code of the key currently held, set on every press and cleared on any release, so mainproc
   * reads it each frame for continuous actions such as walking and breaking.
   */
  public static int KP;
  public static int[] IC;
  /**
   * Key value for the current frame in mainproc; it holds a raw code or a game action depending on
   * where it was last converted with getGameAction.
   */
  public static int key;
  public static int ac;
  public static int dxi;
  /**
   * Screenshot request, -1 while pending. For that frame mainproc skips the side strips, item bar,
   * aiming line, HUD and cursor, then calls take_screen after the frame is shown and sets it back
   * to 0.
   */
  public static int is_screen;
  /**
   * Set to -1 together with is_screen to ask for a PNG instead of a BMP; take_screen resets it to
   * 0.
   */
  public static int is_png;
  /**
   * Sound switch chosen at startup, -1 for on; auplay and musicstart do nothing while it is 0.
   */
  public static int isaudioplaybool;
  public static int newiter;
  /**
   * Name of the clip last loaded by auplay, without extension; musicstart empties it so the next
   * auplay loads its file again instead of only restarting the player.
   */
  public static String now_audio;

  /**
   * Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased, which is
   * how KC and KP get filled.
   */
  public M() {
    super(false);
    setFullScreenMode(true);
  }

  public void paint(Graphics gfx) {
    gfx.drawImage(I, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  public void run() {
    // Any exception from R is printed, and the application is then closed through destroyApp.
    try {
      R();
    } catch (Exception e) {
      e.printStackTrace();
      FW.fw.destroyApp(true);
    }
  }

  /**
   * KC is written under the same M.class lock that takekc holds, so a press that lands while
   * takekc runs is not lost between its read and its reset.
   */
  public void keyPressed(int value) {
    synchronized (M.class) {
      KC = value;
    }
    KP = value;
  }

  /**
   * Returns the pending press and clears it, so a second call in the same frame sees 0; being
   * static synchronized, it locks M.class like keyPressed.
   */
  static synchronized int takekc() {
    int value = KC;
    KC = 0;
    return value;
  }

  /**
   * Clears KP whatever key was released, so with two keys down, releasing either one stops the
   * held action until a new press.
   */
  public void keyReleased(int value) {
    KP = 0;
  }

  /**
   * Plays a named clip from the resource '/' + name + '.mp3'. Called with the clip already loaded
   * it only restarts playback, which lets mainproc call it on every walking frame for the step
   * sound without reloading.
   */
  public static void auplay(String filename) throws Exception {
    if (isaudioplaybool != 0) {
      if (now_audio.compareTo(filename) == 0) {
        SoundPlayer.start();
      } else {
        String path = "/" + filename;
        // A zero from playFile leaves now_audio unchanged, so the next call with the same name
        // tries loading again.
        if (SoundPlayer.playFile(path + ".mp3", "audio/mpeg") != 0) {
          // the step sound loops, all others play once
          if (filename.compareTo("step") == 0) {
            SoundPlayer.setLoopCount(-1);
          } else {
            SoundPlayer.setLoopCount(1);
          }
          SoundPlayer.start();
          now_audio = new String(filename);
        }
      }
    }
  }

  public static void austop() throws Exception {
    SoundPlayer.stop();
  }

  /**
   * Saves a numbered screenshot under map.root + "rescraft/scr/", creating the folder first if
   * needed. The number comes from the counter file ".id" in that folder: read, add one, write
   * back, then used in the image name.
   */
  public static void take_screen() throws Exception {
    Image scr = Image.createImage(1, 1);
    String mem = new String(map.root + "rescraft/scr/");
    // create the screenshot folder
    if (Lib_jsr75i.file_exists(mem) != 1) {
      Lib_jsr75i.create_folder(mem);
    }
    // read ID
    int number = 0;
    if (Lib_jsr75i.file_exists(mem + ".id") == 1 && Lib_jsr75i.open_file(mem + ".id") == 1) {
      // Example: a counter holding 4 gives img5; a missing or unopenable counter file starts from
      // 0, giving img1.
      number = worldsave.read_int();
      Lib_jsr75i.close_file(mem + ".id");
    }
    int local_rs_id = number + 1;
    // The counter file is deleted and created again before writing, so it holds only the new
    // number.
    Lib_jsr75i.delete_file(mem + ".id");
    Lib_jsr75i.file_create(mem + ".id");
    // write ID
    if (Lib_jsr75i.open_file(mem + ".id") == 1) {
      worldsave.write_int(local_rs_id);
      Lib_jsr75i.close_file(mem + ".id");
    }

    Lib_beta.createimage(10, 10);
    Lib_beta.replace();
    scr = Lib_beta.getimage();
    Lib_beta.replace();
    Lib_beta.createimage(0, 0);

    // With is_png at -1 only the PNG is written; at 0 only the BMP.
    if (~is_png != 0) {
      Lib_bmp.savebmp(scr, mem + "img" + local_rs_id + ".bmp");
    }
    if (is_png != 0) {
      ImageFileSaver.saveImage(scr, mem + "img" + local_rs_id + ".png");
    }
    // white flash
    G.setColor(255, 255, 255);
    G.fillRect(0, 0, I.getWidth(), I.getHeight());
    T.repaint();
    T.serviceRepaints();
    // The white fill stays on screen for the 50 ms sleep before mainproc draws its next frame over
    // it; is_png is cleared so the following shot defaults to BMP.
    Thread.sleep(50);
    is_png = 0;
  }

  // Opens the window of a nearby mob that drops item 137; returns -1 if one was found.
  public static int isgitel() throws Exception {
    // Scans mob slots 0 to 24 for a live mob (num > 0) with drop id 137 less than 32 away
    // horizontally and 40 vertically from the player, distances taken after F.tI; only the first
    // match is used.
    int found = 0;
    for (int i = 0; i <= 24; i++) {
      if (mobs.mobz[i].num > 0 && mobs.mobz[i].num_drop == 137
          && Math.abs(F.tI(pers._pos.x - mobs.mobz[i].posx)) < 32
          && Math.abs(F.tI(pers._pos.y - mobs.mobz[i].posy)) < 40) {
        if (mobs.mobz[i].par == 0) {
          // A mob's par is rolled once, on first use, to a value in 40..56 and kept afterwards, so
          // the same mob always passes the same value to pers.openr.
          mobs.mobz[i].par = (RNG.nextInt() & Integer.MAX_VALUE) % 17 + 40;
        }
        pers.openr(mobs.mobz[i].par, map.dsx, map.dsy);
        // mainproc tests ~isgitel() != 0, so returning -1 cancels the other use-item actions for
        // that key press.
        found = -1;
        break;
      }
    }
    return found;
  }

  // Fills empty buckets with milk when standing next to a mob that drops item 132.
  public static void getmilk() throws Exception {
    // For every live mob within the same reach as in isgitel with drop id 132, each of the 42
    // slots holding item 156 gives up one unit and pers.additem adds one item 186. Example: one
    // such mob and two slots of 156 yield two 186 and leave each slot one lower; a slot that
    // reaches 0 is emptied by setting its id to 0.
    for (int m = 0; m <= 24; m++) {
      if (mobs.mobz[m].num > 0 && mobs.mobz[m].num_drop == 132
          && Math.abs(F.tI(pers._pos.x - mobs.mobz[m].posx)) < 32
          && Math.abs(F.tI(pers._pos.y - mobs.mobz[m].posy)) < 40) {
        for (int slot = 1; slot <= 42; slot++) {
          if (pers.item[slot - 1].x == 156 && pers.item[slot - 1].y > 0) {
            pers.item[slot - 1].y = pers.item[slot - 1].y - 1;
            if (pers.item[slot - 1].y <= 0) {
              pers.item[slot - 1].x = 0;
            }
            pers.additem(186, 1, 0);
          }
        }
      }
    }
  }

  /**
   * Shows the sleep screen: a full-screen colour drifting channel by channel, the lang(9) text
   * centred in the complementary colour, and black bars over the top and bottom fifths. It blocks
   * for 300 frames with a 20 ms sleep each, at least six seconds.
   */
  public static void imsleep() throws Exception {
    // Each channel starts in 0..154 and moves by its own step of 1..5 per frame.
    int red = (RNG.nextInt() & Integer.MAX_VALUE) % 155;
    int redStep = (RNG.nextInt() & Integer.MAX_VALUE) % 5 + 1;
    int green = (RNG.nextInt() & Integer.MAX_VALUE) % 155;
    int greenStep = (RNG.nextInt() & Integer.MAX_VALUE) % 5 + 1;
    int blue = (RNG.nextInt() & Integer.MAX_VALUE) % 155;
    int blueStep = (RNG.nextInt() & Integer.MAX_VALUE) % 5 + 1;
    for (int frame = 1; frame <= 300; frame++) {
      G.setColor(red, green, blue);
      G.fillRect(0, 0, I.getWidth(), I.getHeight());
      G.setColor(255 - red, 255 - green, 255 - blue);
      G.drawString(tmenu.lang(9), (I.getWidth() - G.getFont().stringWidth(tmenu.lang(9))) / 2,
          I.getHeight() / 2 - tmenu.sh / 2, Graphics.TOP | Graphics.LEFT);
      G.setColor(0, 0, 0);
      G.fillRect(0, 0, I.getWidth(), I.getHeight() / 5);
      G.fillRect(0, I.getHeight() - I.getHeight() / 5, I.getWidth(), I.getHeight() / 5);
      T.repaint();
      T.serviceRepaints();
      Thread.sleep(20);
      red += redStep;
      green += greenStep;
      blue += blueStep;
      // Bouncing: a channel passing 255 jumps back to 155 and reverses, one going below 0 is set
      // to 0 and reverses. Example: red 253 with step 4 reaches 257, becomes 155 and then falls by
      // 4 per frame.
      if (red > 255) {
        red = 155;
        redStep *= -1;
      }
      if (red < 0) {
        red = 0;
        redStep *= -1;
      }
      if (green > 255) {
        green = 155;
        greenStep *= -1;
      }
      if (green < 0) {
        green = 0;
        greenStep *= -1;
      }
      if (blue > 255) {
        blue = 155;
        blueStep *= -1;
      }
      if (blue < 0) {
        blue = 0;
        blueStep *= -1;
      }
    }
  }

  /**
   * Shows the minimap screen: a bottom bar with lang(8), the map drawn by map.drawmipmap into a
   * 128 by 128 area and the current level number, then waits.
   */
  public static void minimap() throws Exception {
    G.setColor(0, 0, 0);
    G.fillRect(0, I.getHeight() - tmenu.sh - 2, I.getWidth(), tmenu.sh + 2);
    G.setColor(255, 255, 255);
    G.drawString(tmenu.lang(8), 5, I.getHeight() - tmenu.sh, Graphics.TOP | Graphics.LEFT);
    map.drawmipmap(1, 1, 128, 128);
    G.setColor(220, 220, 220);
    // The level text is drawn twice, light grey one pixel right of and below the black copy,
    // giving it a shadow.
    G.drawString("Level = " + map.now_level, (I.getWidth() - 128) / 2 + 2, I.getHeight() / 2 + 68,
        Graphics.TOP | Graphics.LEFT);
    G.setColor(0, 0, 0);
    G.drawString("Level = " + map.now_level, (I.getWidth() - 128) / 2 + 1, I.getHeight() / 2 + 67,
        Graphics.TOP | Graphics.LEFT);
    T.repaint();
    T.serviceRepaints();
    int pressed;
    // Polls every 100 ms. The loop ends on a key whose game action is 8 or whose raw code equals
    // tmenu.ke5; a touch click is substituted as code 53, which ends it only if it passes one of
    // those two tests. Reading through takekc also discards other presses made while waiting.
    do {
      Thread.sleep(100);
      pressed = takekc();
      tmenu.sestepmenu();
      if (tmenu.seclicked() != 0) {
        pressed = 53;
      }
      tmenu.seclear();
    } while (!((pressed != 0 ? T.getGameAction(pressed) : 0) == 8 || pressed == tmenu.ke5));
  }

  /**
   * The game frame loop. Each pass draws sky, weather, world, mobs, player and interface, runs
   * physics and timed updates, handles held keys from KP for moving and breaking, then one-shot
   * presses from takekc for items, placing and menus, then death, camera and world time. It
   * returns once worldgen.fend is -1.
   */
  public static void mainproc() throws Exception {
    int pi = F.fI(3, 14149);
    tmenu.obl_init();
    // Three countdown timers drive periodic work: damageTimer (damage, spawning, breath),
    // secondTimer (per-second updates and animations) and slowTimer (ranged attacks and hunger
    // drain). Each is lowered every frame by a deltatime-scaled amount and, once not above
    // F.fI(0), runs its block and is reloaded.
    int damageTimer = F.fI(5);
    int secondTimer = F.fI(2);
    int slowTimer = F.fI(5);
    worldgen.fend = 0;
    tmenu.mode = 1;
    worldgen.debugt = 0;
    tmenu.arls = 1;
    tmenu.arl = 0;
    // Adding the pause command lets the check near the end of the frame compare tmenu.cmd with
    // tmenu.c_pause and open the game menu.
    FW.CD.addCommand(tmenu.c_pause);
    T.repaint();
    T.serviceRepaints();
    tmenu.fpps = 1;
    pers.refreshii();
    int skyR = 1;
    int skyG = 1;
    int skyB = 1;
    // global_world_time carries the running clock; gtime is its integer form, recomputed from it
    // near the end of each frame and used by every time test.
    map.global_world_time = F.fI(map.gtime);
    System.out.println("STARTMAIN");
    do {
      // A player whose x equals F.fI(0) is moved to F.fI(128 / 2 * 16), built from the middle of
      // the 128 columns of 16.
      if (pers._pos.x == F.fI(0)) {
        pers._pos.x = F.fI(128 / 2 * 16);
      }
      // sky colour from the time of day
      if (map.gtime < 0) {
        skyR = 1;
        skyG = 1;
        skyB = 1;
      }
      // Sky colour by time: gtime above 255 gives (0,128,255); 0..255 ramps as (1, gtime/2,
      // gtime), e.g. 100 gives (1,50,100); below 0 it is (1,1,1), except below -4245 where it
      // ramps up from |gtime| - 4245, e.g. -4400 gives (0,77,155). That last test comes after the
      // "below 0" one so it overrides it.
      if (map.gtime >= 0 && map.gtime <= 255) {
        skyR = 1;
        skyG = map.gtime / 2;
        skyB = map.gtime;
      }
      if (map.gtime > 255) {
        skyR = 0;
        skyG = 128;
        skyB = 255;
      }
      if (map.gtime < -4245) {
        skyR = 0;
        skyG = (Math.abs(map.gtime) - 4245) / 2;
        skyB = Math.abs(map.gtime) - 4245;
      }
      // The base fill is drawn first; biomes 66 and 33 then paint their own gradients, and in
      // world 0 the sky gradient, with its lower colour at half the upper, is drawn last over
      // them.
      G.setColor(1, 50, 100);
      G.fillRect(0, 0, I.getWidth(), I.getHeight());
      if (map.now_biome == 66) {
        tmenu.drawgradientbg(0, 0, 0, 150, 0, 0);
      }
      if (map.now_biome == 33) {
        tmenu.drawgradientbg(0, 0, 0, 40, 40, 40);
      }
      if (map.now_world == 0) {
        tmenu.drawgradientbg(skyR, skyG, skyB, skyR / 2, skyG / 2, skyB / 2);
        if (map.gtime < 200 && map.b_1 != 0) {
          tmenu.drawstars();
        }
        // sky body moving along an arc
        if (map.gtime < 0) {
          // The body image slides across as time runs: the integer part (width+50)*|gtime|/4500 at
          // night or (width+60)*(4500-gtime)/4500 by day grows from 0 toward the full width, while
          // the height follows a curve from F.s of the elapsed share of 4500. sv2 is used when
          // gtime is negative, sv1 otherwise.
          tmenu.txps = map.round(F.fI((I.getWidth() + 50) * Math.abs(map.gtime) / 4500)) - 60;
          tmenu.typs = map.round(F.fI(I.getHeight() / 4 + 20)
              - F.M(F.fI(I.getHeight() / 4), F.s(F.D(F.M(F.fI(Math.abs(map.gtime)), pi), F.fI(4500)))));
          G.drawImage(tmenu.sv2, tmenu.txps, tmenu.typs, Graphics.TOP | Graphics.LEFT);
        } else {
          tmenu.txps = map.round(F.fI((I.getWidth() + 60) * (4500 - map.gtime) / 4500)) - 60;
          tmenu.typs = map.round(F.fI(I.getHeight() / 4 + 20)
              - F.M(F.fI(I.getHeight() / 4), F.s(F.D(F.M(F.fI(4500 - map.gtime), pi), F.fI(4500)))));
          G.drawImage(tmenu.sv1, tmenu.txps, tmenu.typs, Graphics.TOP | Graphics.LEFT);
        }
      }
      if (map.gtime > 0 && map.now_world == 0) {
        tmenu.obl_drawall();
      }
      // rain and lightning
      if ((map.brain & map.b_2) != 0) {
        // Lightning needs a roll above 990 out of 0..999, 9 chances in 1000 per frame, and only in
        // biomes 0, 1 and 3.
        if ((RNG.nextInt() & Integer.MAX_VALUE) % 1000 > 990
            && (map.now_biome == 0 || map.now_biome == 1 || map.now_biome == 3)) {
          tmenu.drawmolny();
        }
        if (map.now_world == 0) {
          map.drawrain(map.dx, map.dy);
        }
      }
      // Rain starts with 9 chances in 20000 per frame (rolls 19991..19999) and, while on, stops
      // with 5 in 10000, by setting map.brain to -1 or 0.
      if ((RNG.nextInt() & Integer.MAX_VALUE) % 20000 > 19990) {
        map.brain = -1;
      }
      if (map.brain != 0 && (RNG.nextInt() & Integer.MAX_VALUE) % 10000 < 5) {
        map.brain = 0;
      }

      // --------------- DRAW MAP -------------------
      map.drawmap(map.dx, map.dy);
      // tmenu.py is -1000 when no block is targeted, so the py > 0 test keeps the crack overlay
      // from indexing outside the map; map arrays are indexed from 1 in px and py, hence the -1.
      if (tmenu.power > 0 && tmenu.py > 0 && map.map[tmenu.px - 1][tmenu.py - 1] > 0) {
        map.drawbdm(tmenu.power, tmenu.px, tmenu.py, map.dx, map.dy);
      }
      // Draw order sets layering: mobs, drops and arrows over the map, then the player, then
      // water, shadows and effects over everything drawn so far.
      mobs.drawmobs(map.dx, map.dy);
      map.dropdraw(map.dx, map.dy);
      mobs.drawarrow(map.dx, map.dy);
      pers.draw(map.dx, map.dy, tmenu.power);
      map.drawwatermap(map.dx, map.dy);
      map.drawshadows(map.dx, map.dy);
      map.drawsing();
      map.draweffects(F.tI(pers._pos.x) + map.dx, F.tI(pers._pos.y) + map.dy);
      // With map.qa at 0 (stored as "00" by savequality) a 32-high black strip covers the top of
      // the screen.
      if (~map.qa != 0) {
        G.setColor(0, 0, 0);
        G.fillRect(0, 0, I.getWidth(), 32);
      }
      // Outside screenshot frames, map.light_1 and map.light_2 are tiled every 40 rows down the
      // left and right edges.
      if (~is_screen != 0) {
        for (int row = 0; row <= I.getHeight() / 40; row++) {
          G.drawImage(map.light_1, 0, row * 40, Graphics.TOP | Graphics.LEFT);
          G.drawImage(map.light_2, I.getWidth() - 40, row * 40, Graphics.TOP | Graphics.LEFT);
        }
      }
      if (~is_screen != 0) {
        pers.drawitems();
      }
      map.dynamiclight(map.dx, map.dy);
      // ------------ CALC LIGHT --------------------
      map.updateshadow2(map.dsx, map.dsy - 1, 4);
      map.updatelights(4);

      // bow aiming line
      if (~is_screen != 0 && pers.item[pers.itemsel - 1].x == 146 && pers.item[pers.itemsel - 1].y > 0) {
        G.setColor(255, 255, 255);
        // The line starts 24 ahead of the player in the facing direction pers._po and ends 16
        // ahead, 20 above the feet; tmenu.arl tilts it, moving the start 4 per step and the end 2,
        // with arl kept within -3..3 by the up and down keys.
        G.drawLine(F.tI(pers._pos.x + F.fI(map.dx) + F.fI(pers._po * 24)),
            F.tI(pers._pos.y + F.fI(map.dy) - F.fI(20) + F.fI(tmenu.arl * 4)),
            F.tI(pers._pos.x + F.fI(map.dx) + F.fI(pers._po * 16)),
            F.tI(pers._pos.y + F.fI(map.dy) - F.fI(20) + F.fI(tmenu.arl * 2)));
      }
      // ------------------- INTERFACE --------------
      if (~is_screen != 0) {
        // The four armour frames stack down the right edge at heights 0, 13, 28 and 42, and each
        // worn piece's image from map.bi is drawn over its frame.
        map.drawfps();
        G.drawImage(map.ar1, I.getWidth() - 16, 0, Graphics.TOP | Graphics.LEFT);
        G.drawImage(map.ar2, I.getWidth() - 16, 13, Graphics.TOP | Graphics.LEFT);
        G.drawImage(map.ar3, I.getWidth() - 16, 28, Graphics.TOP | Graphics.LEFT);
        G.drawImage(map.ar4, I.getWidth() - 16, 42, Graphics.TOP | Graphics.LEFT);
        if (pers._arm1.x > 0) {
          G.drawImage(map.bi[pers._arm1.x], I.getWidth() - 16, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (pers._arm2.x > 0) {
          G.drawImage(map.bi[pers._arm2.x], I.getWidth() - 16, 13, Graphics.TOP | Graphics.LEFT);
        }
        if (pers._arm3.x > 0) {
          G.drawImage(map.bi[pers._arm3.x], I.getWidth() - 16, 28, Graphics.TOP | Graphics.LEFT);
        }
        if (pers._arm4.x > 0) {
          G.drawImage(map.bi[pers._arm4.x], I.getWidth() - 16, 42, Graphics.TOP | Graphics.LEFT);
        }
        // tmenu.fpps rises while map.fps is above 20 and falls while below 20, never under 0; at
        // exactly 20 it is left alone.
        if (map.fps > 20) {
          tmenu.fpps++;
        }
        if (map.fps < 20 && tmenu.fpps > 0) {
          tmenu.fpps--;
        }
      }
      // block cursor
      if (tmenu.mode == 2 && ~is_screen != 0) {
        // The cursor is red when it sits on one of the player's two tiles (column dsx, rows dsy
        // and dsy-1) or when mapl there is not -1; otherwise green.
        if ((tmenu.px == map.dsx && (tmenu.py == map.dsy || tmenu.py == map.dsy - 1))
            || ~map.mapl[tmenu.px - 1][tmenu.py - 1] != 0) {
          G.setColor(255, 0, 0);
        } else {
          G.setColor(0, 250, 0);
        }
        // Tile to screen: (px-1)*16 + dx, e.g. px 5 with dx -40 gives 24. The six lines draw full
        // left and right sides and 4-pixel stubs at the corners of a 16 by 16 box.
        tmenu.pasx = (tmenu.px - 1) * 16 + map.dx;
        tmenu.pasy = (tmenu.py - 1) * 16 + map.dy;
        G.drawLine(tmenu.pasx, tmenu.pasy, tmenu.pasx, tmenu.pasy + 15);
        G.drawLine(tmenu.pasx + 15, tmenu.pasy, tmenu.pasx + 15, tmenu.pasy + 15);
        G.drawLine(tmenu.pasx, tmenu.pasy, tmenu.pasx + 4, tmenu.pasy);
        G.drawLine(tmenu.pasx, tmenu.pasy + 15, tmenu.pasx + 4, tmenu.pasy + 15);
        G.drawLine(tmenu.pasx + 15, tmenu.pasy, tmenu.pasx + 11, tmenu.pasy);
        G.drawLine(tmenu.pasx + 15, tmenu.pasy + 15, tmenu.pasx + 11, tmenu.pasy + 15);
      }
      if (map.now_world != 2) {
        map.delistva();
      }
      // -- phys --
      pers.perstep(map.gamemode);
      // Physics runs after this frame's world was drawn, so the picture repainted below shows
      // positions from before the step, with only the aiming line, interface and cursor drawn
      // later.
      mobs.moblife();
      mobs.arrowphys();
      map.waterstep();

      // Standing in tile 13 calls addeffect(1, 100), standing in tile 4 calls addeffect(1, -1);
      // effect 1 above F.fI(0) costs 2 life on each damage tick.
      if (map.map[map.dsx - 1][map.dsy - 1] == 13) {
        map.addeffect(1, 100);
      }
      if (map.map[map.dsx - 1][map.dsy - 1] == 4) {
        map.addeffect(1, -1);
      }
      // Growth runs only on frames where gtime equals exactly 500 or -1000.
      if (map.gtime == 500 || map.gtime == -1000) {
        map.treerost();
      }
      if (pers._hun < 0) {
        pers._hun = 0;
      }
      // Game mode 1 refills life every frame and, with the cursor active, holds the player in the
      // air by zeroing vertical speed.
      if (map.gamemode == 1) {
        pers._life = F.fI(10);
      }
      if (tmenu.mode == 2 && map.gamemode == 1) {
        pers._speed.y = F.fI(0);
      }
      map.dropphys();
      // standing in the portal switches the world after a delay
      if (map.map[map.dsx - 1][map.dsy - 1] == 153 || map.map[map.dsx - 1][map.dsy - 1] == 154) {
        // tmenu.necro_timer counts consecutive frames on tile 153 or 154 and resets once the
        // player leaves. On the 101st frame the world switches: from any world other than 1 into
        // world 1, remembering the level, otherwise back to world 0 with back_level cleared.
        tmenu.necro_timer++;
      } else {
        tmenu.necro_timer = 0;
      }
      if (tmenu.necro_timer > 100) {
        if (map.now_world != 1) {
          map.back_level = map.now_level;
          worldsave.wgogotolevel(0, 1);
          tmenu.necro_timer = 0;
        } else {
          worldsave.wgogotolevel(0, 0);
          map.back_level = 0;
          tmenu.necro_timer = 0;
        }
      }
      if (pers._life > F.fI(10)) {
        pers._life = F.fI(10);
      }
      // Per-second work: pers.persecond, drop refresh, box physics and mob and drop animations.
      if (secondTimer <= F.fI(0)) {
        pers.persecond(map.gamemode, tmenu.power);
        pers.droprefresh();
        map.physbox();
        mobs.mobanim();
        map.dropanim();
        secondTimer = F.fI(0, 30000);
      }
      if (damageTimer <= F.fI(0)) {
        mobs.mobdamage(map.gamemode);
        if (map.spawn_gen_mob != 0) {
          System.out.println("Обработка спавна..");
          // A spawn queued in map.spawn_gen_* is carried out once here and its flag cleared, with
          // tile coordinates multiplied by 16.
          mobs.mobspawnid(map.spawn_gen_id, map.spawn_gen_x * 16, map.spawn_gen_y * 16);
          map.spawn_gen_mob = 0;
          System.out.println("обработка закончена");
        }
        // In game mode 0, tile 23 directly under the player (row dsy) costs 2 life and knocks the
        // player up with speed -4 and a lift of F.fI(2).
        if (map.gamemode == 0 && map.map[map.dsx - 1][map.dsy] == 23) {
          pers._life -= F.fI(2);
          pers._speed.y = F.fI(-4);
          pers._pos.y = pers._pos.y - F.fI(2);
        }
        pers.returnlife();
        map.delblock();
        mobs.mobdes();
        map.droplock();
        if (pers._hun <= 0) {
          pers._life -= F.fI(1);
        }
        if (map.effects[1 - 1] > F.fI(0)) {
          pers._life -= F.fI(2);
        }
        // breath under water
        if (map.dsy > 1 && map.map[map.dsx - 1][map.dsy - 2] == 4) {
          // Example: _vol starts at 8, so the first 8 damage ticks with tile 4 in the row above
          // the player's tile only lower it to 0, and each tick after that costs 1 life; leaving
          // resets it to 8.
          if (pers._vol <= 0) {
            pers._life -= F.fI(1);
          } else {
            pers._vol--;
          }
        } else {
          pers._vol = 8;
        }
        damageTimer = F.fI(3);
      }
      if (slowTimer <= F.fI(0)) {
        // Each slow tick lets mobs attack from a distance and, while effect 3 is above F.fI(0),
        // takes one hunger.
        mobs.mobdistanceatack();
        if (map.effects[3 - 1] > F.fI(0)) {
          pers._hun--;
        }
        slowTimer = F.fI(8);
      }
      // -- key --
      key = KP;
      // Held actions read KP, so they repeat every frame while the key is down. Codes 50 and 56
      // are the number keys 2 and 8, which tilt the bow aim by one step per frame within -3..3.
      if ((key == 50 || tmenu.se_up != 0 || key == tmenu.ke2) && tmenu.arl > -3) {
        tmenu.arl--;
      }
      if ((key == 56 || tmenu.se_down != 0 || key == tmenu.ke8) && tmenu.arl < 3) {
        tmenu.arl++;
      }
      if (map.gamemode == 1 && ~is_screen != 0) {
        G.setColor(map.gc_r, map.gc_g, map.gc_b);
        G.drawRect(0, 0, I.getWidth() - 1, I.getHeight() - 1);
        G.setColor(180, 180, 180);
        // In game mode 1 a frame in map.gc_* colours surrounds the screen and the targeted tile id
        // is shown at the bottom right.
        if (tmenu.py > 0) {
          G.drawString("ID: " + map.map[tmenu.px - 1][tmenu.py - 1],
              I.getWidth() - G.getFont().stringWidth("ID: " + map.map[tmenu.px - 1][tmenu.py - 1]) - 4,
              I.getHeight() - tmenu.sh, Graphics.TOP | Graphics.LEFT);
        }
      }
      // holding 0 long enough opens the debug action
      if (key == 48 || key == tmenu.ke0) {
        // Holding 0 (code 48) counts frames; debuga is called on every frame from the 51st onward
        // while it stays held, and release resets the count.
        worldgen.debugt++;
      } else {
        worldgen.debugt = 0;
      }
      if (worldgen.debugt > 50) {
        worldgen.debuga();
      }
      // R sets tmenu.is_sensor_game to -1, so the touch layer is drawn and stepped every frame; a
      // touch on "5" becomes code 53, the number-5 key code.
      if (tmenu.is_sensor_game != 0) {
        if (~is_screen != 0) {
          tmenu.drawsensorlayer_game();
        }
        tmenu.sestepgame();
        if (tmenu.nkey.compareTo("5") == 0) {
          key = 53;
        }
      }
      T.repaint();
      T.serviceRepaints();

      // The value of FW.LC is copied into tmenu.cmd and the field set to null, so it is handled in
      // this frame only.
      tmenu.cmd = FW.LC;
      FW.LC = null;
      // From here key holds the game action (1 up, 2 left, 5 right, 6 down, 8 fire, as in Canvas)
      // and qey the raw code, which is what the remapped tmenu.ke* keys are compared against.
      tmenu.qey = key;
      key = key != 0 ? T.getGameAction(key) : 0;

      // While walking left or right in normal mode the looping step clip plays; when neither is
      // held and step was the last clip, sound stops. Other clips are not stopped here.
      if (tmenu.mode == 1) {
        if (key == 2 || key == 5) {
          auplay("step");
        } else if (now_audio.compareTo("step") == 0) {
          austop();
        }
      }

      // Unless in a boat or riding, horizontal speed is zeroed whenever vertical speed is small
      // (F.tI magnitude below 2), so walking goes on only on frames where a walk key sets it
      // again.
      if (Math.abs(F.tI(pers._speed.y)) < 2 && ~(map.in_boat | map.in_ahorse) != 0) {
        pers._speed.x = F.fI(0);
      }

      if (tmenu.mode == 1) {
        // jump
        if ((key == 1 || tmenu.se_up != 0 || tmenu.qey == tmenu.ke2) && F.tI(pers._pos.y) == pers._target.y
            && ~(map.in_boat | map.in_ahorse) != 0) {
          // A jump starts only when the player's integer y equals pers._target.y, and never in a
          // boat or on a mount.
          pers._speed.y = F.fI(-6);
          pers._pos.y = pers._pos.y - F.M(F.fI(1), map.deltatime);
        }
        // walk left
        if ((key == 2 || tmenu.se_left != 0 || tmenu.qey == tmenu.ke4) && pers._pos.x > F.fI(16)) {
          // Example left: speed -2; in a boat the test against -4 always passes, giving -3; mode 1
          // overrides with -4 and riding with 0 because the mount carries the player. Moves are
          // refused at x F.fI(16) or less.
          pers._speed.x = F.fI(-2);
          if (map.in_boat != 0 && pers._speed.x > F.fI(-4)) {
            pers._speed.x = pers._speed.x - F.fI(1);
          }
          if (map.gamemode == 1) {
            pers._speed.x = F.fI(-4);
          }
          if (map.in_ahorse != 0) {
            pers._speed.x = F.fI(0);
          }
        }
        // walk right
        if ((key == 5 || tmenu.se_right != 0 || tmenu.qey == tmenu.ke6) && pers._pos.x < F.fI((128 - 1) * 16 - 5)) {
          // The right limit is x below F.fI(2027), that is 127 columns of 16 minus 5.
          pers._speed.x = F.fI(2);
          if (map.in_boat != 0 && pers._speed.x < F.fI(4)) {
            pers._speed.x = pers._speed.x + F.fI(1);
          }
          if (map.gamemode == 1) {
            pers._speed.x = F.fI(4);
          }
          if (map.in_ahorse != 0) {
            pers._speed.x = F.fI(0);
          }
        }
        // Without touch input, this zeroing stops horizontal movement in the frame a walk key is
        // released, except in a boat where the speed carries over.
        if (tmenu.is_sensor_game != 0) {
          if ((~tmenu.se_left & ~tmenu.se_right & ~map.in_boat) != 0) {
            pers._speed.x = F.fI(0);
          }
        } else if (key != 2 && key != 5 && tmenu.qey != tmenu.ke4 && tmenu.qey != tmenu.ke6 && ~map.in_boat != 0) {
          pers._speed.x = F.fI(0);
        }
        // flying, ladders and water
        tmenu.mds = map.map[map.dsx - 1][map.dsy - 1];
        // In game mode 1 and in tiles 5, 4 and 84 the player moves vertically at will: up at -4
        // (-2 in tile 4), down at 4, and with no vertical key the speed becomes 0 except in tile
        // 4. tmenu.q is set to 5 here and keeps that value unless game mode 0 recomputes it for a
        // target.
        if (map.gamemode == 1 || tmenu.mds == 5 || tmenu.mds == 4 || tmenu.mds == 84) {
          tmenu.q = 5;
          if (key == 1 || tmenu.se_up != 0 || tmenu.qey == tmenu.ke2) {
            if (tmenu.mds == 4) {
              pers._speed.y = F.fI(-2);
            } else {
              pers._speed.y = F.fI(-4);
            }
          }
          if (key == 6 || tmenu.se_down != 0 || tmenu.qey == tmenu.ke8) {
            pers._speed.y = F.fI(4);
          }
          if (tmenu.is_sensor_game != 0) {
            if ((~tmenu.se_up & ~tmenu.se_down) != 0 && tmenu.mds != 4) {
              pers._speed.y = F.fI(0);
            }
          } else if (key != 1 && key != 6 && tmenu.qey != tmenu.ke2 && tmenu.qey != tmenu.ke8 && tmenu.mds != 4) {
            pers._speed.y = F.fI(0);
          }
        }
      }
      // tmenu.mds is read again because the branch above runs only in mode 1.
      tmenu.mds = map.map[map.dsx - 1][map.dsy - 1];
      // boat
      if (map.in_boat != 0) {
        // In a boat speed never lifts the player; in tile 4 the boat floats up by 2 scaled by
        // deltatime. Resting on top of tile 4 holds it still, on solid ground it cannot move
        // sideways, and in game modes above 0 with nothing solid below it falls at speed 4. These
        // tests use & so every operand is evaluated.
        if (pers._speed.y < F.fI(0)) {
          pers._speed.y = F.fI(0);
        }
        if (tmenu.mds == 4) {
          pers._pos.y = pers._pos.y - F.M(F.fI(2), map.deltatime);
          pers._speed.y = F.fI(-1);
        }
        if (tmenu.mds != 4 && map.map[map.dsx - 1][map.dsy] == 4) {
          pers._speed.y = F.fI(0);
        }
        if (tmenu.mds != 4 & map.map[map.dsx - 1][map.dsy] != 4 & map.isblockcoll(map.dsx, map.dsy + 1) != 0) {
          pers._speed.x = F.fI(0);
        }
        if (tmenu.mds != 4 & map.map[map.dsx - 1][map.dsy] != 4 & ~map.isblockcoll(map.dsx, map.dsy + 1) != 0
            & map.gamemode > 0) {
          pers._speed.y = F.fI(4);
        }
      }
      // riding a mob
      if (map.in_ahorse != 0) {
        // While the mount is alive the player is pinned to its position and copies its direction
        // des; when it is gone, its slot's speed is reset to 1 and every mount field cleared,
        // which also skips the steering below.
        if (mobs.mobz[map.in_ahorse_id].num > 0) {
          pers._pos.x = mobs.mobz[map.in_ahorse_id].posx;
          pers._pos.y = mobs.mobz[map.in_ahorse_id].posy;
          pers._speed.x = F.fI(0);
          pers._speed.y = F.fI(0);
          map.in_ahorse_des = mobs.mobz[map.in_ahorse_id].des;
        } else {
          mobs.mobz[map.in_ahorse_id].speed = 1;
          map.in_ahorse_id = 0;
          map.in_ahorse = 0;
          map.in_ahorse_des = 0;
          map.inhorse = 0;
        }
        // Only mounts with drop id 179 set inhorse, and only those are steered: speed 2, des 2 for
        // left and 1 for right.
        if (map.inhorse != 0) {
          mobs.mobz[map.in_ahorse_id].speed = 2;
          if (key == 2 || tmenu.qey == tmenu.ke4) {
            mobs.mobz[map.in_ahorse_id].des = 2;
          }
          if (key == 5 || tmenu.qey == tmenu.ke6) {
            mobs.mobz[map.in_ahorse_id].des = 1;
          }
        }
      }
      if (key == 8 || tmenu.se_fire != 0 || tmenu.qey == tmenu.ke5) {
        // The swing animation advances on even gtime values and wraps once above F.fI(2).
        if (map.gtime % 2 == 0) {
          pers.anim2 = pers.anim2 + F.M(F.fI(1), map.deltatime);
        }
        if (pers.anim2 > F.fI(2)) {
          pers.anim2 = F.fI(0);
        }
        // power, the frame count toward breaking, grows only while the targeted tile has a
        // non-zero mapl.
        if (tmenu.py > 0 && map.mapl[tmenu.px - 1][tmenu.py - 1] != 0) {
          tmenu.power++;
        }
        if (tmenu.mode == 1) {
          // target the block in front of the player
          tmenu.px = map.dsx + pers._po;
          tmenu.py = -1000;
          // The feet row is tested first and the head row second, so a breakable tile at head
          // height wins; with no candidate, or when pers._po is 0, py stays -1000 and nothing is
          // broken.
          if (pers._po != 0) {
            if (map.mapc[tmenu.px - 1][map.dsy - 1] != 0) {
              tmenu.py = map.dsy;
            }
            if (map.dsy > 1 && map.mapc[tmenu.px - 1][map.dsy - 2] != 0) {
              tmenu.py = map.dsy - 1;
            }
          }
        }
        // power counts frames with fire held and is reset when fire is released. The tile breaks
        // once power exceeds q, which in survival comes from TileRules.getDelay for the tile and the
        // held item.
        if (tmenu.py > 0 && map.gamemode == 0) {
          // Only game mode 0 looks the delay up; other modes keep the last q, 5 when set by the
          // flying branch.
          tmenu.q = 16;
          tmenu.mds = map.map[tmenu.px - 1][tmenu.py - 1];
          tmenu.q = TileRules.getDelay(tmenu.mds, pers.item[pers.itemsel - 1].x);
        }
        // ---- break block ----
        if (tmenu.power > tmenu.q) {
          // Example: with getDelay returning 10, the tile breaks on the frame power reaches 11,
          // after which power starts again from 0.
          auplay("set");
          tmenu.power = 0;
          if (tmenu.py > 0) {
            // --------- DOOR ----------
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 99 || map.map[tmenu.px - 1][tmenu.py - 1] == 98) {
              if (tmenu.py > 1 && (map.map[tmenu.px - 1][tmenu.py - 2] == 99
                  || map.map[tmenu.px - 1][tmenu.py - 2] == 98)) {
                map.setmap(tmenu.px, tmenu.py - 1, 0, 0);
              }
              map.setmap(tmenu.px, tmenu.py, 0, 0);
              if (tmenu.py < 128 && (map.map[tmenu.px - 1][tmenu.py] == 99
                  || map.map[tmenu.px - 1][tmenu.py] == 98)) {
                map.setmap(tmenu.px, tmenu.py + 1, 0, 0);
              }
              // Drop position: x = px*16 - 10 + a roll of 0..9, y = py*16 - 8. Example: px 5 and
              // py 3 give x in 70..79 and y 40.
              map.dropadd(133, 1, tmenu.px * 16 - 10 + (RNG.nextInt() & Integer.MAX_VALUE) % 10, tmenu.py * 16 - 8,
                  0, 0);
            }
            // ---------- DROP ----------
            tmenu.gi = TileRules.mapTileId(map.map[tmenu.px - 1][tmenu.py - 1], pers.item[pers.itemsel - 1].x);
            // Tile 29 also drops item 138 on rolls 71..99, 29 chances in 100.
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 29 && (RNG.nextInt() & Integer.MAX_VALUE) % 100 > 70) {
              map.dropadd(138, 1, tmenu.px * 16 - 10 + (RNG.nextInt() & Integer.MAX_VALUE) % 10, tmenu.py * 16 - 8,
                  0, 0);
            }
            // tmenu.gi, from TileRules.mapTileId for the tile and the held tool, is the item
            // dropped by the general removal below; an id of 137 additionally drops four of it
            // plus one item 138 here.
            if (tmenu.gi == 137) {
              map.dropadd(tmenu.gi, 4, tmenu.px * 16 - 10 + (RNG.nextInt() & Integer.MAX_VALUE) % 10,
                  tmenu.py * 16 - 8, 0, -1);
              map.dropadd(138, 1, tmenu.px * 16 - 10 + (RNG.nextInt() & Integer.MAX_VALUE) % 10, tmenu.py * 16 - 8,
                  0, -1);
            }
            // Tiles 47, 79 and 89 drop 2..3 of item 140, 2..3 of 172 and 3..6 of 189 and are
            // cleared at once, mapc included, so the general removal below does not drop their
            // mapped id.
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 47) {
              map.dropadd(140, (RNG.nextInt() & Integer.MAX_VALUE) % 2 + 2,
                  tmenu.px * 16 - 10 + (RNG.nextInt() & Integer.MAX_VALUE) % 10, tmenu.py * 16 - 8, 0, -1);
              map.mapc[tmenu.px - 1][tmenu.py - 1] = 0;
              map.map[tmenu.px - 1][tmenu.py - 1] = 0;
            }
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 79) {
              map.dropadd(172, (RNG.nextInt() & Integer.MAX_VALUE) % 2 + 2,
                  tmenu.px * 16 - 10 + (RNG.nextInt() & Integer.MAX_VALUE) % 10, tmenu.py * 16 - 8, 0, -1);
              map.mapc[tmenu.px - 1][tmenu.py - 1] = 0;
              map.map[tmenu.px - 1][tmenu.py - 1] = 0;
            }
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 89) {
              map.dropadd(189, (RNG.nextInt() & Integer.MAX_VALUE) % 4 + 3,
                  tmenu.px * 16 - 10 + (RNG.nextInt() & Integer.MAX_VALUE) % 10, tmenu.py * 16 - 8, 0, -1);
              map.mapc[tmenu.px - 1][tmenu.py - 1] = 0;
              map.map[tmenu.px - 1][tmenu.py - 1] = 0;
            }
            // Tiles 91..94 also drop one item 139, and tile 8 drops item 184 on rolls 90..99, 10
            // in 100.
            if (map.map[tmenu.px - 1][tmenu.py - 1] > 90 && map.map[tmenu.px - 1][tmenu.py - 1] < 95) {
              map.dropadd(139, 1, tmenu.px * 16 - 10 + (RNG.nextInt() & Integer.MAX_VALUE) % 10, tmenu.py * 16 - 8,
                  0, -1);
            }
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 8 && (RNG.nextInt() & Integer.MAX_VALUE) % 100 >= 90) {
              map.dropadd(184, 1, tmenu.px * 16 - 10 + (RNG.nextInt() & Integer.MAX_VALUE) % 10, tmenu.py * 16 - 8,
                  0, -1);
            }
            // Tile 14 is never removed. For other tiles with mapc set, the held item loses
            // durability, the mapped item drops, mapc is cleared, and the chain below decides
            // whether the tile id is cleared, changed or kept.
            if (map.mapc[tmenu.px - 1][tmenu.py - 1] != 0 && map.map[tmenu.px - 1][tmenu.py - 1] != 14) {
              // ----- WEAPON DURABILITY ------
              pers.item[pers.itemsel - 1].r = TileRules.adjustOffset(pers.item[pers.itemsel - 1].x,
                  pers.item[pers.itemsel - 1].r);
              // adjustOffset returning exactly 1 means the tool is used up: the slot is emptied
              // and the item bar refreshed.
              if (pers.item[pers.itemsel - 1].r == 1) {
                pers.item[pers.itemsel - 1].x = 0;
                pers.item[pers.itemsel - 1].r = 0;
                pers.refreshii();
              }
              map.dropadd(tmenu.gi, 1, tmenu.px * 16 - 10 + (RNG.nextInt() & Integer.MAX_VALUE) % 10,
                  tmenu.py * 16 - 8, 0, -1);
              map.mapc[tmenu.px - 1][tmenu.py - 1] = 0;
              // Chest contents are handed to pers.del_chest, with the current level, before the
              // tile is cleared.
              if (map.map[tmenu.px - 1][tmenu.py - 1] == 17) {
                // chest: drop its contents
                pers.del_chest(tmenu.px, tmenu.py, map.now_level);
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              }
              if (map.map[tmenu.px - 1][tmenu.py - 1] == 43) {
                map.deletesing(tmenu.px, tmenu.py);
              }
              // blocks that leave nothing behind
              if (map.map[tmenu.px - 1][tmenu.py - 1] == 8) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 32) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 17) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 38) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 39) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 40) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 5) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 19) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 43) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 33) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 98) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 99) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 34) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 41) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 64) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
                // also remove the blocks of this kind stacked above
                newiter = tmenu.py - 1;
                // Walks upward from the tile above while the same id continues. Each tile up drops
                // one item 170.
                while (newiter >= 1) {
                  if (newiter > 0) {
                    if (map.map[tmenu.px - 1][newiter - 1] != 64) {
                      break;
                    }
                    if (map.map[tmenu.px - 1][newiter - 1] == 64) {
                      map.map[tmenu.px - 1][newiter - 1] = 0;
                      map.mapc[tmenu.px - 1][newiter - 1] = 0;
                      map.dropadd(170, 1,
                          tmenu.px * 16 - 10 + (RNG.nextInt() & Integer.MAX_VALUE) % 10, newiter * 16 - 8, 0, -1);
                      System.out.println("del 64 = " + tmenu.px + "/" + newiter);
                    }
                  }
                  newiter--;
                }
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 65) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 66) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 87) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 86) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 67) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 85) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 84) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 68) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 79) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 78) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 77) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] >= 175 && map.map[tmenu.px - 1][tmenu.py - 1] <= 178) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] > 90 && map.map[tmenu.px - 1][tmenu.py - 1] < 100) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 7) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 0;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 10) {
                // Tiles 10 and 11 turn into 3 rather than 0; any id not listed keeps its tile,
                // with only mapc cleared.
                map.map[tmenu.px - 1][tmenu.py - 1] = 3;
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 11) {
                map.map[tmenu.px - 1][tmenu.py - 1] = 3;
              }
            } else if (map.map[tmenu.px - 1][tmenu.py - 1] != 14) {
              map.map[tmenu.px - 1][tmenu.py - 1] = 0;
            }
          }
        }
      } else {
        // Releasing the fire input resets the swing animation.
        pers.anim2 = F.fI(0);
      }

      // ---- FOR MODE TOUCH ----
      if (key != 6 && key != 8 && ~tmenu.se_fire != 0 && tmenu.qey != tmenu.ke5) {
        tmenu.power = 0;
      }

      // --- change item ---
      key = takekc();
      // One-shot presses come from takekc, so each acts once even if the key is held; 42 and 35
      // are the star and pound codes. Only slots 1..6 are selectable: star steps back with 1
      // wrapping to 6, pound forward with 6 wrapping to 1.
      if (key == 42 || tmenu.se_star != 0 || key == tmenu.kestar) {
        if (pers.itemsel == 1) {
          pers.itemsel = 6;
        } else {
          pers.itemsel--;
        }
        pers.refreshii();
      }
      if (key == 35 || tmenu.se_pound != 0 || key == tmenu.kepound) {
        if (pers.itemsel == 6) {
          pers.itemsel = 1;
        } else {
          pers.itemsel++;
        }
        pers.refreshii();
      }
      if (key == 51 || tmenu.se_key3 != 0 || key == tmenu.ke3) {
        // Key 3 calls pers.openr with 0 in game mode 0 and with 5 in any other mode.
        if (map.gamemode == 0) {
          pers.openr(0, 0, 0);
        } else {
          pers.openr(5, 0, 0);
        }
      }
      // toggle the block cursor
      if (key == 48 || tmenu.se_key0 != 0 || key == tmenu.ke0) {
        // Switching on cursor mode puts the cursor on the player's tile; switching off leaves px
        // and py as they are.
        if (tmenu.mode == 1) {
          tmenu.mode = 2;
          tmenu.px = map.dsx;
          tmenu.py = map.dsy;
        } else {
          tmenu.mode = 1;
        }
      }
      if ((key == 57 || tmenu.se_key9 != 0 || key == tmenu.ke9) && tmenu.mode == 1) {
        pers.openr(20, 0, 0);
      }
      // place a block in front of the player
      if ((key == 55 || tmenu.se_key7 != 0 || key == tmenu.ke7) && tmenu.mode == 1) {
        // Placing in front prefers the feet row when its mapc is not -1 and falls back to the head
        // row, the opposite order from breaking, which prefers the head row.
        tmenu.sbx = map.dsx + pers._po;
        tmenu.sby = -1000;
        if (pers._po != 0) {
          if (~map.mapc[tmenu.sbx - 1][map.dsy - 1] != 0) {
            tmenu.sby = map.dsy;
          } else if (map.dsy > 1 && ~map.mapc[tmenu.sbx - 1][map.dsy - 2] != 0) {
            tmenu.sby = map.dsy - 1;
          }
          // Placeable items are ids below 100 with a count, or id 196; mode 0 spends one unit,
          // chest 17 registers a new chest, 41 refreshes shadows with radius 6, and the slot is
          // emptied when its count reaches 0.
          if (tmenu.sby > 0 && ((pers.item[pers.itemsel - 1].y > 0 && pers.item[pers.itemsel - 1].x < 100)
              || pers.item[pers.itemsel - 1].x == 196)) {
            auplay("set");
            map.setmap(tmenu.sbx, tmenu.sby, pers.item[pers.itemsel - 1].x, -1);
            if (map.gamemode == 0) {
              pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
            }
            if (pers.item[pers.itemsel - 1].x == 17) {
              pers.newchest(tmenu.sbx, tmenu.sby);
            }
            if (pers.item[pers.itemsel - 1].x == 41) {
              map.updateshadow2(tmenu.sbx, tmenu.sby, 6);
            }
            if (pers.item[pers.itemsel - 1].y <= 0) {
              pers.item[pers.itemsel - 1].x = 0;
            }
            TileRules.updateFlags(tmenu.sbx, tmenu.sby);
          }
          if (pers.item[pers.itemsel - 1].y <= 0) {
            pers.refreshii();
          }
        }
      }

      // ------- TAKE SCREEN --------
      if (is_screen != 0) {
        // The screenshot is taken here, after the frame without interface was shown by
        // serviceRepaints above, and the request is cleared so the next frame draws the interface
        // again; a request made by key 1 below is handled next frame.
        take_screen();
        tmenu.seclear();
      }
      is_screen = 0;
      // use the selected item
      if (key == 49 || tmenu.se_key1 != 0 || key == tmenu.ke1) {
        // Items 182 and 181 request a screenshot (181 as PNG) instead of any use; otherwise
        // isgitel runs first and, if it found a mob, no other use action happens.
        if (pers.item[pers.itemsel - 1].x == 182 && pers.item[pers.itemsel - 1].y > 0) {
          is_screen = -1;
        } else if (pers.item[pers.itemsel - 1].x == 181 && pers.item[pers.itemsel - 1].y > 0) {
          is_screen = -1;
          is_png = -1;
        } else if (~isgitel() != 0) {
          if (pers.item[pers.itemsel - 1].x == 156 && pers.item[pers.itemsel - 1].y > 0) {
            getmilk();
          }
          // mount or dismount
          if (pers.item[pers.itemsel - 1].x == 179 && pers.item[pers.itemsel - 1].y > 0) {
            // Mounting takes one item 179 and needs a live mob with drop id 114 or 179 less than
            // 32 away horizontally and 48 vertically.
            if (~map.in_ahorse != 0) {
              ac = 1;
              // Candidates are mob slots 1 to 24, so slot 0 is never mounted. The loop stops at
              // the first match, which takes one from the held stack and becomes in_ahorse_id.
              while (ac <= 24) {
                if (mobs.mobz[ac].num > 0
                    && (mobs.mobz[ac].num_drop == 114 || mobs.mobz[ac].num_drop == 179)
                    && Math.abs(F.tI(mobs.mobz[ac].posx - pers._pos.x)) < 32
                    && Math.abs(F.tI(mobs.mobz[ac].posy - pers._pos.y)) < 48) {
                  map.in_ahorse = -1;
                  map.in_ahorse_id = ac;
                  if (mobs.mobz[ac].num_drop == 179) {
                    map.inhorse = -1;
                  }
                  pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
                  if (pers.item[pers.itemsel - 1].y <= 0) {
                    pers.item[pers.itemsel - 1].x = 0;
                  }
                  break;
                }
                ac++;
              }
            }
          } else if (map.in_ahorse != 0) {
            // Using the key while riding with any item other than 179 dismounts and returns one
            // item 179.
            map.in_ahorse = 0;
            map.inhorse = 0;
            pers.additem(179, 1, 0);
          }
          // boat
          if (pers.item[pers.itemsel - 1].x == 174 && pers.item[pers.itemsel - 1].y > 0) {
            // Boarding needs the player's own tile to be 4 and spends one item 174; using the key
            // in a boat with another item leaves it and returns one 174.
            if (~map.in_boat != 0 && map.map[map.dsx - 1][map.dsy - 1] == 4) {
              map.in_boat = -1;
              pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
            }
          } else if (map.in_boat != 0) {
            map.in_boat = 0;
            pers.additem(174, 1, 0);
          }
          if (pers.item[pers.itemsel - 1].x == 167 && pers.item[pers.itemsel - 1].y > 0) {
            minimap();
          }
          // arrow
          if (pers.item[pers.itemsel - 1].x == 146 && (pers.itemminus(147) != 0 || map.gamemode == 1)) {
            // An arrow is fired only if pers.itemminus(147) returns non-zero or in game mode 1; it
            // starts 8 ahead and 20 above the feet, with horizontal speed 10 per facing step and
            // vertical speed arl*2.
            mobs.addarrow(F.tI(pers._pos.x + F.fI(pers._po * 8)), F.tI(pers._pos.y - F.fI(20)), 10 * pers._po,
                tmenu.arl * 2, -1);
          }
          // food
          if (((pers.item[pers.itemsel - 1].x >= 113 && pers.item[pers.itemsel - 1].x <= 115)
              || (pers.item[pers.itemsel - 1].x >= 140 && pers.item[pers.itemsel - 1].x <= 141)
              || pers.item[pers.itemsel - 1].x == 144
              || pers.item[pers.itemsel - 1].x == 184
              || pers.item[pers.itemsel - 1].x == 185
              || pers.item[pers.itemsel - 1].x == 145
              || pers.item[pers.itemsel - 1].x == 186
              || pers.item[pers.itemsel - 1].x == 187)
              && pers.item[pers.itemsel - 1].y > 0) {
            // Eating is allowed only below 10 hunger and spends one item; the gain is added
            // without a cap, e.g. item 115 at hunger 8 gives 12. Item 113 also calls addeffect(3,
            // 100), 185 adds 10 xp, and 186 returns one item 156.
            if (pers._hun < 10) {
              if (pers.item[pers.itemsel - 1].x == 113) {
                pers._hun++;
                map.addeffect(3, 100);
              }
              if (pers.item[pers.itemsel - 1].x == 114) {
                pers._hun += 2;
              }
              if (pers.item[pers.itemsel - 1].x == 141) {
                pers._hun += 2;
              }
              if (pers.item[pers.itemsel - 1].x == 115) {
                pers._hun += 4;
              }
              if (pers.item[pers.itemsel - 1].x == 140) {
                pers._hun++;
              }
              if (pers.item[pers.itemsel - 1].x == 144) {
                pers._hun++;
              }
              if (pers.item[pers.itemsel - 1].x == 145) {
                pers._hun += 3;
              }
              if (pers.item[pers.itemsel - 1].x == 184) {
                pers._hun++;
              }
              if (pers.item[pers.itemsel - 1].x == 185) {
                pers._hun += 10;
                pers._xp += 10;
                map.addeffect(3, -1);
              }
              if (pers.item[pers.itemsel - 1].x == 186) {
                pers._hun++;
                map.addeffect(2, -1);
                map.addeffect(3, -1);
                pers.additem(156, 1, 0);
              }
              if (pers.item[pers.itemsel - 1].x == 187) {
                pers._hun += 5;
              }
              pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
              pers.refreshii();
            }
          } else if (tmenu.py > 0) {
            // Tile interactions need a target (py > 0) and run only when the held item is not
            // food.
            pers.refreshii();
            // Tiles 66 and 86 swap on use.
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 66) {
              map.map[tmenu.px - 1][tmenu.py - 1] = 86;
            } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 86) {
              map.map[tmenu.px - 1][tmenu.py - 1] = 66;
            }
            // Item 135 turns tiles 1, 2 and 28 with mapc set into tile 48; the item count is not
            // spent.
            if ((map.map[tmenu.px - 1][tmenu.py - 1] == 1 || map.map[tmenu.px - 1][tmenu.py - 1] == 2
                || map.map[tmenu.px - 1][tmenu.py - 1] == 28)
                && map.mapc[tmenu.px - 1][tmenu.py - 1] != 0
                && pers.item[pers.itemsel - 1].y > 0
                && pers.item[pers.itemsel - 1].x == 135) {
              map.setmap(tmenu.px, tmenu.py, 48, -1);
            }
            // The actions in this block are refused on the player's own two tiles and on tiles
            // whose mapl is 0.
            if (!(tmenu.px == map.dsx && (tmenu.py == map.dsy || tmenu.py == map.dsy - 1))
                && map.mapl[tmenu.px - 1][tmenu.py - 1] != 0) {
              // empty bucket
              if (pers.item[pers.itemsel - 1].x == 156 && pers.item[pers.itemsel - 1].y > 0) {
                // An empty 156 turns tile 4 into item 157 and tile 13 into 158, clearing the tile;
                // 157 and 158 below put the tile back where mapc is not -1 and return a 156.
                if (map.map[tmenu.px - 1][tmenu.py - 1] == 4) {
                  pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
                  pers.additem(157, 1, 0);
                  map.map[tmenu.px - 1][tmenu.py - 1] = 0;
                }
                if (map.map[tmenu.px - 1][tmenu.py - 1] == 13) {
                  pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
                  pers.additem(158, 1, 0);
                  map.map[tmenu.px - 1][tmenu.py - 1] = 0;
                }
              }
              if (pers.item[pers.itemsel - 1].x == 173 && pers.item[pers.itemsel - 1].y > 0) {
                // Item 173 spawns a mob at the tile's centre x and top y, spending one only in
                // mode 0.
                mobs.spawnmobw(tmenu.px * 16 - 8, (tmenu.py - 1) * 16);
                if (map.gamemode == 0) {
                  pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
                }
              }
              // pour out a filled bucket
              if (pers.item[pers.itemsel - 1].x == 157 && pers.item[pers.itemsel - 1].y > 0
                  && ~map.mapc[tmenu.px - 1][tmenu.py - 1] != 0) {
                pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
                pers.additem(156, 1, 0);
                map.map[tmenu.px - 1][tmenu.py - 1] = 4;
              }
              if (pers.item[pers.itemsel - 1].x == 158 && pers.item[pers.itemsel - 1].y > 0
                  && ~map.mapc[tmenu.px - 1][tmenu.py - 1] != 0) {
                pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
                pers.additem(156, 1, 0);
                map.map[tmenu.px - 1][tmenu.py - 1] = 13;
              }
              if (pers.item[pers.itemsel - 1].x == 152 && pers.item[pers.itemsel - 1].y > 0) {
                // With item 152, TileRules.placeBlock runs first; if the tile is then 35 with mapc
                // set, map.acttnt runs, the player loses 1 life and mobs.mobatack is called at
                // that tile with 4.
                TileRules.placeBlock(tmenu.px, tmenu.py);
                if (map.map[tmenu.px - 1][tmenu.py - 1] == 35 && map.mapc[tmenu.px - 1][tmenu.py - 1] != 0) {
                  ac = map.acttnt(tmenu.px, tmenu.py);
                  pers._life -= F.fI(1);
                  mobs.mobatack((tmenu.px - 1) * 16, (tmenu.py - 1) * 16, 4);
                }
              }
              // .................. OPEN DOOR ................
              if (map.map[tmenu.px - 1][tmenu.py - 1] == 99) {
                auplay("door_open");
                if (tmenu.py > 1 && map.map[tmenu.px - 1][tmenu.py - 2] == 99) {
                  map.setmap(tmenu.px, tmenu.py - 1, 98, 0);
                }
                map.setmap(tmenu.px, tmenu.py, 98, 0);
                if (map.map[tmenu.px - 1][tmenu.py] == 99) {
                  map.setmap(tmenu.px, tmenu.py + 1, 98, 0);
                }
              } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 98) {
                auplay("door_close");
                if (tmenu.py > 1 && map.map[tmenu.px - 1][tmenu.py - 2] == 98) {
                  map.setmap(tmenu.px, tmenu.py - 1, 99, -1);
                }
                map.setmap(tmenu.px, tmenu.py, 99, -1);
                if (map.map[tmenu.px - 1][tmenu.py] == 98) {
                  map.setmap(tmenu.px, tmenu.py + 1, 99, -1);
                }
              }
            }
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 74) {
              pers.openr(30, 0, 0);
            }
            // Tiles 84 and 68 swap on use, with the close and open sounds.
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 84) {
              auplay("door_close");
              map.map[tmenu.px - 1][tmenu.py - 1] = 68;
            } else if (map.map[tmenu.px - 1][tmenu.py - 1] == 68) {
              auplay("door_open");
              map.map[tmenu.px - 1][tmenu.py - 1] = 84;
            }
            if (pers.item[pers.itemsel - 1].x == 150 && pers.item[pers.itemsel - 1].y > 0) {
              // Item 150 calls map.updateplantlocal at the target, spending one only in mode 0.
              map.updateplantlocal(tmenu.px, tmenu.py);
              if (map.gamemode == 0) {
                pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
              }
            }
            // bed: set the spawn point and sleep through the night
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 39) {
              // In biome 66 using tile 39 calls map.acttnt and costs 1 life. Elsewhere, except
              // biome 33, it works only while gtime is between -4245 and 0 exclusive: it sets the
              // respawn tile and level, shows the sleep screen and jumps the clock to -4245.
              if (map.now_biome == 66) {
                ac = map.acttnt(tmenu.px, tmenu.py);
                pers._life -= F.fI(1);
                mobs.mobatack((tmenu.px - 1) * 16, (tmenu.py - 1) * 16, 4);
              }
              if (map.gtime > -4245 && map.gtime < 0 && map.now_biome != 66 && map.now_biome != 33) {
                map.spawn_x = tmenu.px;
                map.spawn_y = tmenu.py;
                map.spawn_level = map.now_level;
                G.setColor(0, 0, 0);
                G.fillRect(0, I.getHeight() / 4, I.getWidth(), I.getHeight() / 4);
                G.setColor(255, 255, 255);
                G.drawRect(0, I.getHeight() / 4, I.getWidth() - 1, I.getHeight() / 4 - 1);
                G.setColor(200, 200, 200);
                G.drawString(tmenu.lang(9), 5, I.getHeight() / 4 + 5, Graphics.TOP | Graphics.LEFT);
                T.repaint();
                T.serviceRepaints();
                G.setColor(0, 255, 0);
                map.gtime = tmenu.py;
                imsleep();
                tmenu.py = F.tI(F.fI(map.gtime));
                map.gtime = -4245;
                map.global_world_time = F.fI(-4245);
              }
            }
            // fishing
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 4 && pers.item[pers.itemsel - 1].x == 143
                && pers.item[pers.itemsel - 1].y > 0) {
              G.setColor(0, 150, 250);
              G.fillRect(0, 0, I.getWidth(), 80);
              G.setColor(255, 255, 255);
              G.drawString("Fishing...", 20, 20, Graphics.TOP | Graphics.LEFT);
              T.repaint();
              T.serviceRepaints();
              // Fishing blocks for 1000..1499 ms, then catches item 144 and one xp on rolls
              // 501..999, 499 chances in 1000, and shows the result for a second.
              Thread.sleep((RNG.nextInt() & Integer.MAX_VALUE) % 500 + 1000);
              if ((RNG.nextInt() & Integer.MAX_VALUE) % 1000 > 500) {
                pers.additem(144, 1, 0);
                pers._xp++;
                G.drawString("Fish was caught!", 20, 50, Graphics.TOP | Graphics.LEFT);
              } else {
                G.drawString("Fish not caught", 20, 50, Graphics.TOP | Graphics.LEFT);
              }
              T.repaint();
              T.serviceRepaints();
              Thread.sleep(1000);
            }
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 20) {
              // Tiles 20 and 19 pass their coordinates to pers.openr with 1 and 2.
              pers.openr(1, tmenu.px, tmenu.py);
            }
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 19) {
              pers.openr(2, tmenu.px, tmenu.py);
            }
            // . Open Chest .
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 17) {
              auplay("copen");
              // The open sound plays before pers.openr and the close sound only once it returns.
              pers.openr(17, tmenu.px, tmenu.py);
              auplay("cclosed");
            }
            // . Open ender chest .
            if (map.map[tmenu.px - 1][tmenu.py - 1] == 196) {
              auplay("copen");
              // pers.is_ender_chest is -1 only for the duration of the openr call, so tile 196
              // goes through the same openr(17) call as a normal chest with that flag set.
              pers.is_ender_chest = -1;
              pers.openr(17, tmenu.px, tmenu.py);
              pers.is_ender_chest = 0;
              auplay("cclosed");
            }
          }
          pers.refreshii();
        }
      }
      // place a block at the cursor
      if ((key == 55 || tmenu.se_key7 != 0 || key == tmenu.ke7) && tmenu.mode == 2) {
        // Cursor placing needs an item with a count, an empty spot (mapc not -1), an id below 100
        // or 196, a tile away from the player's two tiles and a non-zero mapl.
        if (pers.item[pers.itemsel - 1].x > 0 && pers.item[pers.itemsel - 1].y > 0
            && ~map.mapc[tmenu.px - 1][tmenu.py - 1] != 0
            && (pers.item[pers.itemsel - 1].x < 100 || pers.item[pers.itemsel - 1].x == 196)
            && !(tmenu.px == map.dsx && (tmenu.py == map.dsy || tmenu.py == map.dsy - 1))
            && map.mapl[tmenu.px - 1][tmenu.py - 1] != 0) {
          map.setmap(tmenu.px, tmenu.py, pers.item[pers.itemsel - 1].x, -1);
          auplay("set");
          if (map.gamemode == 0) {
            pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
          }
          // block 67 takes a variant depending on its support
          if (pers.item[pers.itemsel - 1].x == 67 && tmenu.py < 128 && tmenu.px > 1 && tmenu.px < 128) {
            // Item 67 picks its form by support: a solid tile below keeps 67, else one on the left
            // gives 176, else one on the right gives 175; the px bounds keep px-2 and px inside
            // the array.
            if (map.mapc[tmenu.px - 1][tmenu.py] != 0) {
              map.setmap(tmenu.px, tmenu.py, 67, -1);
            } else if (map.mapc[tmenu.px - 2][tmenu.py - 1] != 0) {
              map.setmap(tmenu.px, tmenu.py, 176, -1);
            } else if (map.mapc[tmenu.px][tmenu.py - 1] != 0) {
              map.setmap(tmenu.px, tmenu.py, 175, -1);
            }
          }
          // Tile 41 refreshes shadows with radius 4 here, against 6 when placed in front or as
          // background.
          if (map.map[tmenu.px - 1][tmenu.py - 1] == 41) {
            map.updateshadow2(tmenu.px, tmenu.py, 4);
          }
          TileRules.updateFlags(tmenu.px, tmenu.py);
        }
        // items that turn into blocks
        if (pers.item[pers.itemsel - 1].x > 0 && pers.item[pers.itemsel - 1].y > 0
            && ~map.mapc[tmenu.px - 1][tmenu.py - 1] != 0 && pers.item[pers.itemsel - 1].x > 100) {
          // Items above 100 become tiles only on fitting ground below: 138 and 139 over tile 48
          // give 95 and 91, 170 over 6 or 64 gives 64 so it can stack, and 133 makes a two-high
          // door of 99 when the tile above has mapc 0 and the one below has mapc set.
          if (pers.item[pers.itemsel - 1].x == 138 && map.mapc[tmenu.px - 1][tmenu.py] != 0
              && map.map[tmenu.px - 1][tmenu.py] == 48) {
            map.setmap(tmenu.px, tmenu.py, 95, 0);
            if (map.gamemode == 0) {
              pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
            }
            TileRules.updateFlags(tmenu.px, tmenu.py);
          }
          if (pers.item[pers.itemsel - 1].x == 139 && map.mapc[tmenu.px - 1][tmenu.py] != 0
              && map.map[tmenu.px - 1][tmenu.py] == 48) {
            map.setmap(tmenu.px, tmenu.py, 91, 0);
            auplay("set");
            if (map.gamemode == 0) {
              pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
            }
            TileRules.updateFlags(tmenu.px, tmenu.py);
          }
          if (pers.item[pers.itemsel - 1].x == 170 && map.mapc[tmenu.px - 1][tmenu.py] != 0
              && (map.map[tmenu.px - 1][tmenu.py] == 6 || map.map[tmenu.px - 1][tmenu.py] == 64)) {
            map.setmap(tmenu.px, tmenu.py, 64, -1);
            if (map.gamemode == 0) {
              pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
            }
            TileRules.updateFlags(tmenu.px, tmenu.py);
          }
          // door: two blocks high
          if (pers.item[pers.itemsel - 1].x == 133 && tmenu.py > 1
              && (~map.mapc[tmenu.px - 1][tmenu.py - 2] & map.mapc[tmenu.px - 1][tmenu.py]) != 0) {
            map.setmap(tmenu.px, tmenu.py, 99, -1);
            map.setmap(tmenu.px, tmenu.py - 1, 99, -1);
            auplay("set");
            if (map.gamemode == 0) {
              pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
            }
          }
        }
        // The slot is emptied once its count reaches 0, then the bar is refreshed.
        if (pers.item[pers.itemsel - 1].y <= 0) {
          pers.item[pers.itemsel - 1].x = 0;
        }
        if (pers.item[pers.itemsel - 1].y <= 0) {
          pers.refreshii();
        }
      }
      // place a background block at the cursor
      if ((key == 57 || tmenu.se_key9 != 0 || key == tmenu.ke9) && tmenu.mode == 2) {
        // Background placement (setmap's last argument 0) spends a unit in mode 0 only for tiles
        // 5, 4, 13, 17, 41 and 43.
        if (pers.item[pers.itemsel - 1].x > 0 && pers.item[pers.itemsel - 1].y > 0
            && ~map.mapc[tmenu.px - 1][tmenu.py - 1] != 0 && pers.item[pers.itemsel - 1].x < 100) {
          map.setmap(tmenu.px, tmenu.py, pers.item[pers.itemsel - 1].x, 0);
          if ((map.map[tmenu.px - 1][tmenu.py - 1] == 5
              || map.map[tmenu.px - 1][tmenu.py - 1] == 4
              || map.map[tmenu.px - 1][tmenu.py - 1] == 13
              || map.map[tmenu.px - 1][tmenu.py - 1] == 17
              || map.map[tmenu.px - 1][tmenu.py - 1] == 41
              || map.map[tmenu.px - 1][tmenu.py - 1] == 43)
              && map.gamemode == 0) {
            pers.item[pers.itemsel - 1].y = pers.item[pers.itemsel - 1].y - 1;
          }
          if (map.map[tmenu.px - 1][tmenu.py - 1] == 41) {
            map.updateshadow2(tmenu.px, tmenu.py, 6);
          }
        }
        if (pers.item[pers.itemsel - 1].y <= 0) {
          pers.item[pers.itemsel - 1].x = 0;
        }
        if (pers.item[pers.itemsel - 1].y <= 0) {
          pers.refreshii();
        }
      }
      // Any place key with a valid target refreshes the tile flags at the cursor, even when
      // nothing was placed.
      if ((key == 57 || tmenu.se_key9 != 0 || key == tmenu.ke7 || key == tmenu.ke9 || tmenu.se_key7 != 0
          || key == 55) && tmenu.py > 0) {
        TileRules.updateFlags(tmenu.px, tmenu.py);
      }
      // key is still the raw code here; -6 or -7, the pause command, pers.is_open_game_menu or
      // tmenu.seclickedmenu() open worldsave.gamemenu.
      if ((tmenu.cmd == tmenu.c_pause) | (key == -6) | (key == -7)
          | ((pers.is_open_game_menu | tmenu.seclickedmenu()) != 0)) {
        worldsave.gamemenu();
      }
      // Converted again so the attack and cursor tests compare game actions from the one-shot
      // press.
      key = key != 0 ? T.getGameAction(key) : 0;

      // ---- attack ----
      if ((tmenu.qey == tmenu.ke5) | (key == 8) | ((tmenu.se_fire & tmenu.seclicked()) != 0)) {
        // Attacks are one-shot: each fire press, ke5 press or touch fire click calls mobatack once
        // at the player's position with TileRules.getStep of the held item.
        mobs.mobatack(F.tI(pers._pos.x), F.tI(pers._pos.y), TileRules.getStep(pers.item[pers.itemsel - 1].x));
      }

      // move the block cursor
      if (tmenu.mode == 2) {
        // The cursor moves one tile per press within 1..128 on both axes, and the player turns to
        // face it: right when px > dsx, else left.
        tmenu.booltemp = tmenu.seclicked();
        if ((key == 2 || tmenu.qey == tmenu.ke4 || (tmenu.se_left & tmenu.booltemp) != 0) && tmenu.px > 1) {
          tmenu.px--;
        }
        if ((key == 5 || tmenu.qey == tmenu.ke6 || (tmenu.se_right & tmenu.booltemp) != 0) && tmenu.px < 128) {
          tmenu.px++;
        }
        if ((key == 1 || tmenu.qey == tmenu.ke2 || (tmenu.se_up & tmenu.booltemp) != 0) && tmenu.py > 1) {
          tmenu.py--;
        }
        if ((key == 6 || tmenu.qey == tmenu.ke8 || (tmenu.se_down & tmenu.booltemp) != 0) && tmenu.py < 128) {
          tmenu.py++;
        }
        if (tmenu.px > map.dsx) {
          pers._po = 1;
        } else {
          pers._po = -1;
        }
      }
      // ** DEAD **
      if (pers._life <= F.fI(0)) {
        // some armour pieces save the player once
        if (pers._arm2.x == 121) {
          pers._life += F.fI(1);
        }
        if (pers._arm2.x == 125) {
          pers._life += F.fI(3);
        }
        if (pers._arm2.x == 129) {
          pers._life += F.fI(2);
        }
        if (pers._arm2.x == 160) {
          pers._life += F.fI(4);
        }
        if (pers._arm3.x == 122) {
          pers._life += F.fI(1);
        }
        if (pers._arm3.x == 126) {
          pers._life += F.fI(3);
        }
        if (pers._arm3.x == 130) {
          pers._life += F.fI(2);
        }
        if (pers._arm3.x == 161) {
          pers._life += F.fI(4);
        }
        // Armour in slots 2 and 3 adds life when life reaches 0 and is removed whether or not that
        // saves the player. Example: life 0 with item 125 in slot 2 gains F.fI(3) and the player
        // lives on without it.
        pers._arm2.x = 0;
        pers._arm3.x = 0;
        // If still dead: vibrate when enabled, show the death screen, reset life, hunger, xp and
        // effects 1 and 2, drop the remaining armour and inventory, and respawn.
        if (pers._life <= F.fI(0)) {
          if (map.vibraon != 0) {
            VibrationHelper.vibrate(500);
          }
          map.dx = tmenu.imdied(pers._xp);
          map.dx = 0;
          pers._life = F.fI(10);
          pers._hun = 10;
          pers._xp = 0;
          map.effects[1 - 1] = F.fI(0);
          map.effects[2 - 1] = F.fI(0);
          // drop armor
          if (pers._arm1.x > 0) {
            map.dropadd(pers._arm1.x, 1, F.tI(pers._pos.x), F.tI(pers._pos.y - F.fI(2)), 0, -1);
          }
          if (pers._arm2.x > 0) {
            map.dropadd(pers._arm2.x, 1, F.tI(pers._pos.x), F.tI(pers._pos.y - F.fI(2)), 0, -1);
          }
          if (pers._arm3.x > 0) {
            map.dropadd(pers._arm3.x, 1, F.tI(pers._pos.x), F.tI(pers._pos.y - F.fI(2)), 0, -1);
          }
          if (pers._arm4.x > 0) {
            map.dropadd(pers._arm4.x, 1, F.tI(pers._pos.x), F.tI(pers._pos.y - F.fI(2)), 0, -1);
          }
          pers._arm1.x = 0;
          pers._arm2.x = 0;
          pers._arm3.x = 0;
          pers._arm4.x = 0;
          // drop random items
          dxi = 1;
          // Each of the 42 slots drops on rolls 51..99, 49 chances in 100, scattered 0..7 to the
          // right; pers.clearitems is called afterwards.
          while (dxi <= 42) {
            if ((RNG.nextInt() & Integer.MAX_VALUE) % 100 > 50) {
              map.dropadd(pers.item[dxi - 1].x, pers.item[dxi - 1].y,
                  F.tI(pers._pos.x + F.fI((RNG.nextInt() & Integer.MAX_VALUE) % 8)),
                  F.tI(pers._pos.y - F.fI(2)), pers.item[dxi - 1].r, 0);
            }
            dxi++;
          }
          // respawn position
          if (map.spawn_x == 0 || map.spawn_y == 0) {
            // Without a set spawn the player returns to column map.swx at the height gettarget2
            // gives; with one, the saved level is loaded and the player placed at that tile.
            pers._pos.x = F.fI(map.swx * 16 + 8);
            pers._pos.y = F.fI(map.gettarget2(F.tI(pers._pos.x), 16 * 8));
          } else {
            worldsave.wgogotolevel(map.spawn_level, 0);
            pers._pos.x = F.fI(map.spawn_x * 16 - 8);
            pers._pos.y = F.fI(map.spawn_y * 16);
          }
          pers.updatearm();
          map.dx = -F.tI(pers._pos.x);
          pers.clearitems();
          pers.refreshii();
        }
      }
      // -- x camera --
      if (map.dsx > map.lax && map.dsx <= 128 - map.lax) {
        // The camera follows horizontally only while the player's column is between lax+1 and
        // 128-lax, and vertically while the row is at most 129-lay, so it stops at the map edges.
        map.dx = F.tI(-pers._pos.x + F.fI(I.getWidth() / 2));
      }
      // -- y camera --
      if (map.dsy <= 128 - map.lay + 1) {
        map.dy = F.tI(-pers._pos.y + F.fI(I.getHeight() / 2));
      }
      // Screen-edge clamps: closer than 5 to the left edge sets dx to -8; past the right edge sets
      // dx to -(128 - 2*lax)*16 + 10, e.g. -1782 when lax is 8 on a 240-wide screen; within 16 of
      // the bottom shifts dy up by 32.
      if (pers._pos.x + F.fI(map.dx) < F.fI(5)) {
        map.dx = -8;
      }
      if (pers._pos.x + F.fI(map.dx) > F.fI(I.getWidth() - 5)) {
        map.dx = -(128 - map.lax * 2) * 16 + 10;
      }
      if (pers._pos.y + F.fI(map.dy) > F.fI(I.getHeight() - 16)) {
        map.dy -= 32;
      }

      // All three timers fall by the same deltatime-scaled step, so their reload values set their
      // relative periods.
      damageTimer -= F.M(F.fI(0, 10000), map.deltatime);
      secondTimer -= F.M(F.fI(0, 10000), map.deltatime);
      slowTimer -= F.M(F.fI(0, 10000), map.deltatime);

      // --------------- SUN UPDATE ------------------
      if (map.gtime < I.getHeight() * 2 && map.gtime > 0 && (map.gtime & 1) != 0) {
        // tmenu.sun changes by one on odd gtime values within twice the screen height of 0 or of
        // ±4500, and is clamped to 0..I.getHeight().
        tmenu.sun++;
      }
      if (map.gtime > -I.getHeight() * 2 && map.gtime < 0 && (map.gtime & 1) != 0) {
        tmenu.sun--;
      }
      if (map.gtime < -(4500 - I.getHeight() * 2) && map.gtime < 0 && (map.gtime & 1) != 0) {
        tmenu.sun++;
      }
      if (map.gtime > 0 && map.gtime > 4500 - I.getHeight() * 2 && (map.gtime & 1) != 0) {
        tmenu.sun--;
      }
      if (tmenu.sun > I.getHeight()) {
        tmenu.sun = I.getHeight();
      }
      if (tmenu.sun < 0) {
        tmenu.sun = 0;
      }
      // Resulting tmenu.linum: 0 for gtime 200..4200, 1 above 4200, 2 below 200 including all
      // negative values, because later tests overwrite earlier ones; e.g. -50 sets 1 and then 2.
      if (map.gtime > 0) {
        tmenu.linum = 0;
      }
      if (map.gtime > 4200) {
        tmenu.linum = 1;
      }
      if (map.gtime < 0) {
        tmenu.linum = 1;
      }
      if (map.gtime < 200) {
        tmenu.linum = 2;
      }
      // -- world time --
      map.global_world_time = map.global_world_time - F.M(F.fI(1), map.deltatime);
      // The clock counts down; these events fire only on frames where gtime lands exactly on their
      // values: night spawns at 0, -1000, -2000, -3000, day spawns and plant growth at 1000..4000,
      // each costing one hunger.
      map.gtime = F.tI(map.global_world_time);
      if (map.gtime == 0 || map.gtime == -1000 || map.gtime == -2000 || map.gtime == -3000) {
        mobs.nightspawn();
        pers._hun--;
        map.dirttograss();
      }
      if (map.gtime == 1000 || map.gtime == 2000 || map.gtime == 3000 || map.gtime == 4000) {
        mobs.dayspawn();
        pers._hun--;
        map.dirttograss();
        map.updateplant();
      }
      // endless world: load the neighbouring part at the edges
      if (map.now_world != 2) {
        // Moving toward a map edge within 4 columns loads the neighbouring part and sets the
        // player at column 126 or 2 (x 2016 or 32 before F.fI); world 2 is excluded.
        if (pers._speed.x < F.fI(0) && map.dsx < 4) {
          worldsave.wgoleft();
          pers._pos.x = F.fI((128 - 2) * 16);
        }
        if (pers._speed.x > F.fI(0) && map.dsx > 128 - 4) {
          worldsave.wgoright();
          pers._pos.x = F.fI(2 * 16);
        }
      }
      // day/night cycle wraps around
      if (map.gtime <= -4500) {
        // The cycle runs from 4500 down to -4500 and jumps back to 4500; both fields are wrapped
        // so the next frame's gtime agrees.
        map.gtime = 4500;
      }
      if (map.global_world_time <= F.fI(-4500)) {
        map.global_world_time = F.fI(4500);
      }
    } while (worldgen.fend != -1);
  }

  /**
   * Credits screen: a black box at most 240 wide, centred, with an image and text over
   * tmenu.drawbgr, redrawn every 30 ms until fire, ke5 or a touch click.
   */
  public static void author() throws Exception {
    Image.createImage(1, 1);
    int sw = 240;
    // Example: on a 176-wide screen the box shrinks to 166 and starts at x 5.
    if (sw > I.getWidth() - 10) {
      sw = I.getWidth() - 10;
    }
    int sx = (I.getWidth() - sw) / 2;
    Image img = Image.createImage("/am1.png");
    int sy = I.getHeight() / 2 - 30;
    int h = G.getFont().getHeight();
    G.setColor(255, 255, 255);
    G.fillRect(0, 0, I.getWidth(), I.getHeight());
    int pressed;
    do {
      tmenu.sestepmenu();
      tmenu.drawbgr();
      G.setColor(0, 0, 0);
      G.fillRect(sx, sy, sw, 60 + h);
      G.drawImage(img, sx + 5, sy + 5, Graphics.TOP | Graphics.LEFT);
      // Author
      G.setColor(250, 250, 250);
      G.drawString(tmenu.lang(3) + ": DevName", sx + 60, sy + 5, Graphics.TOP | Graphics.LEFT);
      G.setColor(150, 150, 150);
      G.drawString(tmenu.lang(8), 5, I.getHeight() - h - 5, Graphics.TOP | Graphics.LEFT);
      G.drawLine(5, I.getHeight() - h - 7, I.getWidth() - 10, I.getHeight() - h - 7);
      G.setColor(250, 100, 0);
      G.drawString("http://devname.example", sx + 60, sy + 5 + h, Graphics.TOP | Graphics.LEFT);
      G.drawString("http://rescraft.devname.example", sx + 65, sy + 5 + h * 2, Graphics.TOP | Graphics.LEFT);
      T.repaint();
      T.serviceRepaints();
      Thread.sleep(30);
      // The exit test joins its parts with |, so tmenu.seclicked is called on every pass.
      pressed = takekc();
    } while (!((pressed != 0 ? T.getGameAction(pressed) : 0) == 8 | tmenu.seclicked() != 0
        | pressed == tmenu.ke5));
  }

  /**
   * Starts the looping MIDI background when sound is on and the file loads; now_audio is emptied
   * so a later auplay of any clip reloads it rather than restarting this track.
   */
  public static void musicstart() throws Exception {
    if (isaudioplaybool != 0 && SoundPlayer.playFile("/fon.mid", "audio/midi") != 0) {
      now_audio = "";
      SoundPlayer.setLoopCount(-1);
      SoundPlayer.start();
    }
  }

  public static void musicstop() throws Exception {
    SoundPlayer.stop();
  }

  /**
   * Reads the stored pair: "00" gives qa 0 and hqa 0, "10" gives -1 and 0, "11" or anything else
   * keeps both at -1.
   */
  public static void loadquality() throws Exception {
    map.qa = -1;
    map.hqa = -1;
    String a = new String(tmenu.load_rs("q172356"));
    if (a.compareTo("00") == 0) {
      map.qa = 0;
      map.hqa = 0;
    }
    if (a.compareTo("10") == 0) {
      map.qa = -1;
      map.hqa = 0;
    }
    if (a.compareTo("11") == 0) {
      map.qa = -1;
      map.hqa = -1;
    }
  }

  /**
   * Writes the pair back in the same two-character form that loadquality reads.
   */
  public static void savequality() throws Exception {
    String a = new String();
    if ((~map.qa & ~map.hqa) != 0) {
      a = new String("00");
    } else if ((map.qa & ~map.hqa) != 0) {
      a = new String("10");
    } else if ((map.qa & map.hqa) != 0) {
      a = new String("11");
    }
    tmenu.save_rs("q172356", a);
  }

  public static void loadvibraon() throws Exception {
    // Vibration stays on (-1) unless the record holds exactly "off".
    map.vibraon = -1;
    if (tmenu.load_rs("v1234").compareTo("off") == 0) {
      map.vibraon = 0;
    }
  }

  public static void savevibraon() throws Exception {
    if (map.vibraon != 0) {
      tmenu.save_rs("v1234", "on");
    } else {
      tmenu.save_rs("v1234", "off");
    }
  }

  /**
   * Main menu loop, a while (true): it logs in, sets the nickname, clears boat and mount state,
   * then repeats the main menu. Continue and new world reset player and world state, run mainproc
   * with the music stopped and restart it when mainproc returns; options open nested menus; exit
   * closes the application.
   */
  public static void menuzz() throws Exception {
    int choice = 0;
    worldgen.gensid();
    net.alogin();
    pers._nick = new String(net.username);
    pers._nick_pos = G.getFont().stringWidth("[" + pers._nick + "]") / 2;
    map.in_boat = 0;
    map.in_ahorse = 0;
    while (true) {
      int mainChoice = tmenu.menu4("ResCraft", tmenu.lang(1), tmenu.lang(2), tmenu.lang(19), tmenu.lang(4));
      // continue the saved world
      if (mainChoice == 2) {
        // Continuing loads the world named getmapname(-1) into world 0, level 0, at time 4400 with
        // full life and hunger; the y position is set before wload.
        map.effects[1 - 1] = F.fI(0);
        map.effects[2 - 1] = F.fI(0);
        map.now_world = 0;
        map.now_level = 0;
        map.now_name = new String(worldgen.getmapname(-1));
        map.gtime = 4400;
        map.global_world_time = F.fI(4400);
        map.dropclear();
        pers._hun = 10;
        pers._life = F.fI(10);
        pers._pos.y = F.fI(map.gettarget2(F.tI(pers._pos.x), 30));
        worldsave.wload(map.now_name);
        musicstop();
        mainproc();
        musicstart();
      }
      // new world
      if (mainChoice == 1) {
        // A new world starts at column map.swx and row map.swy; type 1 generates with genmap1 in
        // biome 1, type 2 with genmap2 in a random biome 1..5, and the result is saved before
        // play.
        pers._pos.x = F.fI(map.swx * 16 + 8);
        pers._pos.y = F.fI(map.swy * 16);
        int worldType = tmenu.menu3(tmenu.lang(1), tmenu.lang(5), tmenu.lang(6), tmenu.lang(7));
        if (worldType == 1) {
          map.effects[1 - 1] = F.fI(0);
          map.effects[2 - 1] = F.fI(0);
          map.now_world = 0;
          map.now_level = 0;
          map.now_name = new String(worldgen.getmapname(0));
          // now_mode stores the menu choice minus 1, so the first option gives 0.
          map.now_mode = tmenu.menu3(tmenu.lang(22), tmenu.lang(23), tmenu.lang(24), tmenu.lang(25)) - 1;
          map.setbiome(1);
          worldgen.genmap1();
          map.dropclear();
          pers._hun = 10;
          pers._life = F.fI(10);
          pers._pos.y = F.fI(map.gettarget2(F.tI(pers._pos.x), 30));
          map.gettarget(F.tI(pers._pos.x), F.tI(pers._pos.y));
          worldsave.wsave(map.now_name);
          musicstop();
          mainproc();
          musicstart();
        }
        if (worldType == 2) {
          map.effects[1 - 1] = F.fI(0);
          map.effects[2 - 1] = F.fI(0);
          map.now_world = 0;
          map.now_level = 0;
          map.now_name = new String(worldgen.getmapname(0));
          map.now_mode = tmenu.menu3(tmenu.lang(22), tmenu.lang(23), tmenu.lang(24), tmenu.lang(25)) - 1;
          map.setbiome((RNG.nextInt() & Integer.MAX_VALUE) % 5 + 1);
          worldgen.genmap2();
          map.dropclear();
          pers._hun = 10;
          pers._life = F.fI(10);
          pers._pos.y = F.fI(map.gettarget2(F.tI(pers._pos.x), 30));
          map.gettarget(F.tI(pers._pos.x), F.tI(pers._pos.y));
          worldsave.wsave(map.now_name);
          musicstop();
          mainproc();
          musicstart();
        }
      }
      // options
      if (mainChoice == 3) {
        int option;
        do {
          // Option entries are separated by "|"; option 9 is the last entry and ends the loop.
          option = tmenu.menun(tmenu.lang(19), tmenu.lang(20) + "|" + tmenu.lang(3) + "|Apogee|" + tmenu.lang(26)
              + "|" + tmenu.lang(27) + "|" + tmenu.lang(28) + "|" + tmenu.lang(47) + "|" + tmenu.lang(51) + "|"
              + tmenu.lang(10));
          // language
          if (option == 1) {
            // Each language entry maps to the code passed to tmenu.setlang; the last entry,
            // lang(10), changes nothing.
            int language = tmenu.menun(tmenu.lang(20),
                "+ English|+ \u0420\u0443\u0441\u0441\u043a\u0438\u0439|+ Polski|+ \u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430|+ Az\u0259rbaycan|+ Portugu\u00eas|+ Espa\u00f1ol|+ Deutsch|+ Fran\u00e7ais|+ \u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ae|+ Slovensk\u00fd|+ Rom\u00e2n|"
                    + tmenu.lang(10));
            if (language == 1) {
              tmenu.setlang("EN");
            }
            if (language == 2) {
              tmenu.setlang("RU");
            }
            if (language == 3) {
              tmenu.setlang("POL");
            }
            if (language == 4) {
              tmenu.setlang("UA");
            }
            if (language == 5) {
              tmenu.setlang("AZ");
            }
            if (language == 6) {
              tmenu.setlang("POR");
            }
            if (language == 7) {
              tmenu.setlang("ESP");
            }
            if (language == 8) {
              tmenu.setlang("DE");
            }
            if (language == 9) {
              tmenu.setlang("FR");
            }
            if (language == 10) {
              tmenu.setlang("GRE");
            }
            if (language == 11) {
              tmenu.setlang("SL");
            }
            if (language == 12) {
              tmenu.setlang("RUM");
            }
          }
          if (option == 2) {
            author();
          }
          // online service
          if (option == 3) {
            // Online submenu, repeated until choice 5; the first entry's text shows whether the
            // nickname flag is on.
            do {
              if (map.isnick != 0) {
                choice = tmenu.menu5("-- APOGEE --", tmenu.lang(29) + ": " + tmenu.lang(30), tmenu.lang(32),
                    tmenu.lang(33), tmenu.lang(34), tmenu.lang(10));
              } else {
                choice = tmenu.menu5("-- APOGEE --", tmenu.lang(29) + ": " + tmenu.lang(31), tmenu.lang(32),
                    tmenu.lang(33), tmenu.lang(34), tmenu.lang(10));
              }
              // on/off Nick
              if (choice == 1) {
                // ~ flips the flag between 0 and -1.
                map.isnick = ~map.isnick;
              }
              if (choice == 2) {
                net.update();
              }
              if (choice == 3) {
                net.openchat(tmenu.now_lang);
              }
              if (choice == 4) {
                net.aexit();
                tmenu.aposhow(tmenu.lang(34));
                map.isnick = 0;
              }
            } while (choice != 5);
          }
          if (option == 4) {
            tmenu.setkeynames();
          }
          if (option == 5) {
            tmenu.menurgb();
          }
          // storage folder
          if (option == 6) {
            // Choosing a storage root rebuilds map.root and creates the rescraft and rescraft/maps
            // folders under it when missing.
            worldgen.change_folder = -1;
            map.root = new String("/" + worldgen.getcatalog(Lib_jsr75i.get_roots()));
            if (Lib_jsr75i.file_exists(map.root + "rescraft/") != 1) {
              newiter = Lib_jsr75i.create_folder(map.root + "rescraft/");
            }
            if (Lib_jsr75i.file_exists(map.root + "rescraft/maps/") != 1) {
              newiter = Lib_jsr75i.create_folder(map.root + "rescraft/maps/");
            }
          }
          // graphics quality
          if (option == 7) {
            // The current quality is loaded so the menu can mark it with "> <", and the chosen
            // level is saved at once.
            loadquality();
            if ((~map.qa & ~map.hqa) != 0) {
              choice = tmenu.menu3(tmenu.lang(47), "> " + tmenu.lang(48) + " <", tmenu.lang(49), tmenu.lang(50));
            }
            if ((map.qa & ~map.hqa) != 0) {
              choice = tmenu.menu3(tmenu.lang(47), tmenu.lang(48), "> " + tmenu.lang(49) + " <", tmenu.lang(50));
            }
            if ((map.qa & map.hqa) != 0) {
              choice = tmenu.menu3(tmenu.lang(47), tmenu.lang(48), tmenu.lang(49), "> " + tmenu.lang(50) + " <");
            }
            if (choice == 1) {
              map.qa = 0;
              map.hqa = 0;
            }
            if (choice == 2) {
              map.qa = -1;
              map.hqa = 0;
            }
            if (choice == 3) {
              map.qa = -1;
              map.hqa = -1;
            }
            savequality();
          }
          // vibration
          if (option == 8) {
            // Same pattern as quality: the stored setting is marked in the menu and the choice
            // saved at once.
            loadvibraon();
            if (map.vibraon != 0) {
              choice = tmenu.menun(tmenu.lang(51), "> " + tmenu.lang(30) + " <|" + tmenu.lang(31));
            }
            if (~map.vibraon != 0) {
              choice = tmenu.menun(tmenu.lang(51), tmenu.lang(30) + "|> " + tmenu.lang(31) + " <");
            }
            if (choice == 1) {
              map.vibraon = -1;
            }
            if (choice == 2) {
              map.vibraon = 0;
            }
            savevibraon();
          }
        } while (option != 9);
      }
      // exit
      if (mainChoice == 4) {
        // After asking the application to close, joining the current thread waits for its own end,
        // which keeps the loop from continuing.
        FW.fw.destroyApp(true);
        Thread.currentThread().join();
        Thread.sleep(1000);
      }
    }
  }

  /**
   * Intro animation: starts the music, then over 60 frames of about 18 ms brightens a square with
   * a hollow centre, four blocks that slide outward and a caption, and ends on a black screen held
   * for a second.
   */
  public static void galzurisload() throws Exception {
    G.setColor(0, 0, 0);
    G.fillRect(0, 0, I.getWidth(), I.getHeight());
    T.repaint();
    T.serviceRepaints();
    musicstart();
    // size comes from a tenth of the width; the square of 3*size is centred on the screen.
    int size = F.tI(F.fI(I.getWidth() / 10));
    int left = (I.getWidth() - size * 3) / 2;
    int top = (I.getHeight() - size * 3) / 2;
    int bright = 0;
    int spread = 0;
    int visible = 1;
    for (int frame = 1; frame <= 60; frame++) {
      G.setColor(0, 0, 0);
      G.fillRect(0, 0, I.getWidth(), I.getHeight());
      // flicker at the end
      if (frame > 48) {
        // In the last 12 frames each frame is drawn with 12 chances in 20 (rolls 8..19), giving a
        // flicker.
        if ((RNG.nextInt() & Integer.MAX_VALUE) % 20 >= 8) {
          visible = 1;
        } else {
          visible = 0;
        }
      }
      if (visible == 1) {
        // boxes
        G.setColor(bright, bright, bright);
        G.fillRect(left, top, size * 3, size * 3);
        // up
        G.fillRect(left, top - spread, size, size);
        // right
        G.fillRect(left + size * 2 + spread, top, size, size);
        // bot
        G.fillRect(left + size * 2, top + size * 2 + spread, size, size);
        // left
        G.fillRect(left - spread, top + size * 2, size, size);
        // center
        G.setColor(0, 0, 0);
        G.fillRect(left + size, top + size, size, size);
        // text
        G.setColor(bright, bright, bright);
        G.drawString("STUDIO.EXAMPLE", (I.getWidth() - G.getFont().stringWidth("STUDIO.EXAMPLE")) / 2,
            (I.getHeight() + size * 6) / 2, Graphics.TOP | Graphics.LEFT);
      }
      T.repaint();
      T.serviceRepaints();
      Thread.sleep(1000 / 55);
      // Brightness rises 20 per frame and is capped at 255 (240, then 260 becomes 255); from 160,
      // after 8 frames, the blocks move out 8 per frame until spread equals size.
      if (bright < 255) {
        bright += 20;
      }
      if (bright > 255) {
        bright = 255;
      }
      if (bright >= 150 && spread < size) {
        spread += 8;
      }
      if (spread > size) {
        spread = size;
      }
    }
    G.setColor(0, 0, 0);
    G.fillRect(0, 0, I.getWidth(), I.getHeight());
    T.repaint();
    T.serviceRepaints();
    Thread.sleep(1000);
  }

  /**
   * Shows the logo for 70 frames of 40 ms over a gradient from tmenu.idgb built from a tenth and a
   * quarter of the gc colours; on 19 frames in 200 (rolls 181..199) it is drawn offset by -10..9
   * on each axis, and the offset is cleared after every frame so a jolt lasts one frame.
   */
  public static void drawbbgg() throws Exception {
    int ofsx = 0;
    int ofsy = 0;
    int xx = (I.getWidth() - tmenu.logo.getWidth()) / 2;
    int yy = (I.getHeight() - tmenu.logo.getHeight()) / 2;
    G.setColor(0, 0, 0);
    G.fillRect(0, 0, I.getWidth(), I.getHeight());
    // --- shaking logo ---
    for (int i = 1; i <= 70; i++) {
      tmenu.idgb(map.gc_r / 10, map.gc_g / 10, map.gc_b / 10, map.gc_r / 4, map.gc_g / 4, map.gc_b / 4);
      if ((RNG.nextInt() & Integer.MAX_VALUE) % 200 > 180) {
        ofsx = (RNG.nextInt() & Integer.MAX_VALUE) % 20 - 10;
        ofsy = (RNG.nextInt() & Integer.MAX_VALUE) % 20 - 10;
      }
      G.drawImage(tmenu.logo, xx + ofsx, yy + ofsy, Graphics.TOP | Graphics.LEFT);
      T.repaint();
      T.serviceRepaints();
      ofsx = 0;
      ofsy = 0;
      Thread.sleep(1000 / 25);
    }
  }

  /**
   * Startup: resets shared state, loads colours, touch input, world, player and commands, asks
   * whether sound is wanted, runs the intro, loads quality and vibration settings, images and mob
   * data, computes view sizes and language, then runs the menu; destroyApp is called if menuzz
   * ever returns.
   */
  public static void R() throws Exception {
    RNG = new Random();
    IC = new int[25];
    KC = 0;
    KP = 0;
    key = 0;
    ac = 0;
    dxi = 0;
    newiter = 0;
    is_screen = 0;
    is_png = 0;
    now_audio = new String();
    isaudioplaybool = 0;
    map.gc_r = 255;
    map.gc_g = 255;
    map.gc_b = 255;
    // load rgb set
    tmenu.loadrgb();
    tmenu.linum = 0;
    map.isnick = 0;
    is_screen = 0;
    // tmenu.is_sensor_game is set to -1 just before the test, so Lib_sensor.init runs on every
    // start.
    tmenu.is_sensor_game = -1;
    if (tmenu.is_sensor_game != 0) {
      Lib_sensor.init();
    }
    map.now_name = new String("test.map");
    map.setbiome(999);
    worldgen.wginit();
    map.load();
    pers.persload();
    // Commands
    tmenu.c_menu = new Command("Menu", Command.OK, 1);
    tmenu.c_pause = new Command("Pause", Command.OK, 1);
    tmenu.c_select = new Command("Select", Command.OK, 1);
    G.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    pers._pos.x = F.fI(50);
    pers._pos.y = F.fI(map.gettarget2(F.tI(pers._pos.x), 30));
    pers._hun = 10;
    map.brain = 0;
    map.b_1 = -1;
    map.b_2 = -1;
    map.gamemode = 0;
    map.gtime = 4400;
    map.global_world_time = F.fI(4400);
    tmenu.q = 20;
    // sound
    if (tmenu.menun("Sounds", "on|off") == 1) {
      // The answer to this prompt is the only place sound gets enabled; auplay and musicstart
      // check it.
      isaudioplaybool = -1;
    } else {
      isaudioplaybool = 0;
    }
    galzurisload();
    loadquality();
    loadvibraon();
    T.repaint();
    T.serviceRepaints();
    // The intro draws only shapes and text, so these images can load after it.
    tmenu.logo = Image.createImage("/stars.png");
    tmenu.sv1 = Image.createImage("/sv1.png");
    tmenu.sv2 = Image.createImage("/sv2.png");
    tmenu.obbl1 = Image.createImage("/obl1.png");
    tmenu.obbl2 = Image.createImage("/obl2.png");
    tmenu.obbl3 = Image.createImage("/obl3.png");
    mobs.load("/Mobs.inf");
    // lax and lay are the half-width and half-height of the screen in 16-wide tiles, rounded down,
    // plus one; e.g. 240 by 320 gives 8 and 11, which bound the camera in mainproc.
    map.lax = I.getWidth() / 32 + 1;
    map.lay = I.getHeight() / 32 + 1;
    // stw and sth use 48-wide cells the same way: 240 by 320 gives 6 and 7.
    tmenu.stw = I.getWidth() / 48 + 1;
    tmenu.sth = I.getHeight() / 48 + 1;
    tmenu.initlang();
    menuzz();
    FW.fw.destroyApp(true);
  }
}
