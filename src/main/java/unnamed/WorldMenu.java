/*
 * A world selection menu over the shared scrolling background, with a title, a test map button and
 * a back button in one ItemList. Back returns to the exact screen passed to the constructor; the
 * test map button starts a new GameStart.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class WorldMenu extends BaseState implements ItemEventListener {
   private ScrollingTitle background;
   private ItemList menu = new ItemList();
   private MenuButton newWorldButton;
   private MenuButton backButton;
   /**
    * The screen instance to restore on back; it is reused, not rebuilt.
    */
   private BaseState parentScreen;
   private ImageLabel titleLabel;
   private ActionButton testMapButton;

   public WorldMenu(BaseState parentScreen) {
      this.parentScreen = parentScreen;
      this.newWorldButton = new MenuButton(Translations.translate("world.new"));
      this.backButton = new MenuButton(Translations.translate("back"));
      this.titleLabel = new ImageLabel(Translations.translate("game.worlds.my"), Colors.WHITE);
      this.testMapButton = new ActionButton();
      this.testMapButton.setLeftText("Test map");
      this.menu.addItem(this.titleLabel);
      this.menu.addItem(new Spacer());
      this.menu.addItem(this.testMapButton);
      this.menu.addItem(new Spacer());
      this.menu.addItem(this.backButton);
      this.menu.setItemListener(this);
   }

   public void handle(Selectable item) {
      if(item == this.backButton) {
         game.setState(this.parentScreen);
      } else if(item == this.testMapButton) {
         game.setState(new GameStart());
      }

   }

   public void show() {
      // The background is looked up on each show, so render and update depend on show having run.
      this.background = (ScrollingTitle)ClassRegistry.getFirst(ScrollingTitle.class);
      this.menu.onShow();
      this.newWorldButton.setText(Translations.translate("world.new"));
      this.backButton.setText(Translations.translate("back"));
   }

   public void hide() {
      this.menu.onHide();
   }

   public void render(Graphics graphics, Canvas canvas) {
      int width = canvas.getWidth();
      int height = canvas.getHeight();
      // The offset is computed before the background is painted; the menu is then drawn over the
      // background with the full canvas height.
      int offset = this.menu.computeOffset(canvas, true);
      this.background.render(graphics, canvas);
      this.menu.paint(offset, width, height, graphics, canvas);
   }

   public void update(float delta) {
      this.background.update(delta);
   }
}
