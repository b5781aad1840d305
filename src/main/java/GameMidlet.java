import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet base. Owns the canvas (Platform) and the frame loop. Keys, events, steps and painting all
 * hold the MIDlet's lock, so the game runs one call at a time; the loop waits for a paint outside
 * it.
 */
public abstract class GameMidlet extends MIDlet implements Runnable {
   private static GameMidlet instance;
   public boolean exiting;
   private long lastTime;
   private Platform canvas;

   public GameMidlet() {
      instance = this;
   }

   public static GameMidlet getInstance() {
      return instance;
   }

   // Restarts the frame clock, so a long load is not counted as elapsed time.
   public void resetClock() {
      lastTime = System.currentTimeMillis();
   }

   public abstract void keyEvent(int key, int type);

   public abstract void event(int event);

   public abstract void step(int delta);

   public abstract void paint(Graphics graphics);

   public abstract String formatNumber(int value);

   protected void startApp() {
      synchronized(this) {
         if(canvas != null) {
            event(1);
            return;
         }

         canvas = new Platform();
         canvas.setFullScreenMode(true);
         Display.getDisplay(this).setCurrent(canvas);
         event(2);
         resetClock();
      }

      new Thread(this).start();
   }

   protected void pauseApp() {
      synchronized(this) {
         event(0);
      }
   }

   protected void destroyApp(boolean unconditional) {
      exiting = true;
   }

   public void run() {
      while(!exiting) {
         synchronized(this) {
            long now = System.currentTimeMillis();
            int delta = (int)(now - lastTime);
            lastTime = now;
            step(delta);
         }

         canvas.repaint();
         canvas.serviceRepaints();

         try {
            Thread.sleep(15);
         } catch (InterruptedException ignored) {
            ;
         }
      }

      destroyApp(true);
      notifyDestroyed();
   }
}
