/*
 * Holds the block catalogue and crafting receipts loaded from YAML resources, with blocks indexed
 * by id in a fixed array. init must run after GuiTextures is registered, because it fetches that
 * instance and uses it to load, scale and tint images. Animated sprites are read first into a
 * name-keyed table so block sections can refer to them by name; blocks are built next, and
 * crafting receipts are read last. Once init has finished, the rest of the program looks blocks up
 * by id and recipes by crafting grid, and init ends by calling close on every registered Closeable
 * listener.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BlockRegistry implements Component {

  /**
   * Suffixes appended to a section name to form a config key: for a section named stone, idKey
   * reads stone.id.
   */
  private static final String idKey          = ".id";
  private static final String textureKey     = ".texture";
  private static final String gravityKey     = ".gravity";
  private static final String toolKey        = ".tool";
  private static final String collideKey     = ".collide";
  private static final String stackKey       = ".stack";
  private static final String toolOnlyKey    = ".tool.only";
  private static final String lightSourceKey = ".light.source";
  private static final String mapPlacingKey  = ".map.placing";
  private static final String mapFloatingKey = ".map.floating";

  /**
   * Size of the blocks array. Valid ids are 1 to 1023, because every lookup and load rejects 0 and
   * negative ids.
   */
  private final int capacity = 1024;
  /**
   * Largest id stored by loadBlocks. It stays -1 until a block loads.
   */
  private int highestId = -1;

  private GuiTextures textures;

  /**
   * Slot n holds the block with id n, and empty slots are null.
   */
  private final ItemType[] blocks;
  /**
   * PatternMatcher entries in craft.yml order. findReceipt returns the first one that matches.
   */
  private final Vector receipts;

  /**
   * Maps a section name from blocks_animated.yml to its AnimatedSprite. One sprite instance may be
   * shared by several blocks.
   */
  private final Hashtable animations;

  public BlockRegistry() {
    blocks     = new ItemType[capacity];
    receipts   = new Vector();
    animations = new Hashtable();
    ClassRegistry.register(Component.class, this);
  }

  /**
   * Returns null for id 0, for out-of-range ids and for unused slots alike.
   */
  public ItemType getBlock(int id) {
    if (id > 0 && id < capacity) {
      return blocks[id];
    }
    return null;
  }

  /**
   * Sums all cells, then returns the first receipt in load order whose stored total equals the sum
   * and whose full matches check passes. For example, cells {3, 0, 3} sum to 6, so only receipts
   * with total 6 are checked. An empty cells array returns null without scanning.
   */
  public PatternMatcher findReceipt(int[] cells, int width, int height) {
    int cellCount = cells.length;
    if (cellCount > 0) {
      int checkSum = 0;
      for (int i = 0; i < cellCount; i++) {
        checkSum += cells[i];
      }
      // the sum of the cells is a quick hash; matching receipts are checked in full
      Enumeration en = receipts.elements();
      while (en.hasMoreElements()) {
        PatternMatcher r = (PatternMatcher) en.nextElement();
        if (r.getTotal() == checkSum) {
          boolean check = r.matches(cells, width, height);
          System.out.println("found receipt by hash, check: " + check);
          if (check) {
            return r;
          }
        }
      }
    }
    return null;
  }

  public int getHighestId() {
    return highestId;
  }

  /**
   * active selects the plain icon; otherwise the dimmed iconDimmed is returned.
   */
  public Image getBlockImage(int id, boolean active) {
    if (id > 0 && id < capacity && blocks[id] != null) {
      return active ? blocks[id].icon : blocks[id].iconDimmed;
    }
    return null;
  }

  /**
   * The order matters: textures must be set before any loader runs, and animations must load
   * before blocks, because loadBlocks only links names already in the animations table.
   */
  public void init() {
    textures = (GuiTextures) ClassRegistry.getFirst(GuiTextures.class);
    loadAnimatedBlocks();
    loadBlocks();
    loadCrafting();
    dumpBlocks();
    runModules();
  }

  /**
   * Prints the id and name of each loaded block to standard output.
   */
  public void dumpBlocks() {
    for (int i = 0; i < capacity; i++) {
      if (blocks[i] != null) {
        System.out.println(i + ". " + blocks[i].name);
      }
    }
  }

  /**
   * Calls close on each Closeable listener, after all blocks and receipts are in place.
   */
  private void runModules() {
    Enumeration en = ClassRegistry.getListeners(Closeable.class).elements();
    while (en.hasMoreElements()) {
      Closeable mod = (Closeable) en.nextElement();
      mod.close();
    }
  }

  /**
   * Builds one sprite per section from frames 0 to frames-1 of its texture, cut into uiSize
   * squares, with a frameDelay of 0.25. Sections without a positive frame count, or whose image
   * fails to load, are skipped. Each sprite is also handed to GuiTextures so that its advance call
   * animates it.
   */
  private void loadAnimatedBlocks() {
    int tileSize = GameConfig.uiSize;
    String cfgData = TextUtil.readResource("/configs/blocks_animated.yml", "UTF-8");
    YamlConfig config = YamlParser.parse(cfgData);
    Enumeration names = config.sections.elements();
    while (names.hasMoreElements()) {
      String sectionName = (String) names.nextElement();
      String textureRef  = config.getString(sectionName + textureKey, "");
      int frameCount     = config.getInt(sectionName + ".frames", 0);
      if (textureRef != "" && frameCount > 0) {
        Image sourceImage = textures.loadImage(textureRef);
        if (sourceImage == null) {
          continue;
        }
        AnimatedSprite sprite = new AnimatedSprite(
          sourceImage,
          tileSize, tileSize,
          0, 0
        );
        int[] seq = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
          seq[i] = i;
        }
        sprite.setFrameSequence(seq);
        sprite.frameDelay = 0.25f;
        animations.put(sectionName, sprite);
        textures.addAnimation(sprite);
      }
    }
  }

  /**
   * Source tiles in blocks.png are 16 pixels square, so a texture point of (2, 3) cuts the tile at
   * pixel (32, 48).
   */
  private void loadBlocks() {
    final int tileSize = 16;
    Image blockImage = textures.loadImage("/blocks/blocks.png");
    String cfgData = TextUtil.readResource("/configs/blocks.yml", "UTF-8");
    YamlConfig config = YamlParser.parse(cfgData);
    Enumeration names = config.sections.elements();
    while (names.hasMoreElements()) {
      String sectionName = (String) names.nextElement();
      int blockId    = config.getInt(sectionName + idKey, -1);
      Point2i coords = config.getPoint(sectionName + textureKey, null);
      // A section needs an id from 1 to 1023 and a texture point, or it is skipped silently. A
      // later section with a repeated id replaces the earlier block.
      if (blockId > 0 && blockId < capacity && coords != null) {
        // set block icon
        ItemType block = new ItemType(textures);
        block.name = sectionName;
        block.icon = Image.createImage(
          blockImage,
          coords.x * tileSize,
          coords.y * tileSize,
          tileSize,
          tileSize,
          Sprite.TRANS_NONE
        );
        // The icon is rescaled to uiSize before the tint, so iconDimmed has the same size.
        if (tileSize != GameConfig.uiSize) {
          block.icon = textures.scaleImage(block.icon, GameConfig.uiSize, GameConfig.uiSize);
        }
        block.iconDimmed     = textures.tintImage(block.icon, GameConfig.dimFactor);
        // set tool
        block.tool          = ToolType.fromName(
          config.getString(sectionName + toolKey, "")
        );
        block.toolOnly      = config.getBoolean(sectionName + toolOnlyKey, false);
        block.gravity       = config.getBoolean(sectionName + gravityKey, false);
        block.collide       = config.getBoolean(sectionName + collideKey, true);
        block.lightSource   = config.getBoolean(sectionName + lightSourceKey, false);
        // The stack size is cast to byte, so values above 127 wrap to negative numbers.
        block.maxStack      = (byte) config.getInt(sectionName + stackKey, 64);
        block.mapFloating   = config.getBoolean(sectionName + mapFloatingKey, true);
        block.mapPlacing    = config.getBoolean(sectionName + mapPlacingKey,  true);
        // Without .destroy.time, the destroyTime already set by ItemType is kept.
        block.destroyTime         = config.getFloat(sectionName + ".destroy.time", block.destroyTime);
        // animated block if specified
        String animName = config.getString(sectionName + ".animated", "");
        // An unknown animation name leaves sprite unset instead of failing.
        if (animName.length() > 0) {
          if (animations.containsKey(animName)) {
            block.sprite = (AnimatedSprite) animations.get(animName);
          }
        }
        // active animation if specified
        animName = config.getString(sectionName + ".animated.active", "");
        if (animName.length() > 0) {
          if (animations.containsKey(animName)) {
            block.alternateSprite = (AnimatedSprite) animations.get(animName);
          }
        }

        block.buildPalette();
        blocks[blockId] = block;
        // highestId only grows, so it holds the largest id loaded so far.
        if (blockId > highestId) {
          highestId = blockId;
        }
      }
    }
  }

  /**
   * Reloads receipts from craft.yml. The list is cleared first, so a second call does not
   * duplicate entries.
   */
  private void loadCrafting() {
    String cfgData = TextUtil.readResource("/configs/craft.yml", "UTF-8");
    YamlConfig config = YamlParser.parse(cfgData);
    Enumeration names = config.sections.elements();
    PatternMatcher receipt;
    int[] emptyArray = new int[0];
    receipts.removeAllElements();
    while (names.hasMoreElements()) {
      String sectionName = (String) names.nextElement();
      Point2i size       = config.getPoint(sectionName + ".size", null);
      int[]   receiptArr = config.getIntArray(sectionName + ".receipt", emptyArray);
      int resultId       = config.getInt(sectionName + ".result.id", 0);
      int resultCount    = config.getInt(sectionName + ".result.count", 1);
      // A receipt needs a size, at least one cell and a positive result id. Each missing part is
      // logged separately before the section is skipped.
      if (size == null || receiptArr.length <= 0 || resultId <= 0) {
        System.out.println("receipt is not loaded: " + sectionName);
        if (size == null) {
          System.out.println("cause: receipt size is empty");
        }
        if (receiptArr.length <= 0) {
          System.out.println("cause: receipt empty");
        }
        if (resultId <= 0) {
          System.out.println("cause: result id is empty");
        }
        continue;
      }
      receipt = new PatternMatcher();
      receipt.size    = size;
      receipt.cells   = receiptArr;
      receipt.resultId = resultId;
      receipt.resultCount = resultCount;
      // computeTotal runs after cells are set, producing the total that findReceipt compares
      // against its cell sum.
      receipt.computeTotal();
      receipts.addElement(receipt);
    }
  }

}
