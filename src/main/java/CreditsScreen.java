import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The credits (mode 8): a text screen, built on entry, with Exit (6) on the left soft key and
 * Back (5) on the right.
 */
public class CreditsScreen {
   private static Menu screen;
   private static int pending;

   public static void keyEvent(int key, int type) {
      if(type == 0 && Platform.keyAction(key) == Canvas.KEY_NUM5) {
         pending = 2;
      } else if(screen != null) {
         screen.keyEvent(key, type);
      }
   }

   // Returns 1 on Back, 2 on FIRE, 3 on Exit, else 0.
   public static int update(int elapsed) {
      if(screen == null) {
         screen = new Menu();
         screen.setup(1, 1, 0);
         screen.setTitle(Platform.text(121), null, 1);
         screen.setRow(0, 1, Platform.text(331), (Image[])null, -1);
         screen.setSoftKey(6, 0);
         screen.setSoftKey(5, 1);
         screen.sky = true;
         screen.arrange(Platform.screenWidth(), Platform.screenHeight());
         screen.showSoftKeys();
      }

      int[] result = screen.update(elapsed);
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
         screen.paint(graphics, 0, 0);
      }
   }
}
