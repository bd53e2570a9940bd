/*
 * Draws a day/night sky whose colours and marker position follow DayClock progress. init() must
 * run before update() and render(), because it fetches the DayClock and GameCanvas that
 * layoutMarker() reads. update() re-runs layoutMarker() once a second, and render() only paints
 * the cached fillColor, the gradient colours and the marker coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Animated sky background: samples colour curves and a marker position from
 * the day progress and draws a banded gradient with the marker on top.
 */
public class SkyBackground implements Component {

    private Vec3Curve skyBottomCurve;
    private Vec3Curve skyTopCurve;
    private FloatCurve sunPath;

    private DayClock dayClock;
    private static final float REFRESH_INTERVAL = 1f;

    private float refreshTimer = 0;

    private int fillColor = 0;
    private int sunX = 0;
    private int sunY = 0;

    private Vec3 skyTopColor;
    private Vec3 skyBottomColor;

    private GameCanvas canvasSource;

    /**
     * sunPath holds progress at 0 until t = 0.1, rises to 1 by t = 0.8, then stays at 1.
     */
    public SkyBackground() {
        sunPath = new FloatCurve();
        sunPath.addPoint(0f, 0f);
        sunPath.addPoint(0.1f, 0f);
        sunPath.addPoint(0.8f, 1f);
        sunPath.addPoint(0.9f, 1f);

        float hue = 0.5694f;
        float saturation = 0.4000f;
        float nightValue = 0.1000f;
        float dayValue = 0.7000f;

        // Only the value component varies, from nightValue at the ends to dayValue in the middle of the day.
        skyBottomCurve = new Vec3Curve();
        skyBottomCurve.addKey(0f, hue, saturation, nightValue);
        skyBottomCurve.addKey(0.1f, hue, saturation, nightValue);
        skyBottomCurve.addKey(0.2f, hue, saturation, dayValue);
        skyBottomCurve.addKey(0.8f, hue, saturation, dayValue);
        skyBottomCurve.addKey(0.9f, hue, saturation, nightValue);
        skyBottomCurve.addKey(1f, hue, saturation, nightValue);

        // The top curve uses the same hue and saturation, with value 0.2 at the ends and 0.9
        // through the day.
        skyTopCurve = new Vec3Curve();
        skyTopCurve.addKey(0f, hue, saturation, 0.2f);
        skyTopCurve.addKey(0.1f, hue, saturation, 0.9f);
        skyTopCurve.addKey(0.8f, hue, saturation, 0.9f);
        skyTopCurve.addKey(0.9f, hue, saturation, 0.2f);

        ClassRegistry.register(Component.class, this);
    }

    public void init() {
        dayClock = (DayClock) ClassRegistry.getFirst(DayClock.class);
        canvasSource = (GameCanvas) ClassRegistry.getFirst(GameCanvas.class);

        layoutMarker();
    }

    public void update(float dt) {
        // Recomputes colours and marker once every REFRESH_INTERVAL seconds rather than every frame.
        refreshTimer -= dt;
        if (refreshTimer < 0) {
            // The timer resets to the full interval and any overshoot is dropped. Because it
            // starts at 0, the first update recomputes at once.
            refreshTimer = REFRESH_INTERVAL;
            layoutMarker();
        }
    }

    private void layoutMarker() {
        float t = dayClock.getProgress();
        skyTopColor = skyTopCurve.sample(t);
        // The curves hold HSV triples. fillColor is the top colour converted to RGB and used as
        // the base fill.
        fillColor = Colors.hsvToRgb(skyTopColor.x, skyTopColor.y, skyTopColor.z);
        skyBottomColor = skyBottomCurve.sample(t);

        float progress = sunPath.valueAt(t, 0f);
        int markerWidth = 40;
        int w = canvasSource.getWidth() + markerWidth;
        int h = canvasSource.getHeight();
        float center = h * 0.5f;
        float amplitude = center * 2f / 3f;

        // The range is widened by the marker width, so progress 0 puts the marker fully off the
        // left edge at -40 and progress 1 puts it at x = width.
        sunX = (int) (progress * w - markerWidth);
        // The marker follows a sine arc. For example, with h = 240 the centre is 120 and the
        // amplitude 80, so at progress 0.5 sunY is 40.
        sunY = (int) (center - Math.sin(progress * Math.PI) * amplitude);
    }

    public void render(Graphics g, Canvas c) {
        int w = c.getWidth();
        int h = c.getHeight();

        g.setColor(fillColor);
        g.fillRect(0, 0, w, h);

        if (GameConfig.quality != 1) {
            if (skyBottomColor != null && skyTopColor != null) {
                // Quality 1 draws no gradient, 3 draws 12 strips and any other value draws 6.
                int strips = GameConfig.quality == 3 ? 12 : 6;
                int skyHeight = h * 3 / 4;
                // The added 1 pixel covers rounding. For example, with h = 320 and 12 strips each
                // strip is 21 px, covering 252 px. Below that, fillColor shows.
                int strip = skyHeight / strips + 1;

                for (int y = 0; y < strips; y++) {
                    // The blend runs in HSV. The top strip uses the bottom colour and t never
                    // reaches 1.
                    float t = y / (float) strips;

                    float fr = MathUtil.lerp(skyBottomColor.x, skyTopColor.x, t);
                    float fg = MathUtil.lerp(skyBottomColor.y, skyTopColor.y, t);
                    float fb = MathUtil.lerp(skyBottomColor.z, skyTopColor.z, t);

                    g.setColor(Colors.hsvToRgb(fr, fg, fb));
                    g.fillRect(0, y * strip, w, strip);
                }
            }
        }

        // The marker is drawn last so that it sits over the gradient: a 40 px square with a white
        // 20 px square inset 10 px.
        g.setColor(0xffee00);
        g.fillRect(sunX, sunY, 40, 40);
        g.setColor(0xffffff);
        g.fillRect(sunX + 10, sunY + 10, 20, 20);
    }
}
