import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tips (mode 7): pages of text in the language it was made in. LEFT, RIGHT and FIRE turn
 * the pages; leaving the last page or Back (5) closes it.
 */
public class b {
   private String[] pages = new String[4];
   private h screen = new h();
   private int page;
   private boolean closed;

   public b() {
      for(int index = 0; index < pages.length; ++index) {
         pages[index] = f.text(326 + index);
      }
   }

   public void open(int first) {
      page = first;
      closed = false;
      show();
   }

   private void show() {
      screen.a(1, 1, 0);
      screen.a(f.text(77) + " " + d.getInstance().formatNumber(page + 1) + "/" + d.getInstance().formatNumber(pages.length), (Image)null, 1);
      screen.a(0, 1, pages[page], (Image[])null, -1);
      screen.a(5, 1);
      screen.a_2 = true;
      screen.b(f.screenWidth(), f.screenHeight());
      screen.a();
   }

   public void keyEvent(int key, int type) {
      int code = f.keyAction(key);
      if(type == 0 && (code == 52 || code == 54 || code == 53)) {
         page = Math.max(0, page + (code == 52 ? -1 : 1));
         if(page < pages.length) {
            show();
         } else {
            closed = true;
         }
      } else {
         screen.c(key, type);
      }
   }

   // 1 once the last page is left or Back chosen, else 0.
   public int update(int elapsed) {
      return screen.a_3(elapsed) != null || closed ? 1 : 0;
   }

   public void paint(Graphics graphics) {
      screen.a(graphics, 0, 0);
   }
}
