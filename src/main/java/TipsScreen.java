import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tips (mode 7): pages of text in the language it was made in. LEFT, RIGHT and FIRE turn
 * the pages; leaving the last page or Back (5) closes it.
 */
public class TipsScreen {
   private String[] pages = new String[4];
   private Menu screen = new Menu();
   private int page;
   private boolean closed;

   public TipsScreen() {
      for(int index = 0; index < pages.length; ++index) {
         pages[index] = Platform.text(326 + index);
      }
   }

   public void open(int first) {
      page = first;
      closed = false;
      show();
   }

   private void show() {
      screen.setup(1, 1, 0);
      screen.setTitle(Platform.text(77) + " " + GameMidlet.getInstance().formatNumber(page + 1) + "/" + GameMidlet.getInstance().formatNumber(pages.length), null, 1);
      screen.setRow(0, 1, pages[page], (Image[])null, -1);
      screen.setSoftKey(5, 1);
      screen.sky = true;
      screen.arrange(Platform.screenWidth(), Platform.screenHeight());
      screen.showSoftKeys();
   }

   public void keyEvent(int key, int type) {
      int code = Platform.keyAction(key);
      if(type == 0 && (code == Canvas.KEY_NUM4 || code == Canvas.KEY_NUM6 || code == Canvas.KEY_NUM5)) {
         page = Math.max(0, page + (code == Canvas.KEY_NUM4 ? -1 : 1));
         if(page < pages.length) {
            show();
         } else {
            closed = true;
         }
      } else {
         screen.keyEvent(key, type);
      }
   }

   // 1 once the last page is left or Back chosen, else 0.
   public int update(int elapsed) {
      return screen.update(elapsed) != null || closed ? 1 : 0;
   }

   public void paint(Graphics graphics) {
      screen.paint(graphics, 0, 0);
   }
}
