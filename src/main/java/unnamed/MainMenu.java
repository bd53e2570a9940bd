/*
 * A title menu over the shared scrolling background, made of a label, a spacer and four buttons in
 * one ItemList, whose selections arrive in handle. The worlds, about and settings screens receive
 * this instance so they can return to it; exit ends the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MainMenu extends BaseState implements ItemEventListener {
   private ScrollingTitle background;
   private ItemList menu = new ItemList();
   private MenuButton exitButton;
   private MenuButton myWorldsButton;
   private MenuButton settingsButton;
   private MenuButton aboutButton = new MenuButton(Translations.translate("about"));
   private ImageLabel editionLabel;
   static Class midletClass;

   public MainMenu() {
      this.exitButton = new MenuButton(Translations.translate("exit"));
      this.settingsButton = new MenuButton(Translations.translate("settings"));
      this.myWorldsButton = new MenuButton(Translations.translate("game.worlds.my"));
      this.editionLabel = new ImageLabel(Translations.translate("game.edition"), -1);
      this.menu.addItem(this.editionLabel);
      this.menu.addItem(new Spacer());
      this.menu.addItem(this.myWorldsButton);
      this.menu.addItem(this.settingsButton);
      this.menu.addItem(this.aboutButton);
      this.menu.addItem(this.exitButton);
      // The listener is set once here, not in show, so it stays attached across hide and show.
      this.menu.setItemListener(this);
   }

   public void show() {
      // The background is looked up again on each show, so render and update need show to have run
      // first.
      this.background = (ScrollingTitle)ClassRegistry.getFirst(ScrollingTitle.class);
      this.menu.onShow();
      // Texts are reset from Translations on every show, so they match the translations at that
      // moment rather than at construction.
      this.aboutButton.setText(Translations.translate("about"));
      this.exitButton.setText(Translations.translate("exit"));
      this.settingsButton.setText(Translations.translate("settings"));
      this.myWorldsButton.setText(Translations.translate("game.worlds.my"));
      this.editionLabel.setText(Translations.translate("game.edition"));
   }

   public void hide() {
      this.menu.onHide();
   }

   public void render(Graphics graphics, Canvas canvas) {
      int width = canvas.getWidth();
      int height = canvas.getHeight();
      this.background.render(graphics, canvas);
      int offset = this.menu.computeOffset(canvas, true);
      // The menu is given the full canvas height, starting at the computed offset.
      this.menu.paint(offset, width, height, graphics, canvas);
   }

   public void update(float delta) {
      this.background.update(delta);
   }

   public void handle(Selectable item) {
      if(item == this.myWorldsButton) {
         game.setState(new WorldMenu(this));
      } else if(item == this.aboutButton) {
         game.setState(new AboutScreen(this));
      } else if(item == this.exitButton) {
         // The MIDlet class is resolved once and cached in the static field.
         Class midletType = midletClass;
         if(midletType == null) {
            try {
               midletType = Class.forName("javax.microedition.midlet.MIDlet");
            } catch (ClassNotFoundException ex) {
               throw new NoClassDefFoundError(ex.getMessage());
            }

            midletClass = midletType;
         }

         MIDlet midlet = (MIDlet)ClassRegistry.getFirst(midletType);
         // The game state is cleared before notifyDestroyed asks the MIDlet to end.
         game.setState((BaseState)null);
         midlet.notifyDestroyed();
      } else if(item == this.settingsButton) {
         game.setState(new SettingsMenu(this));
      }

   }
}
