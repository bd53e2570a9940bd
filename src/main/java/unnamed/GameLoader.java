/*
 * A boot sequence run as a game state. show paints a loading frame, builds and registers every
 * shared service, runs startup work, then initializes components before handing over to the splash
 * screen. Later states read these services from ClassRegistry with getFirst. A failed build paints
 * an error frame, sets initFailed and asks the MIDlet to close, after which show returns without
 * changing the game state. Each frame is flushed at once, since the work that follows keeps show
 * busy.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Boot state: draws a loading frame, registers the shared services in ClassRegistry, initializes
 * registered components, then opens the splash screen, which goes on to the main menu. Each static
 * Class field caches a lookup, so it runs at most once per field.
 */
public class GameLoader extends BaseState {
   static Class graphicsClass;
   static Class gameCanvasClass;
   static Class midletClass;
   /**
    * Set only in the catch of initResources; while it is true, show skips component init and the
    * splash screen.
    */
   private boolean initFailed;

   public void show() {
      this.showLoadingScreen();
      this.initResources();
      if(this.initFailed) {
         return;
      }
      this.runStartupTasks();
      game.setState(new SplashScreen());
   }

   private void showLoadingScreen() {
      // Resolves the class once through Class.forName and caches it in the static field; a missing
      // class surfaces as NoClassDefFoundError.
      Class graphicsType = graphicsClass;
      if(graphicsType == null) {
         try {
            graphicsType = Class.forName("javax.microedition.lcdui.Graphics");
         } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
         }

         graphicsClass = graphicsType;
      }

      // A Graphics and a GameCanvas must already be registered before this state is shown.
      Graphics graphics = (Graphics)ClassRegistry.getFirst(graphicsType);
      Class canvasType = gameCanvasClass;
      if(canvasType == null) {
         try {
            canvasType = Class.forName("javax.microedition.lcdui.game.GameCanvas");
         } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
         }

         gameCanvasClass = canvasType;
      }

      GameCanvas canvas = (GameCanvas)ClassRegistry.getFirst(canvasType);
      graphics.setColor(0);
      graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
      graphics.setColor(Colors.WHITE);
      graphics.drawString("loading...", 10, 10, 0);
      // repaint, serviceRepaints and flushGraphics together put the frame on screen before the
      // loading work starts.
      canvas.repaint();
      canvas.serviceRepaints();
      canvas.flushGraphics();
   }

   // Registers every shared service under its class; on failure shows an error and quits
   private void initResources() {
      // Start time for the init duration printed after startup.execute.
      long startTime = System.currentTimeMillis();

      try {
         // Startup and MusicPlayer are kept in locals because startup is executed after
         // registration. Constructors run in the listed order, so a constructor that looks up a
         // service finds only those registered above it.
         Startup startup = new Startup();
         MusicPlayer musicPlayer = new MusicPlayer();
         ClassRegistry.register(Translations.class, new Translations());
         ClassRegistry.register(GameConfig.class, new GameConfig());
         ClassRegistry.register(GuiTextures.class, new GuiTextures());
         ClassRegistry.register(Player.class, new Player());
         ClassRegistry.register(Camera.class, new Camera());
         ClassRegistry.register(KeyHandler.class, new KeyHandler());
         ClassRegistry.register(DayClock.class, new DayClock());
         ClassRegistry.register(TerrainNoise.class, new TerrainNoise());
         ClassRegistry.register(Level.class, new Level());
         ClassRegistry.register(BlockRegistry.class, new BlockRegistry());
         ClassRegistry.register(MapStore.class, new MapStore());
         ClassRegistry.register(ModuleHolder.class, new ModuleHolder());
         ClassRegistry.register(MobManager.class, new MobManager());
         ClassRegistry.register(Startup.class, startup);
         ClassRegistry.register(MusicPlayer.class, musicPlayer);
         ClassRegistry.register(ScrollingTitle.class, new ScrollingTitle());
         ClassRegistry.register(SkyBackground.class, new SkyBackground());
         ClassRegistry.register(ItemRenderer.class, new ItemRenderer());
         ClassRegistry.register(NumberRenderer.class, new NumberRenderer());
         ClassRegistry.register(HudOverlay.class, new HudOverlay());
         System.gc();
         // Runs only after every service is registered, so its work can look any of them up.
         startup.execute();
         long elapsed = System.currentTimeMillis() - startTime;
         System.out.println((new StringBuffer()).append("init time: ").append(elapsed).append(" ms").toString());
      } catch (Exception e) {
         e.printStackTrace();
         this.initFailed = true;
         this.showFatalError();

         try {
            // Holds the error frame for four seconds before closing; an interrupted sleep just
            // ends the wait early.
            Thread.sleep(4000L);
         } catch (Exception ignored) {
         }

         // The MIDlet lookup uses the same cached-class pattern, and then the MIDlet is told to
         // end.
         Class midletType = midletClass;
         if(midletType == null) {
            try {
               midletType = Class.forName("javax.microedition.midlet.MIDlet");
            } catch (ClassNotFoundException ex) {
               throw new NoClassDefFoundError(ex.getMessage());
            }

            midletClass = midletType;
         }

         ((MIDlet)ClassRegistry.getFirst(midletType)).notifyDestroyed();
      }
   }

   private void showFatalError() {
      Class graphicsType = graphicsClass;
      if(graphicsType == null) {
         try {
            graphicsType = Class.forName("javax.microedition.lcdui.Graphics");
         } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
         }

         graphicsClass = graphicsType;
      }

      Graphics graphics = (Graphics)ClassRegistry.getFirst(graphicsType);
      Class canvasType = gameCanvasClass;
      if(canvasType == null) {
         try {
            canvasType = Class.forName("javax.microedition.lcdui.game.GameCanvas");
         } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
         }

         gameCanvasClass = canvasType;
      }

      GameCanvas canvas = (GameCanvas)ClassRegistry.getFirst(canvasType);
      // Uses the same frame sequence as the loading screen, with a different fill and two lines of
      // error text.
      graphics.setColor(11141120);
      graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
      graphics.setColor(Colors.WHITE);
      graphics.drawString("FATAL ERROR", 10, 10, 0);
      graphics.drawString("WHILE LOADING RESOURCES", 10, 20, 0);
      canvas.repaint();
      canvas.serviceRepaints();
      canvas.flushGraphics();
   }

   private void runStartupTasks() {
      // Calls init on each registered Component in the registry's list order; this runs after
      // initResources, so components can find the services.
      Enumeration components = ClassRegistry.getListeners(Component.class).elements();

      while(components.hasMoreElements()) {
         Component component = (Component)components.nextElement();
         component.init();
      }

   }
}
