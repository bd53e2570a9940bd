/*
 * Reads mob types from the mobs.yml resource during init, creates four critters per loaded type
 * near the middle of the map, and each frame steps and then draws every critter in list order.
 * init needs the textures, camera and level to be registered first, because loading images and
 * placing critters use them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MobManager implements Component {
	public static final int maxMobs = 20;
	private Vector mobTypes = new Vector();
	private Vector mobs = new Vector();
	private GuiTextures textures;
	private Level level;
	private Camera camera;

	public MobManager() {
		ClassRegistry.register(Component.class, this);
	}

	public void init() {
		this.textures = (GuiTextures) ClassRegistry.getFirst(GuiTextures.class);
		this.camera = (Camera) ClassRegistry.getFirst(Camera.class);
		this.level = (Level) ClassRegistry.getFirst(Level.class);
		loadMobTypes();
		spawnMobs();
	}

	/**
	 * Nothing is cleared here, so the spawned critters remain after a reset.
	 */
	public void reset() {
	}

	public void update(float step) {
		for (int i = 0, size = mobs.size(); i < size; i++) {
			Critter mob = (Critter) mobs.elementAt(i);
			mob.step(step);
		}
	}

	public void render(Graphics g, Canvas canvas) {
		for (int i = 0, size = mobs.size(); i < size; i++) {
			Critter mob = (Critter) mobs.elementAt(i);
			mob.draw(g, canvas);
		}
	}

	/**
	 * x is the map center plus 2.5 plus a random offset of up to 10, e.g. 64 + 2.5 - 3 = 63.5, and
	 * y starts at 120 before snapToGround adjusts it. Each call adds four more critters per type.
	 */
	public void spawnMobs() {
		for (int i = 0, size = mobTypes.size(); i < size; i++) {
			SpriteDef type = (SpriteDef) mobTypes.elementAt(i);
			for (int j = 0; j < 4; j++) {
				Critter mob = new Critter();
				mob.type = type;
				mob.height = type.height;
				mob.sprite = type.createAnimation();
				mob.sprite.setFrameSequence(type.idleFrames);
				mob.x = (level.mapWidth / 2) + 2.5f + RandomUtil.nextIntInRange(-10, 10);
				mob.y = 120f;
				mob.snapToGround(level);
				mob.map = level;
				mob.camera = camera;
				mobs.addElement(mob);
			}
		}
	}

	/**
	 * Each top-level section becomes one type. A section with no texture or a frame count of 0 or
	 * less is logged and skipped, so it never spawns. life and attack are cast to byte, and walk
	 * frames default to the idle frames.
	 */
	private void loadMobTypes() {
		YamlConfig cfg = YamlParser.parse(TextUtil.readResource("/configs/mobs.yml", "UTF-8"));
		Enumeration sections = cfg.sections.elements();
		while (sections.hasMoreElements()) {
			String block = (String) sections.nextElement();
			SpriteDef type = new SpriteDef();
			type.name = block;
			type.spawn = cfg.getInt(block + ".spawn.from", type.spawn);
			type.spawn = cfg.getInt(block + ".spawn.to", type.spawn);
			type.life = (byte) cfg.getInt(block + ".life", type.life);
			type.attack = (byte) cfg.getInt(block + ".attack", type.attack);
			type.height = cfg.getFloat(block + ".height", 1.0f);
			type.speed = cfg.getFloat(block + ".speed", 1.0f);
			String texPath = cfg.getString(block + ".texture", "");
			int i = cfg.getInt(block + ".frames.count", 1);
			if (texPath.equals("") || i <= 0) {
				System.out.println("cannot load " + block + ", path: " + texPath + ", frames: " + i);
				continue;
			}
			type.frameCount = i;
			type.image = this.textures.loadImage(texPath);
			type.idleFrames = cfg.getIntArray(block + ".frames.idle", type.idleFrames);
			type.walkFrames = cfg.getIntArray(block + ".frames.walk", type.idleFrames);
			mobTypes.addElement(type);
			System.out
					.println(block + " f:" + i + " if:" + type.idleFrames.length);

		}
	}
}
