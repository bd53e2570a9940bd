/*
 * Pause screen with buttons to resume, open settings, go to the main menu or quit, plus an on/off
 * selector bound to the player's creative mode. Button presses arrive in handle(Selectable), which
 * swaps the game state. Selector changes arrive in handle(Scrollable). show and hide call pause
 * first, and update and render skip all work while active is false.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class PauseMenu extends BaseState implements ItemEventListener, SelectionListener
{
    private ScrollingTitle background;
    private ItemList itemList;
    private MenuButton exitGameButton;
    private MenuButton exitMenuButton;
    private MenuButton backGameButton;
    private MenuButton settingsButton;
    private BaseState parent;
    /**
     * Taken from ClassRegistry at construction, so the toggle changes the registered Player
     * directly.
     */
    private Player player;
    private OptionSelector creativeToggle;

    public PauseMenu(BaseState parent)
    {
        super();
        this.itemList = new ItemList();
        this.parent = parent;
        this.player = (Player) ClassRegistry.getFirst(Player.class);
        this.exitGameButton = new MenuButton(Translations.translate("exit.game"));
        this.exitMenuButton = new MenuButton(Translations.translate("exit.menu"));
        this.backGameButton = new MenuButton(Translations.translate("back.game"));
        this.settingsButton = new MenuButton(Translations.translate("settings"));

        Vector options = new Vector();
        options.addElement(new Option(0, "Off"));
        options.addElement(new Option(1, "On"));
        this.creativeToggle = new OptionSelector(Translations.translate("inventory.title.creative"), options);
        // Preselects On or Off from the player's current flag, with value 1 meaning on.
        this.creativeToggle.selectByValue(this.player.creativeMode ? 1 : 0);

        this.itemList.addItem(new ImageLabel(Translations.translate("pause"), 0xFFFFFF));
        this.itemList.addItem(new Spacer());
        this.itemList.addItem(this.backGameButton);
        this.itemList.addItem(this.settingsButton);
        this.itemList.addItem(this.creativeToggle);
        this.itemList.addItem(new Spacer());
        this.itemList.addItem(this.exitMenuButton);
        this.itemList.addItem(this.exitGameButton);
    }

    public void handle(Selectable selectable)
    {
        if (selectable == this.settingsButton)
        {
            // Passes this menu as the parent, so the back button in settings returns here rather
            // than to the game.
            game.setState(new SettingsMenu(this));
        }
        else if (selectable == this.backGameButton)
        {
            // Resumes the exact state that opened the menu, keeping its world and player.
            game.setState(this.parent);
        }
        else if (selectable == this.exitMenuButton)
        {
            game.setState(new MainMenu());
        }
        else if (selectable == this.exitGameButton)
        {
            ((MIDlet) ClassRegistry.getFirst(javax.microedition.midlet.MIDlet.class)).notifyDestroyed();
            // The registered MIDlet is told to end first, and then the game state is cleared with
            // null.
            game.setState(null);
        }
    }

    public void show()
    {
        // The background is assigned before resume, because update and render use it whenever
        // active is true.
        this.pause();

        this.background = (ScrollingTitle) ClassRegistry.getFirst(ScrollingTitle.class);
        this.itemList.onShow();
        this.itemList.setItemListener(this);
        this.itemList.setPageListener(this);

        this.resume();
    }

    public void hide()
    {
        // hide leaves the menu paused and never calls resume.
        this.pause();

        this.itemList.setItemListener(null);
        this.itemList.setPageListener(null);
        this.itemList.onHide();
    }

    public void update(float delta)
    {
        if (!this.active)
        {
            return;
        }

        this.background.update(delta);
    }

    public void render(Graphics graphics, Canvas canvas)
    {
        if (!this.active)
        {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The background is drawn first so the menu shows on top of it.
        this.background.render(graphics, canvas);

        // The list is painted in the height left below offset, not in the full canvas height.
        int offset = this.itemList.computeOffset(canvas, true);
        this.itemList.paint(offset, width, height - offset, graphics, canvas);
    }

    public void handle(Scrollable scrollable)
    {
        if (scrollable == this.creativeToggle)
        {
            // Any value other than 1 turns creative mode off.
            this.player.creativeMode = this.creativeToggle.getValue().value == 1;
        }
    }
}
