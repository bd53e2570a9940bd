/*
 * Keeps a 128 by 128 tile grid where each cell has two layer values, flags and type bits, builds
 * its terrain column by column from a noise source, and draws the cells around the camera. init
 * must run before update, render or reset, because it fetches the terrain, block registry, sprites
 * and camera and sizes the view from the canvas. Each update recenters the view window on the
 * camera, hands that window to the spread tracker and moves the particles, and render draws the
 * same window. raycast scans a row or column for flagged cells, and interpolate uses it to snap a
 * coordinate to the edge of the first flagged cell.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class Level implements Interpolator, Component {
	public final short mapWidth = 128;
	public final short mapHeight = 128;
	public final byte chunkSize = 4;
	/**
	 * Both codes are negative so callers can test a raycast result with cell >= 0: emptyCode means
	 * nothing flagged was hit or the ray left the map, and blockedCode means the start cell was
	 * off the map.
	 */
	public final int emptyCode = -1;
	public final int blockedCode = -2;
	/**
	 * Offsets passed to every terrain query; the constructor replaces offsetX with a random value
	 * between -0xFFFF and 0xFFFF, so each new level gets different terrain.
	 */
	public int offsetX = 1;
	public int offsetY = 0;
	/**
	 * View size in tiles, 1 by 1 until init measures the canvas.
	 */
	private int viewCols = 1, viewRows = 1;
	/**
	 * Tile coordinates of the window's lowest-numbered corner, recomputed on every update.
	 */
	private int viewX = 0, viewY = 0;
	public boolean showOverlay = false;
	private TileGrid grid;
	private SpreadTracker cursor;
	private Camera camera;
	private ParticleSystem particles;
	private GuiTextures sprites;
	private TerrainNoise terrain;
	private BlockRegistry blocks;

	/**
	 * Registers itself and its particle system so other components can fetch them in their own
	 * init; the camera and registries are only looked up later in init, so update and render fail
	 * before that.
	 */
	public Level() {
		ClassRegistry.register(Level.class, this);
		ClassRegistry.register(Component.class, this);
		ClassRegistry.register(Interpolator.class, this);
		grid = new TileGrid(0, 0, mapWidth, mapHeight);
		cursor = new SpreadTracker(grid, this);
		particles = new ParticleSystem();
		ClassRegistry.register(ParticleSystem.class, particles);
		offsetX = RandomUtil.nextIntInRange(-0xFFFF, 0xFFFF);
	}

	public void update(float step) {
		// Integer division halves the view before the float camera position is truncated, e.g.
		// camera 6.0 with 13 columns gives 6 - 6 = 0.
		viewX = (int) (camera.cameraX - viewCols / 2);
		viewY = (int) (camera.cameraY - viewRows / 2);
		// The window must be set before cursor.update so the tracker works on this frame's view.
		cursor.setView(viewX, viewY, viewCols, viewRows);
		cursor.update(step);
		particles.update(this, grid, step);
	}

	public void init() {
		terrain = (TerrainNoise) ClassRegistry.getFirst(TerrainNoise.class);
		blocks = (BlockRegistry) ClassRegistry.getFirst(BlockRegistry.class);
		sprites = (GuiTextures) ClassRegistry.getFirst(GuiTextures.class);
		camera = (Camera) ClassRegistry.getFirst(Camera.class);
		camera.cameraX = 6f;
		camera.cameraY = 6f;

		GameCanvas canvas = (GameCanvas) ClassRegistry.getFirst(GameCanvas.class);
		// Columns that cover the canvas plus a margin, e.g. a 240-pixel canvas with a uiSize of 16
		// gives 1 + 15 + 2 = 18.
		viewCols = 1 + canvas.getWidth() / GameConfig.uiSize + 2;
		viewRows = 1 + canvas.getHeight() / GameConfig.uiSize + 2;

		reset();
	}

	/**
	 * For each column, the true layer is filled up to the noise height with caves cut out, and the
	 * false layer is filled two tiles higher without caves.
	 */
	public void reset() {
		for (int x = 0; x < 128; x++) {
			int groundHeight = terrain.getHeight(offsetX, offsetY, x);
			fillColumn(x, groundHeight, true);
			fillColumn(x, groundHeight + 2, false);
		}
	}

	/**
	 * Every cell first gets type bits 1, and cells above groundHeight (plus cave cells when props
	 * is set) are left at that with their layer value unwritten. Solid cells get block 1, then 2
	 * within three rows of the surface, then 3 at groundHeight, e.g. groundHeight 60: rows 0..57
	 * get 1, 58..59 get 2, 60 gets 3.
	 */
	private void fillColumn(int x, int groundHeight, boolean props) {
		for (int y = 0; y < 128; y++) {
			grid.setTypeBits(1, x, y);
			if (y > groundHeight || (props && terrain.isCave(offsetX, offsetY, x, y))) {
				continue;
			}
			int block = 1;
			if (y > groundHeight - 3) {
				block = 2;
			}
			if (y >= groundHeight) {
				block = 3;
			}
			grid.setPackedValue(block, x, y, props);
			// Buried solid cells get type bits 0, which render paints as a plain black square;
			// only the surface cell keeps 1 and is drawn with its texture.
			grid.setTypeBits(y == groundHeight ? 1 : 0, x, y);
			if (props) grid.setFlag(x, y, props);
		}
		// sometimes put block 11 on top of the first surface block found from above
		for (int y = groundHeight + 1; y > 0; y--) {
			if (grid.getPackedValue(x, y, props) != 3) continue;
			// The roll succeeds when the value exceeds 30, roughly 70% of rolls; after a failed
			// roll the scan keeps going down.
			if (RandomUtil.nextIntInRange(0, 100) > 20 + 10) {
				grid.setPackedValue(11, x, y + 1, props);
				break;
			}
		}
	}

	/**
	 * Fails when the cell is off the map or the chosen layer is nonzero. The cell flag takes the
	 * block's collide value only on the true layer, so a false-layer placement clears it. A light
	 * source sets type bits 3 and makes the tracker rebuild its points.
	 */
	public boolean placeBlock(int block, int x, int y, boolean propItem) {
		if (!inBounds(x, y)) {
			return false;
		}
		int itemInWay = grid.getPackedValue(x, y, propItem);
		if (itemInWay != 0) {
			return false;
		}
		grid.setPackedValue(block, x, y, propItem);
		ItemType blockType = blocks.getBlock(block);
		grid.setFlag(x, y, propItem ? blockType.collide : false);
		System.out.println("place " + blockType.name + " coll: " + (propItem ? blockType.collide : false));
		if (blockType.lightSource) {
			grid.setTypeBits(3, x, y);
			cursor.rebuildPoints();
		} else {
			grid.setTypeBits(1, x, y);
		}
		return true;
	}

	/**
	 * Returns -1 off the map, which callers can tell apart from an empty layer value of 0.
	 */
	public int getBlock(int x, int y, boolean prop) {
		if (!inBounds(x, y)) {
			return -1;
		}
		return grid.getPackedValue(x, y, prop);
	}

	/**
	 * Zeroes only the chosen layer, but clears the cell's flag and resets its type bits whichever
	 * layer is given.
	 */
	public void removeBlock(int x, int y, boolean props) {
		if (!inBounds(x, y)) {
			return;
		}
		grid.setPackedValue(0, x, y, props);
		grid.setFlag(x, y, false);
		grid.setTypeBits(1, x, y);
	}

	public void render(Graphics g, Canvas canvas) {
		int size = GameConfig.uiSize;
		g.setColor(0);
		final int maxY = viewY + viewRows;
		final int maxX = viewX + viewCols;
		int startX = camera.toScreenX(viewX);
		int startY = camera.toScreenY(viewY);
		for (int ty = viewY; ty < maxY; ty++) {
			for (int tx = viewX; tx < maxX; tx++) {
				if (!inBounds(tx, ty)) {
					continue;
				}
				int px = startX + (tx - viewX) * size;
				// Screen y falls as ty rises, and subtracting one more size moves the draw point
				// to the tile's top-left corner.
				int py = startY - (ty - viewY) * size - size;
				if (grid.getTypeBits(tx, ty) != 0) {
					int propValue = grid.getPackedValue(tx, ty, true);
					int blockValue = grid.getPackedValue(tx, ty, false);
					
					// The false layer is drawn first, so the true layer sits on top of it.
					if (blockValue > 0) {
						g.drawImage(blocks.getBlockImage(blockValue, false), px, py, 0);
					}
					
					if (propValue > 0) {
						ItemType block = blocks.getBlock(propValue);
						if(block.sprite != null) {
							block.sprite.paintAt(g, px, py);
						} else {
							g.drawImage(blocks.getBlockImage(propValue, true), px, py, 0);
						}
					}

					if (GameConfig.debugMode && grid.hasFlag(tx, ty)) {
						g.setColor(0xFFEE00);
						g.drawLine(px, py, px + size, py + size);
						g.drawLine(px, py + size, px + size, py);
						g.setColor(0x000000);
					}
				} else {
					g.fillRect(px, py, size, size);
				}
			}
		}
		// The overlay and particles come after the tiles so they draw over them.
		drawOverlay(startX, startY, g);
		particles.render(g, startX, startY, size, viewX, viewY);

		// The dotted lines at map x 0 and 128 are drawn only when the view reaches either side
		// edge.
		if (viewX <= 0 || viewX + viewCols >= mapWidth) {
			int toLeft = camera.toScreenX(0f);
			int toRight = camera.toScreenX(128f);
			int stroke = g.getStrokeStyle();
			int mh = canvas.getHeight();
			g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(0xFFEE00);
			g.drawLine(toLeft, 0, toLeft, mh);
			g.drawLine(toRight, 0, toRight, mh);
			g.setStrokeStyle(stroke);
		}

		if (GameConfig.debugMode) {
			int cursorX = camera.toScreenX(cursor.cursorX);
			int cursorY = camera.toScreenY(cursor.cursorY);
			int stroke = g.getStrokeStyle();
			// The tracker margin in tiles, converted to pixels, sizes a square that extends up
			// from the cursor point.
			int radius = cursor.margin * size;
			g.setColor(0x4488AA);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawRect(cursorX, cursorY - radius, radius, radius);
			g.setStrokeStyle(stroke);
		}
	}

	public void drawOverlay(int sx, int sy, Graphics g) {
		if (!showOverlay) return;
		// Tiles the fire sheet every 32 pixels, up and to the right of the view origin, over half
		// the view count plus one in each direction.
		for (int i = 0; i <= viewCols / 2; i++) {
			for (int j = 0; j <= viewRows / 2; j++) {
				g.drawImage(sprites.fireSheet, sx + i * 32, sy - j * 32, 0);
			}
		}
	}

	/**
	 * Steps from the start cell (included) for up to range cells: direction 2 is +x, 1 is +y, 3 is
	 * -y and 4 is -x. It returns the x or y of the first flagged cell, e.g. from (10,5), direction
	 * 2, range 4 with a flag at (12,5) gives 12. Leaving the map, using up the range, or passing
	 * an unknown direction gives emptyCode.
	 */
	public int raycast(int tx, int ty, byte direction, int range) {
		if (!inBounds(tx, ty))
			return blockedCode;
		if (direction == 2) {
			int maxX = tx + range;
			for (int x = tx; x <= maxX; x++) {
				if (!inBounds(x, ty))
					return emptyCode;
				if (grid.hasFlag(x, ty))
					return x;
			}
		} else if (direction == 1) {
			int maxY = ty + range;
			for (int y = ty; y <= maxY; y++) {
				if (!inBounds(tx, y))
					return emptyCode;
				if (grid.hasFlag(tx, y))
					return y;
			}
		} else if (direction == 3) {
			int minY = ty - range;
			for (int y = ty; y >= minY; y--) {
				if (!inBounds(tx, y))
					return emptyCode;
				if (grid.hasFlag(tx, y))
					return y;
			}
		} else if (direction == 4) {
			int minX = tx - range;
			for (int x = tx; x >= minX; x--) {
				if (!inBounds(x, ty))
					return emptyCode;
				if (grid.hasFlag(x, ty))
					return x;
			}
		}
		return emptyCode;
	}

	public boolean inBounds(int x, int y) {
		// Both axes are checked against mapWidth, which holds only because the map is square.
		return x >= 0 && x <= mapWidth - 1 && y >= 0 && y <= mapWidth - 1;
	}

	/**
	 * Scans up to 4 cells from the truncated position. A hit in a + direction returns the hit
	 * cell's coordinate, and a hit in a - direction returns cell + 1, its far edge. E.g. moving -x
	 * from 10.7 with a flag at 8 returns 9. With no hit, value passes through unchanged.
	 */
	public float interpolate(float x, float y, byte direction, float value) {
		int cell = raycast((int) x, (int) y, direction, 4);
		if (cell >= 0) {
			if (direction == 1 || direction == 2) {
				return cell;
			} else if (direction == 3 || direction == 4) {
				return cell + 1;
			}
		}
		return value;
	}
}
