import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet base. Owns the canvas f and the frame loop. Keys, events, steps and painting all hold
 * the MIDlet's lock, so the game runs one call at a time; the loop waits for a paint outside it.
 */
public abstract class d extends MIDlet implements Runnable {
   private static d instance;
   public boolean a_5;
   private long lastTime;
   private f canvas;

   public d() {
      instance = this;
   }

   public static d a() {
      return instance;
   }

   // Restarts the frame clock, so a long load is not counted as elapsed time.
   public void a_6() {
      lastTime = System.currentTimeMillis();
   }

   public abstract void a(int key, int type);

   public abstract void b(int event);

   public abstract void a(int delta);

   public abstract void a(Graphics graphics);

   public abstract String a_4(int value);

   protected void startApp() {
      synchronized(this) {
         if(canvas != null) {
            b(1);
            return;
         }

         canvas = new f();
         canvas.setFullScreenMode(true);
         Display.getDisplay(this).setCurrent(canvas);
         b(2);
         a_6();
      }

      new Thread(this).start();
   }

   protected void pauseApp() {
      synchronized(this) {
         b(0);
      }
   }

   protected void destroyApp(boolean unconditional) {
      a_5 = true;
   }

   public void run() {
      while(!a_5) {
         synchronized(this) {
            long now = System.currentTimeMillis();
            int delta = (int)(now - lastTime);
            lastTime = now;
            a(delta);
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
