/*
 * Theme color editor with hue, saturation and brightness sliders. Their values are kept in
 * GameConfig and shown as rounded numbers in a preview label. Each slider change in
 * handle(Adjustable) retints the other two sliders when hue moves, writes all three values to
 * GameConfig, and refreshes the label. Brightness is stored as the slider reading times 0.6 plus
 * 0.15, and syncSliders maps it back on show and on reset. Settings are saved asynchronously on
 * hide and after a reset.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ThemeMenu extends BaseState implements ItemEventListener, ScrollListener
{
    private ItemList itemList = new ItemList();
    private ScrollingTitle background;
    private BarSlider hueSlider;
    private InvertedBarSlider saturationSlider;
    private TintedBarSlider valueSlider;
    private BaseState parent;
    private GameConfig gameConfig;
    private MenuButton backButton;
    private MenuButton resetButton;
    private PulsingLabel preview;

    /**
     * Passed as the scale argument to all three sliders.
     */
    private static float SLIDER_SCALE = 0.6F;

    public ThemeMenu(BaseState parent)
    {
        super();

        this.gameConfig = (GameConfig) ClassRegistry.getFirst(GameConfig.class);
        this.parent = parent;
        this.backButton = new MenuButton(Translations.translate("back"));
        this.resetButton = new MenuButton(Translations.translate("reset"));

        this.itemList.addItem(new ImageLabel(Translations.translate("theme"), 0xFFFFFF));
        this.itemList.addItem(new Spacer());
        this.hueSlider = new BarSlider("Hue", GameConfig.colorHue, SLIDER_SCALE);
        this.saturationSlider = new InvertedBarSlider("Sat", GameConfig.colorSaturation, SLIDER_SCALE);
        // Both dependent sliders start tinted with the initial hue, matching what
        // handle(Adjustable) does on later hue changes.
        this.saturationSlider.setTint(this.hueSlider.getValue());
        // Constructed with the stored, rescaled brightness. syncSliders in show converts it back
        // to slider units.
        this.valueSlider = new TintedBarSlider("Val", GameConfig.colorBrightness, SLIDER_SCALE);
        this.valueSlider.setTint(this.hueSlider.getValue());
        this.preview = new PulsingLabel("Value", Colors.WHITE);

        itemList.addItem(this.hueSlider);
        itemList.addItem(this.saturationSlider);
        itemList.addItem(this.valueSlider);
        itemList.addItem(new Spacer());
        itemList.addItem(this.preview);
        itemList.addItem(new Spacer());
        itemList.addItem(this.resetButton);
        itemList.addItem(this.backButton);
    }

    public void show()
    {
        this.background = (ScrollingTitle) ClassRegistry.getFirst(ScrollingTitle.class);
        this.itemList.setScrollListener(this);
        this.itemList.setItemListener(this);
        this.itemList.onShow();

        // Runs after the list is shown, replacing the constructor values with the current config.
        this.updateLabel();
        this.syncSliders();
    }

    public void hide()
    {
        // Saves on every hide, whether or not anything changed.
        this.gameConfig.saveSettingsAsync();

        this.itemList.setScrollListener(null);
        this.itemList.onHide();
    }

    public void render(Graphics graphics, Canvas canvas)
    {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        this.background.render(graphics, canvas);

        int offset = this.itemList.computeOffset(canvas, false);
        this.itemList.paint(offset, width, height, graphics, canvas);
    }

    public void update(float delta)
    {
        this.background.update(delta);
    }

    public void handle(Adjustable instance)
    {
        if (instance == this.hueSlider)
        {
            // Only a hue change retints; moving saturation or value leaves the tint as it is.
            this.saturationSlider.setTint(instance.getValue());
            this.valueSlider.setTint(instance.getValue());
        }

        float h = this.hueSlider.getValue();
        float s = this.saturationSlider.getValue();
        // Maps the slider reading to brightness: a reading of 1.0 gives 0.75 and 0.0 gives 0.15.
        float v = this.valueSlider.getValue() * 0.6F + 0.15F;

        // All three values are rewritten on every change, including those that did not move.
        GameConfig.colorHue = h;
        GameConfig.colorSaturation = s;
        GameConfig.colorBrightness = v;

        this.updateLabel();
    }

    private void updateLabel()
    {
        float h = GameConfig.colorHue;
        float s = GameConfig.colorSaturation;
        float v = GameConfig.colorBrightness;

        // Each component is passed through MathUtil.round with the argument 3, and the parts are
        // separated by two spaces.
        this.preview.setText(MathUtil.round(h, 3) + "  " +
                             MathUtil.round(s, 3) + "  " +
                             MathUtil.round(v, 3)
        );
    }

    private void syncSliders()
    {
        this.hueSlider.setValue(GameConfig.colorHue);
        this.saturationSlider.setValue(GameConfig.colorSaturation);
        // Reverses the brightness mapping in handle(Adjustable); 1.667 is about 1 / 0.6, so 0.75
        // gives about 1.0.
        this.valueSlider.setValue((GameConfig.colorBrightness - 0.15F) * 1.667F);
    }

    public void handle(Selectable selectable)
    {
        if (selectable == this.backButton)
        {
            // Returns to the parent instance; the current colors are saved by hide.
            game.setState(this.parent);
        }
        else if (selectable == this.resetButton)
        {
            // Restores the defaults and pushes them to the label and sliders in the same order
            // show uses, then saves at once.
            GameConfig.colorHue = GameConfig.defaultHue;
            GameConfig.colorSaturation = GameConfig.defaultSaturation;
            GameConfig.colorBrightness = GameConfig.defaultBrightness;
            this.updateLabel();
            this.syncSliders();
            this.gameConfig.saveSettingsAsync();
        }
    }
}
