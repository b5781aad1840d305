/*
 * Shows the stored top-five endless scores in a Menu. When a finished endless game is waiting, it
 * first inserts that game's score and saves the list back. The caller polls update, which builds
 * the screen lazily; keyEvent passes keys to the screen but intercepts FIRE as a close request.
 * update reports how the screen was left and drops it, so the next update rebuilds it from the
 * record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ranking (mode 9): the five best endless scores, kept in record "i". On entry a finished
 * endless game's score (Flight.state 6) not yet entered goes in.
 */
public class Ranking {
   /**
    * Null until update opens it, and null again once it closes.
    */
   private static Menu screen;
   /**
    * 2 after a FIRE press; the next update consumes it and resets it.
    */
   private static int pending;

   public static void keyEvent(int key, int type) {
      // FIRE never reaches the menu, and other keys that arrive before the first update are
      // dropped.
      if(type == 0 && Platform.keyAction(key) == Canvas.KEY_NUM5) {
         pending = 2;
      } else if(screen != null) {
         screen.keyEvent(key, type);
      }
   }

   // Returns 1 on Back, 2 on FIRE, else 0.
   public static int update(int elapsed) {
      if(screen == null) {
         open();
      }

      int[] result = screen.update(elapsed);
      // A non-null Menu result is taken as Back and wins over a pending FIRE.
      int answer = result != null ? 1 : pending;
      pending = 0;
      if(answer != 0) {
         screen = null;
      }

      return answer;
   }

   private static void open() {
      // Six slots, so a new score fits below a full list of five before the last one is cut.
      int[] scores = new int[6];
      int count = 0;
      byte[] data = Platform.readRecord("i");
      if(data != null) {
         try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            // Stops at five or at the end of the data, where readInt throws EOFException, so count
            // ends as the number of scores stored.
            for(; count < 5; ++count) {
               scores[count] = input.readInt();
            }
         } catch (IOException ended) {
            ;
         }
      }

      if(Flight.state == 6) {
         // Reset so the same score is not entered again the next time the ranking opens.
         Flight.state = 0;
         int place = count++;
         // Shifts lower scores down, and ties keep the older score first. With 90, 50, 30 and a
         // new 60, place goes from 3 to 1, giving 90, 60, 50, 30.
         for(; place > 0 && scores[place - 1] < Flight.getScore(); --place) {
            scores[place] = scores[place - 1];
         }

         scores[place] = Flight.getScore();
         // Drops the sixth score when the list was already full.
         count = Math.min(count, 5);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         try {
            for(int row = 0; row < count; ++row) {
               output.writeInt(scores[row]);
            }
         } catch (IOException ignored) {
            ;
         }

         Platform.writeRecord("i", bytes.toByteArray());
      }

      screen = new Menu();
      // Always at least one row. Row 0 gets text 330, which the loop overwrites when there are
      // scores, so that text shows only for an empty list.
      screen.setup(1, Math.max(count, 1), 0);
      screen.setTitle(Platform.text(164), null, 1);
      screen.setRow(0, 1, Platform.text(330), (Image[])null, -1);
      for(int row = 0; row < count; ++row) {
         screen.setRow(row, 1, GameMidlet.getInstance().formatNumber(row + 1) + ". " + GameMidlet.getInstance().formatNumber(scores[row]), (Image[])null, -1);
      }

      screen.setSoftKey(5, 1);
      screen.align = 1;
      screen.sky = true;
      screen.arrange(Platform.screenWidth(), Platform.screenHeight());
      screen.showSoftKeys();
   }

   public static void paint(Graphics graphics) {
      if(screen != null) {
         screen.paint(graphics, 0, 0);
      }
   }
}
