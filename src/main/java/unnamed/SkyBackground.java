package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Animated sky background: samples colour curves and a marker position from
 * the day progress and draws a banded gradient with the marker on top.
 */
public class SkyBackground implements Component {

    private Vec3Curve hillLayerA;
    private Vec3Curve hillLayerB;
    private FloatCurve wavePath;

    private DayClock animSource;
    private static final float BASE_SCALE = 1f;

    private float waveTime = 0;

    private int fillColor = 0;
    private int markerX = 0;
    private int markerY = 0;

    private Vec3 skyTopColor;
    private Vec3 skyBottomColor;

    private GameCanvas canvasSource;

    /**
     * All curves are keyed by day progress. Vec3 components are passed to hsvToRgb as hue,
     * saturation and value.
     */
    public SkyBackground() {
        wavePath = new FloatCurve();
        wavePath.addPoint(0f, 0f);
        wavePath.addPoint(0.1f, 0f);
        // The marker stays at 0 until 0.1, then rises to 1 by 0.8.
        wavePath.addPoint(0.8f, 1f);
        wavePath.addPoint(0.9f, 1f);

        float hueA = 0.5694f;
        float hueB = 0.4000f;
        float hueC = 0.1000f;
        float hueD = 0.7000f;

        // Only the value component varies, from hueC at the ends to hueD in the middle of the day.
        hillLayerA = new Vec3Curve();
        hillLayerA.addKey(0f, hueA, hueB, hueC);
        hillLayerA.addKey(0.1f, hueA, hueB, hueC);
        hillLayerA.addKey(0.2f, hueA, hueB, hueD);
        hillLayerA.addKey(0.8f, hueA, hueB, hueD);
        hillLayerA.addKey(0.9f, hueA, hueB, hueC);
        hillLayerA.addKey(1f, hueA, hueB, hueC);

        // Top colour value rises from 0.2 to 0.9 and falls back.
        hillLayerB = new Vec3Curve();
        hillLayerB.addKey(0f, hueA, hueB, 0.2f);
        hillLayerB.addKey(0.1f, hueA, hueB, 0.9f);
        hillLayerB.addKey(0.8f, hueA, hueB, 0.9f);
        hillLayerB.addKey(0.9f, hueA, hueB, 0.2f);

        ClassRegistry.register(Component.class, this);
    }

    public void init() {
        animSource = (DayClock) ClassRegistry.getFirst(DayClock.class);
        canvasSource = (GameCanvas) ClassRegistry.getFirst(GameCanvas.class);

        // layoutMarker needs both bound services, so it cannot run earlier.
        layoutMarker();
    }

    public void update(float dt) {
        // Recomputes colours and marker once every BASE_SCALE seconds rather than every frame.
        waveTime -= dt;
        if (waveTime < 0) {
            waveTime = BASE_SCALE;
            layoutMarker();
        }
    }

    private void layoutMarker() {
        float t = animSource.getProgress();
        skyTopColor = hillLayerB.sample(t);
        fillColor = Colors.hsvToRgb(skyTopColor.x, skyTopColor.y, skyTopColor.z);
        skyBottomColor = hillLayerA.sample(t);

        float progress = wavePath.valueAt(t, 0f);
        int markerWidth = 40;
        // Adding the marker width lets it travel from fully off the left edge (progress 0 gives x
        // -40) to fully off the right (progress 1 gives x = canvas width).
        int w = canvasSource.getWidth() + markerWidth;
        int h = canvasSource.getHeight();
        float center = h * 0.5f;
        float amplitude = center * 2f / 3f;

        markerX = (int) (progress * w - markerWidth);
        // A sine arc peaks at progress 0.5. With h 240: center is 120, amplitude is 80, and the
        // top is at y 40.
        markerY = (int) (center - Math.sin(progress * Math.PI) * amplitude);
    }

    public void render(Graphics g, Canvas c) {
        int w = c.getWidth();
        int h = c.getHeight();

        g.setColor(fillColor);
        g.fillRect(0, 0, w, h);

        if (GameConfig.quality != 1) {
            // Both colours stay null until layoutMarker has run.
            if (skyBottomColor != null && skyTopColor != null) {
                // Difficulty 1 draws no gradient, 3 draws 12 strips and any other value draws 6.
                int strips = GameConfig.quality == 3 ? 12 : 6;
                int skyHeight = h * 3 / 4;
                // The +1 covers integer-division loss. For example, h 240 with 6 strips gives
                // skyHeight 180 and strip 31, covering 186 px.
                int strip = skyHeight / strips + 1;

                for (int y = 0; y < strips; y++) {
                    // Strip 0 at the top uses skyBottomColor, blending towards skyTopColor further
                    // down.
                    float t = y / (float) strips;

                    float fr = MathUtil.lerp(skyBottomColor.x, skyTopColor.x, t);
                    float fg = MathUtil.lerp(skyBottomColor.y, skyTopColor.y, t);
                    float fb = MathUtil.lerp(skyBottomColor.z, skyTopColor.z, t);

                    g.setColor(Colors.hsvToRgb(fr, fg, fb));
                    g.fillRect(0, y * strip, w, strip);
                }
            }
        }

        g.setColor(0xffee00);
        g.fillRect(markerX, markerY, 40, 40);
        g.setColor(0xffffff);
        g.fillRect(markerX + 10, markerY + 10, 20, 20);
    }
}
