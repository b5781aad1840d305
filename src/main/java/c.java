import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The credits (mode 8): a text screen, built on entry, with Exit (6) on the left soft key and
 * Back (5) on the right.
 */
public class c {
   private static h screen;
   private static int pending;

   public static void keyEvent(int key, int type) {
      if(type == 0 && f.keyAction(key) == 53) {
         pending = 2;
      } else if(screen != null) {
         screen.c(key, type);
      }
   }

   // Returns 1 on Back, 2 on FIRE, 3 on Exit, else 0.
   public static int update(int elapsed) {
      if(screen == null) {
         screen = new h();
         screen.a(1, 1, 0);
         screen.a(f.text(121), (Image)null, 1);
         screen.a(0, 1, f.text(331), (Image[])null, -1);
         screen.a(6, 0);
         screen.a(5, 1);
         screen.a_2 = true;
         screen.b(f.screenWidth(), f.screenHeight());
         screen.a();
      }

      int[] result = screen.a_3(elapsed);
      int answer = pending;
      pending = 0;
      if(result != null) {
         answer = result[1] == 5 ? 1 : 3;
      }

      if(answer != 0) {
         screen = null;
      }

      return answer;
   }

   public static void paint(Graphics graphics) {
      if(screen != null) {
         screen.a(graphics, 0, 0);
      }
   }
}
