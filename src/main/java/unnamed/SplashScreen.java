/*
 * A splash screen that shows a logo, a credit line and a pulsing title over black, with dark
 * squares re-randomized every frame. After about two units of update time it switches to a new
 * MainMenu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseState {
   private static final String titleText = "BRIGHTMOOR";
   private static final String developedByText = "Developed by";
   /**
    * Counts down from 2; once it drops below zero, the state changes to MainMenu.
    */
   private float pulseTimer = 2.0F;
   private Image logoImage;
   private int logoWidth;
   private int logoHeight;

   public void show() {
      this.logoImage = ((GuiTextures)ClassRegistry.getFirst(GuiTextures.class)).loadImage("/ui/startup.png");
      this.logoWidth = this.logoImage.getWidth();
      this.logoHeight = this.logoImage.getHeight();
   }

   public void hide() {
   }

   public void render(Graphics graphics, Canvas canvas) {
      int width = canvas.getWidth();
      int height = canvas.getHeight();
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);

      for(int remaining = RandomUtil.nextIntInRange(20, 40); remaining > 0; --remaining) {
         graphics.setColor(1381653);
         // Square positions stop 20 px short of the right and bottom edges so the 20x20 squares
         // stay on the canvas.
         graphics.fillRect(RandomUtil.nextIntInRange(0, width - 20), RandomUtil.nextIntInRange(0, height - 20), 20, 20);
      }

      // The logo plus a 50 px text block is centred vertically: a height of 320 and a logo height
      // of 100 give logoY 85, the credit line at 195 and the title at 210.
      int logoY = (height - (this.logoHeight + 50)) / 2;
      graphics.drawImage(this.logoImage, (width - this.logoWidth) / 2, logoY, 0);
      int textY = logoY + (this.logoHeight + 10);
      graphics.setColor(Colors.GRAY);
      graphics.drawString("Developed by", (width - graphics.getFont().stringWidth("Developed by")) / 2, textY, 0);
      textY += 15;
      // The title alternates between white and yellow as sin(pulseTimer*12) changes sign, which
      // happens every π/12 ≈ 0.26 units of timer.
      int titleColor = Math.sin((double)(this.pulseTimer * 12.0F)) >= (double)0.0F?Colors.WHITE:Colors.YELLOW;
      graphics.setColor(titleColor);
      graphics.drawString("BRIGHTMOOR", (width - graphics.getFont().stringWidth("BRIGHTMOOR")) / 2, textY, 0);
   }

   public void update(float delta) {
      this.pulseTimer -= delta;
      if(this.pulseTimer < 0.0F) {
         this.pulseTimer = 1.0F;
         game.setState(new MainMenu());
      }

   }
}
