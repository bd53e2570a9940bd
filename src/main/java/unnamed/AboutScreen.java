/*
 * Shows a list of the about label, the keypad picture and Back over the shared scrolling
 * background. Choosing Back hands the game back to the state given to the constructor. show must
 * run before render or update, because only show fetches the background from ClassRegistry, so it
 * stays null until then.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * About screen: the title, a picture of the keypad and Back, which returns to the exact parent
 * instance passed in.
 */
public class AboutScreen extends BaseState implements ItemEventListener {
   private ScrollingTitle background;
   private ItemList menu = new ItemList();
   private MenuButton backButton;
   private BaseState parentScreen;

   public AboutScreen(BaseState parentScreen) {
      this.parentScreen = parentScreen;
      this.backButton = new MenuButton(Translations.translate("back"));
      this.menu.addItem(new ImageLabel(Translations.translate("about"), Colors.WHITE));
      this.menu.addItem(new Spacer());
      this.menu.addItem(new KeypadPanel());
      this.menu.addItem(new Spacer());
      this.menu.addItem(this.backButton);
      this.menu.setItemListener(this);
   }

   public void handle(Selectable item) {
      if(item == this.backButton) {
         game.setState(this.parentScreen);
      }
   }

   public void show() {
      this.background = (ScrollingTitle)ClassRegistry.getFirst(ScrollingTitle.class);
      this.menu.onShow();
   }

   public void hide() {
      this.menu.onHide();
   }

   public void render(Graphics graphics, Canvas canvas) {
      // The offset is computed before drawing and then passed to the list's paint.
      int offset = this.menu.computeOffset(canvas, true);
      this.background.render(graphics, canvas);
      this.menu.paint(offset, canvas.getWidth(), canvas.getHeight(), graphics, canvas);
   }

   public void update(float delta) {
      this.background.update(delta);
   }
}
