/*
 * Loads every shared UI image and sprite at construction and keeps the list of sprites that
 * advance moves on each tick. The constructor registers the instance under its own class and as
 * Animatable, so other components such as the block registry can look it up and call loadImage,
 * scaleImage, tintImage and addAnimation. Sheets drawn at 16 pixels are scaled to
 * GameConfig.uiSize by nearest-neighbour sampling. Tinting rewrites the colour channels and keeps
 * alpha.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GuiTextures implements Component, Animatable {

  // images
  public Image titleImage;
  public Image titleImageSmall;

  public Image mobSheet;
  public Image fireSheet;
  public Image shadowImage;

  public Image invLeft;
  public Image invRight;
  public Image iconBag;
  public Image iconBack;
  public Image iconMenu;
  public Image lifeFull,   lifeEmpty;
  public Image hungerFull, hungerEmpty;

  public Image invCell24, invSel24;
  public Image invCell20, invSel20;
  public Image invCell16, invSel16;

  public Image editImage;

  // animations
  public AnimatedSprite playerAnim;
  public AnimatedSprite fireAnim;
  public AnimatedSprite torchAnim;
  public AnimatedSprite numbersAnim;
  public AnimatedSprite numbersGreenAnim;
  public AnimatedSprite destroyAnim;

  /**
   * Sprites updated by advance. It holds fire, torch and any sprites added later through
   * addAnimation, so playerAnim, the number sprites and destroyAnim are not advanced here.
   */
  private Vector animationList;

  public GuiTextures() {
    animationList = new Vector();
    titleImage = loadImage("/ui/title.png");
    titleImageSmall = loadImage("/ui/title_sm.png");
    ClassRegistry.register(getClass(), this);
    ClassRegistry.register(Animatable.class, this);
    loadImages();
  }

  /**
   * Empty, because all loading happens in the constructor, so the images exist as soon as the
   * instance is built.
   */
  public void init() {}

  public void loadImages() {
    int tileSize = GameConfig.uiSize;
    int baseTileSize = 16;
    mobSheet = loadImage("/mobs/char.png");
    fireSheet = loadImage("/animated/fire.png");
    Image torchSheet = loadImage("/animated/torch.png");
    Image destroySheet = loadImage("/blocks/destroy.png");
    shadowImage = loadImage("/ui/shadow05.png");
    invLeft = loadImage("/ui/inv_left.png");
    invRight = loadImage("/ui/inv_right.png");
    iconBack = loadImage("/ui/icon_back.png");
    iconBag = loadImage("/ui/icon_bag.png");
    iconMenu = loadImage("/ui/icon_menu.png");
    lifeEmpty = loadImage("/ui/life0.png");
    lifeFull = loadImage("/ui/life1.png");
    hungerEmpty = loadImage("/ui/hunger0.png");
    hungerFull = loadImage("/ui/hunger1.png");

    invCell24 = loadImage("/ui/inv_cell_24.png");
    invSel24 = loadImage("/ui/inv_sel_24.png");
    invCell20 = loadImage("/ui/inv_cell_20.png");
    invSel20 = loadImage("/ui/inv_sel_20.png");
    invCell16 = loadImage("/ui/inv_cell_16.png");
    invSel16 = loadImage("/ui/inv_sel_16.png");

    editImage = loadImage("/blocks/edit.png");

    // Sheet sizes are multiplied by tileSize before dividing by baseTileSize. uiSize 32 gives 2
    // times, while 24 gives 1.5 times.
    if (tileSize != baseTileSize) {
      Image[] images = {
              mobSheet,
              fireSheet,
              torchSheet,
              destroySheet
      };
      for (int i = 0; i < images.length; i++) {
        images[i] = scaleImage(images[i], images[i].getWidth() * tileSize / baseTileSize, images[i].getHeight() * tileSize / baseTileSize);
      }
      mobSheet = images[0];
      fireSheet = images[1];
      torchSheet = images[2];
      destroySheet = images[3];
    }

    playerAnim = new AnimatedSprite(mobSheet, tileSize, tileSize * 2, tileSize / 2, tileSize * 2);
    playerAnim.frameDelay = 0.2f;

    fireAnim = new AnimatedSprite(fireSheet, tileSize, tileSize, tileSize / 2, tileSize);
    animationList.addElement(fireAnim);

    torchAnim = new AnimatedSprite(torchSheet, tileSize, tileSize, 0, 0);
    animationList.addElement(torchAnim);

    // Digit sheet cells are 4 by 7 pixels and are not scaled with uiSize. Frames 0 to 11 can be
    // selected.
    numbersAnim = new AnimatedSprite(loadImage("/ui/numbers.png"), 4, 7, 0, 0);
    numbersAnim.setFrameSequence(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11});

    numbersGreenAnim = new AnimatedSprite(loadImage("/ui/numbers_green.png"), 4, 7, 0, 0);
    numbersGreenAnim.setFrameSequence(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11});

    destroyAnim = new AnimatedSprite(destroySheet, tileSize, tileSize, 0, 0);

    // Hints the VM to reclaim the original sheets that scaling replaced.
    System.gc();
  }

  /**
   * Picks the cell image for GameConfig.rowHeight. Any value other than 20 or 16 falls back to the
   * 24-pixel set.
   */
  public Image getInventoryCell() {
    switch (GameConfig.rowHeight) {
      case 24:
      default:
        return invCell24;
      case 20:
        return invCell20;
      case 16:
        return invCell16;
    }
  }

  /**
   * Makes the same rowHeight choice as getInventoryCell, for the selection frame.
   */
  public Image getInventorySelected() {
    switch (GameConfig.rowHeight) {
      case 24:
      default:
        return invSel24;
      case 20:
        return invSel20;
      case 16:
        return invSel16;
    }
  }

  /**
   * Returns null when the resource cannot be read, after printing the stack trace, so callers must
   * check the result.
   */
  public Image loadImage(String name) {
    try {
      return Image.createImage(name);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Ignores a sprite already in the list, so a shared sprite is updated only once per advance.
   */
  public void addAnimation(AnimatedSprite sprite) {
    if (!animationList.contains(sprite)) {
      animationList.addElement(sprite);
    }
  }

  /**
   * Passes the same step to the update of each listed sprite.
   */
  public void advance(float step) {
    int len = animationList.size();
    for (int i = 0; i < len; i++) {
      AnimatedSprite sprite = (AnimatedSprite) animationList.elementAt(i);
      sprite.update(step);
    }
  }

  /**
   * Multiplies the red, green and blue channels by factor, clamps each to 0..255 and keeps alpha.
   * For example, factor 0.5 turns a channel of 200 into 100, and factor 2 turns 200 into 255.
   */
  public Image tintImage(Image sourceImage, float factor) {
    int width  = sourceImage.getWidth();
    int height = sourceImage.getHeight();
    final int cap = width * height;
    final int[] pixels = new int[cap];
    sourceImage.getRGB(pixels, 0, width, 0, 0, width, height);

    int alpha, rClr, bClr, gClr;
    for (int i = 0; i < cap; i++) {
      alpha = (pixels[i] >> 24) & 0xff;
      rClr = (int) (((pixels[i] >> 16) & 0xff) * factor);
      gClr = (int) (((pixels[i] >> 8)  & 0xff) * factor);
      bClr = (int) ((pixels[i] & 0xff) * factor);

      if (rClr < 0)   rClr = 0;
      else if (rClr > 255) rClr = 255;

      if (gClr < 0)   gClr = 0;
      else if (gClr > 255) gClr = 255;

      if (bClr < 0)   bClr = 0;
      else if (bClr > 255) bClr = 255;

      pixels[i] = alpha << 24 | rClr << 16 | gClr << 8 | bClr;
    }

    return Image.createRGBImage(pixels, width, height, true);
  }

  /**
   * value selects a frame directly, so it must lie within 0..11 of the digit sequence.
   */
  public void drawNumber(int value, Graphics g, int x, int y) {
    numbersAnim.setFrame(value);
    numbersAnim.paintAt(g, x, y);
  }


  /**
   * Reads all pixels, resamples them and builds a new image that keeps alpha.
   */
  public Image scaleImage(Image sourceImage, int newWidth, int newHeight) {
    int width  = sourceImage.getWidth();
    int height = sourceImage.getHeight();
    int[] sourcePixels = new int[width * height];
    sourceImage.getRGB(sourcePixels, 0, width, 0, 0, width, height);
    int[] resampledPixels = resample(sourcePixels, width, height, newWidth, newHeight);
    return Image.createRGBImage(resampledPixels, newWidth, newHeight, true);
  }

  /**
   * Nearest-neighbour sampling: each destination pixel copies the source pixel at the floored
   * proportional position. For example, scaling 16 pixels to 24, destination x 5 maps to column
   * 5*16/24 = 3.
   */
  private int[] resample (int[] scrPixels, int srcWidth, int srcHeight, int destWidth, int destHeight) {
    int[] destPixels = new int [destWidth * destHeight];

    for (int y = 0; y < destHeight; y++) {
      int row = y * srcHeight / destHeight;
      for (int x = 0; x < destWidth; x++) {
        int col = x * srcWidth / destWidth;
        destPixels[destWidth * y + x] = scrPixels[srcWidth * row + col];
      }
    }

    return destPixels;
  }

}
