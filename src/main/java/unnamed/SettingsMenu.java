/*
 * Main settings screen with a language selector built from every loaded translation. It also has
 * selectors for save target, camera mode, debug mode and destroy depth, and buttons that lead to
 * graphics, theme, reset and back. handle(Scrollable) writes each selector change straight into
 * GameConfig's static fields, and handle(Selectable) switches game states. Languages are
 * identified by the hash of their code, which is mapped back to an entry when the selection
 * changes. A language change only sets a flag, and the translations are reloaded when the menu is
 * hidden.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SettingsMenu extends BaseState implements ItemEventListener, SelectionListener
{
    private ItemList itemList = new ItemList();
    private ScrollingTitle background;
    private MenuButton backButton;
    private MenuButton themeButton;
    private MenuButton resetButton;
    private MenuButton graphicsButton;
    private OptionSelector saveTo;
    private OptionSelector language;
    private OptionSelector camera;
    private OptionSelector destroyDepth;
    private OptionSelector debug;
    private BaseState parent;
    /**
     * The shared config instance, used to save and reset settings. The individual values live in
     * GameConfig's static fields.
     */
    private GameConfig gameConfig;
    /**
     * Set when a new language code is stored. hide reloads the translations and clears it.
     */
    private boolean languageChanged = false;

    public SettingsMenu(BaseState parent)
    {
        super();

        this.gameConfig = (GameConfig) ClassRegistry.getFirst(GameConfig.class);
        this.parent = parent;
        this.backButton = new MenuButton(Translations.translate("back"));
        this.themeButton = new MenuButton(Translations.translate("theme"));
        this.resetButton = new MenuButton(Translations.translate("reset"));
        this.graphicsButton = new MenuButton(Translations.translate("graphics"));

        this.itemList.addItem(new ImageLabel(Translations.translate("settings"), 0xFFFFFF));
        this.itemList.addItem(new Spacer());

        // Built from all translation keys. If there are none, the language row is left out of the
        // list.
        Vector languages = new Vector();
        Enumeration translationKeys = Translations.keys();

        while (translationKeys.hasMoreElements())
        {
            String langCode = (String) translationKeys.nextElement();
            TranslationEntry entry = Translations.getEntry(langCode);

            // Options carry int values, so each language code is stored as its String.hashCode and
            // mapped back through findEntryByHash.
            languages.addElement(new Option(langCode.hashCode(), entry.label));
        }

        this.language = new OptionSelector(Translations.translate("lang"), languages);

        Vector options = new Vector();
        options.addElement(new Option(2, Translations.translate("save.rms")));
        options.addElement(new Option(1, Translations.translate("save.sdcard")));

        this.saveTo = new OptionSelector(Translations.translate("save.to"), options);
        // saveTo stores its choice in GameConfig.saveTo and is preselected from it; option
        // 2 is RMS and 1 is SD card.
        this.saveTo.selectByValue(GameConfig.saveTo);

        options = new Vector();
        // Camera modes are the values 0 to 2, saved in GameConfig.cameraMode.
        options.addElement(new Option(0, "FIX (classic)"));
        options.addElement(new Option(1, "LERP (android)"));
        options.addElement(new Option(2, "AREA (new)"));

        this.camera = new OptionSelector(Translations.translate("camera"), options);
        this.camera.selectByValue(GameConfig.cameraMode);

        options = new Vector();
        options.addElement(new Option(0, "Off"));
        options.addElement(new Option(1, "On"));

        this.debug = new OptionSelector(Translations.translate("debug"), options);
        // The boolean debug flag maps to option 1 for on and 0 for off.
        this.debug.selectByValue(GameConfig.debugMode ? 1 : 0);

        options = new Vector();
        options.addElement(new Option(1, "x1 (classic)"));
        options.addElement(new Option(2, "x2 (default)"));
        options.addElement(new Option(3, "x3"));
        options.addElement(new Option(4, "x4"));

        this.destroyDepth = new OptionSelector(Translations.translate("destroy.depth"), options);
        this.destroyDepth.selectByValue(GameConfig.destroyDepth);

        // Preselection and the list row are skipped when no translations exist.
        // GameConfig.languageCode must not be null here, since hashCode is called on it.
        if (languages.size() > 0)
        {
            this.language.selectByValue(GameConfig.languageCode.hashCode());
            this.itemList.addItem(this.language);
        }

        this.itemList.addItem(this.camera);
        this.itemList.addItem(this.destroyDepth);
        this.itemList.addItem(this.debug);
        this.itemList.addItem(this.graphicsButton);
        this.itemList.addItem(this.themeButton);
        this.itemList.addItem(this.resetButton);
        this.itemList.addItem(this.backButton);
    }

    public void show()
    {
        // Fetched on each show. render and update use it, so show must run before them.
        this.background = (ScrollingTitle) ClassRegistry.getFirst(ScrollingTitle.class);
        this.itemList.setItemListener(this);
        this.itemList.setPageListener(this);
        this.itemList.onShow();
    }

    public void hide()
    {
        // apply changes
        if (this.languageChanged)
        {
            // Strings already passed to menu items are not changed by the reload. Only text
            // translated after this point uses the new language.
            Translations.reload();
            this.languageChanged = false;
        }

        this.itemList.setItemListener(null);
        this.itemList.setPageListener(null);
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

    public void handle(Selectable selectable)
    {
        if (selectable == this.backButton)
        {
            // Settings are saved asynchronously before leaving. Changes made in handle(Scrollable)
            // are already in GameConfig by then.
            this.gameConfig.saveSettingsAsync();
            game.setState(this.parent);
        }
        else if (selectable == this.themeButton)
        {
            // ThemeMenu gets this menu as its parent, so its back button returns here.
            game.setState(new ThemeMenu(this));
        }
        else if (selectable == this.resetButton)
        {
            // After the reset, a fresh SettingsMenu is built so every selector is preselected from
            // the reset values. It keeps the original parent, not this instance.
            this.gameConfig.resetSettings();
            game.setState(new SettingsMenu(this.parent));
        }
        else if (selectable == this.graphicsButton)
        {
            game.setState(new GraphicsMenu(this));
        }
    }

    public void handle(Scrollable scrollable)
    {
        if (scrollable == this.saveTo)
        {
            GameConfig.saveTo = this.saveTo.getValue().value;
        }
        else if (scrollable == this.language)
        {
            // Maps the selected hash back to a translation entry. If none matches, neither the
            // language code nor the flag changes.
            TranslationEntry entry = Translations.findEntryByHash(this.language.getValue().value);

            if (entry != null)
            {
                GameConfig.languageCode = entry.code;
                this.languageChanged = true;
            }
        }
        else if (scrollable == this.camera)
        {
            GameConfig.cameraMode = this.camera.getValue().value;
        }
        else if (scrollable == this.debug)
        {
            // Only the value 1 turns debug mode on.
            GameConfig.debugMode = (this.debug.getValue().value == 1);
        }
        else if (scrollable == this.destroyDepth)
        {
            // Destroy depth is a multiplier from 1 to 4, kept in GameConfig.destroyDepth.
            GameConfig.destroyDepth = this.destroyDepth.getValue().value;
        }
    }
}
