/*
 * Graphics settings screen that builds option selectors preselected from GameConfig's static
 * fields. Each value a selector reports is written straight back to GameConfig. While the menu is
 * shown, this screen is the list's page and item listener; hide detaches it. Scroll events arrive
 * through handle(Scrollable) and button presses through handle(Selectable), where the back button
 * returns to the parent state. A UI scale change is applied only when the menu is hidden, by
 * reloading the GUI textures.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GraphicsMenu extends BaseState implements ItemEventListener, SelectionListener
{
    /**
     * Holds the visible rows in the order they were added. Events from the list are matched
     * against the selector fields by reference.
     */
    private ItemList itemList = new ItemList();
    private ScrollingTitle background;
    private OptionSelector qualitySelector;
    private OptionSelector fpsSelector;
    private OptionSelector lightSelector;
    private OptionSelector fontSelector;
    private OptionSelector scaleSelector;
    /**
     * The state restored by the back button, so the menu returns to whichever screen opened it.
     */
    private BaseState parent;
    private MenuButton backButton;
    private GuiTextures textures;
    /**
     * Set when the scale option changes, and checked in hide to decide whether the GUI textures
     * must be reloaded.
     */
    private boolean scaleChanged = false;

    public GraphicsMenu(BaseState parent)
    {
        super();

        // Fetches the shared GuiTextures instance once, so hide can reload images after a scale
        // change.
        this.textures = (GuiTextures) ClassRegistry.getFirst(GuiTextures.class);
        this.parent = parent;

        // graphics

        Vector options = new Vector();
        options.addElement(new Option(1, Translations.translate("graphics.low")));
        options.addElement(new Option(2, Translations.translate("graphics.normal")));
        options.addElement(new Option(3, Translations.translate("graphics.high")));

        this.qualitySelector = new OptionSelector(Translations.translate("graphics.quality"), options);
        // Quality levels 1 to 3 are stored in GameConfig.quality.
        this.qualitySelector.selectByValue(GameConfig.quality);

        // render distance

        options = new Vector();

        // Gives the values 10, 15, 20, 25 and 30. Preselection depends on GameConfig.fps matching
        // one of them.
        for (int i = 10; i <= 30; i += 5)
        {
            options.addElement(new Option(i, String.valueOf(i)));
        }

        this.fpsSelector = new OptionSelector(Translations.translate("graphics.fps"), options);
        this.fpsSelector.selectByValue(GameConfig.fps);

        // light

        options = new Vector();

        // Light multipliers x1 to x5, stored in GameConfig.light.
        for (int i = 1; i <= 5; i++)
        {
            options.addElement(new Option(i, "x" + i));
        }

        this.lightSelector = new OptionSelector(Translations.translate("light"), options);
        this.lightSelector.selectByValue(GameConfig.light);

        // font

        options = new Vector();
        // The option values are 8, 0 and 16, so they are not in ascending order. Selection goes by
        // value, not by position.
        options.addElement(new Option(8, Translations.translate("font.small")));
        options.addElement(new Option(0, Translations.translate("font.medium")));
        options.addElement(new Option(16, Translations.translate("font.big")));

        this.fontSelector = new OptionSelector(Translations.translate("font"), options);
        this.fontSelector.selectByValue(GameConfig.fontSize);

        // scale

        options = new Vector();
        // The values 16 and 32 stand behind the x1 and x2 labels and are stored in
        // GameConfig.uiSize.
        options.addElement(new Option(16, "x1"));
        options.addElement(new Option(32, "x2"));

        this.scaleSelector = new OptionSelector(Translations.translate("graphics.scale"), options);
        this.scaleSelector.selectByValue(GameConfig.uiSize);

        this.backButton = new MenuButton(Translations.translate("back"));

        this.itemList.addItem(new ImageLabel(Translations.translate("graphics"), 0xFFFFFF));
        this.itemList.addItem(new Spacer());
        this.itemList.addItem(this.qualitySelector);
        this.itemList.addItem(this.fpsSelector);
        this.itemList.addItem(this.lightSelector);
        this.itemList.addItem(this.fontSelector);
        this.itemList.addItem(new TextBlock(Translations.translate("font.notify"), this.itemList));
        this.itemList.addItem(new Spacer());
        this.itemList.addItem(this.backButton);
    }

    public void show()
    {
        // The background is fetched on each show rather than in the constructor. render and update
        // use it, so show must run before them.
        this.background = (ScrollingTitle) ClassRegistry.getFirst(ScrollingTitle.class);
        // Listeners are attached only while the menu is shown, so a hidden menu receives no
        // events.
        this.itemList.setPageListener(this);
        this.itemList.setItemListener(this);
        this.itemList.onShow();
    }

    public void hide()
    {
        this.itemList.setPageListener(null);
        this.itemList.setItemListener(null);
        this.itemList.onHide();

        // Textures are reloaded after the list is detached. By then the new uiSize is already in
        // GameConfig.
        if (this.scaleChanged)
        {
            this.textures.loadImages();
        }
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

    public void handle(Scrollable scrollable)
    {
        if (scrollable == this.qualitySelector)
        {
            // Writes take effect at once in the static GameConfig, and there is no cancel step.
            GameConfig.quality = this.qualitySelector.getValue().value;

            // Choosing low quality moves the light selector back to x1. GameConfig.light itself is
            // assigned only in the light branch below.
            if (GameConfig.quality == 1)
            {
                this.lightSelector.selectByValue(1);
            }
        }
        else if (scrollable == this.fpsSelector)
        {
            GameConfig.fps = this.fpsSelector.getValue().value;
        }
        else if (scrollable == this.lightSelector)
        {
            GameConfig.light = this.lightSelector.getValue().value;
        }
        else if (scrollable == this.fontSelector)
        {
            GameConfig.fontSize = this.fontSelector.getValue().value;
        }
        else if (scrollable == this.scaleSelector)
        {
            GameConfig.uiSize = this.scaleSelector.getValue().value;
            // Records the change so that hide reloads the textures once the menu closes.
            this.scaleChanged = true;
        }
    }

    public void handle(Selectable selectable)
    {
        if (selectable == this.backButton)
        {
            // Returns to the stored parent instance rather than building a new one, so the parent
            // keeps its state.
            game.setState(this.parent);
        }
    }
}
