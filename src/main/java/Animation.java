import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animations of /anim.txt, one record a line: the id, then frameCount and per frame its duration
 * (ms), its partCount and 5 shorts a part: image x y transform anchor. Image n is the image
 * (pack << 16) | n of the record's own pack, so a record in memory begins with that pack in place
 * of its id.
 */
public class Animation {
   private static Hashtable records = new Hashtable();
   private short[] record;
   private boolean loops;
   private int frame;
   // Index in the record of the current frame's duration.
   private int offset;
   private int time;
   private boolean ended;

   public Animation(short[] record, boolean loops) {
      this.record = record;
      this.loops = loops;
      seek(0);
   }

   public static void loadAll() throws IOException {
      InputStream input = Animation.class.getResourceAsStream("/anim.txt");
      Vector values = new Vector();
      int value = 0;
      int sign = 0;

      for(int character = 0; character >= 0;) {
         character = input.read();
         if(character >= '0' && character <= '9') {
            value = value * 10 + character - '0';
            sign = sign == 0 ? 1 : sign;
         } else if(character == '-') {
            sign = -1;
         } else {
            if(sign != 0) {
               values.addElement(new Integer(sign * value));
            }

            value = 0;
            sign = 0;
            if((character == '\n' || character < 0) && values.size() > 0) {
               short[] record = new short[values.size()];
               int id = ((Integer)values.elementAt(0)).intValue();
               record[0] = (short)(id >> 16);
               for(int index = 1; index < record.length; ++index) {
                  record[index] = (short)((Integer)values.elementAt(index)).intValue();
               }

               records.put(new Integer(id), record);
               values.removeAllElements();
            }
         }
      }

      input.close();
   }

   public static short[] find(int id) {
      return (short[])records.get(new Integer(id));
   }

   // ids[0] for screens narrower than 176 px, ids[1] for narrower than 240, else ids[2].
   public static short[] find(int[] ids) {
      int width = Platform.screenWidth();
      return find(ids[width < 176 ? 0 : (width < 240 ? 1 : 2)]);
   }

   // A new image holding that frame, with margin px of white round its parts.
   public static Image frameImage(int id, int frame, int margin) {
      Animation animation = new Animation(find(id), false);
      animation.seek(frame);
      short[] record = animation.record;
      int left = Integer.MAX_VALUE;
      int top = Integer.MAX_VALUE;
      int right = Integer.MIN_VALUE;
      int bottom = Integer.MIN_VALUE;

      for(int part = 0, index = animation.offset + 2; part < record[animation.offset + 1]; ++part, index += 5) {
         Image image = Platform.image(record[0] << 16 | record[index]);
         boolean turned = record[index + 3] >= 4;
         int width = turned ? image.getHeight() : image.getWidth();
         int height = turned ? image.getWidth() : image.getHeight();
         int anchor = record[index + 4];
         int x = record[index + 1] - ((anchor & Graphics.HCENTER) != 0 ? width / 2 : ((anchor & Graphics.RIGHT) != 0 ? width : 0));
         int y = record[index + 2] - ((anchor & Graphics.VCENTER) != 0 ? height / 2 : ((anchor & Graphics.BOTTOM) != 0 ? height : 0));
         left = Math.min(left, x);
         top = Math.min(top, y);
         right = Math.max(right, x + width);
         bottom = Math.max(bottom, y + height);
      }

      Image result = Image.createImage(right - left + 2 * margin, bottom - top + 2 * margin);
      animation.draw(result.getGraphics(), margin - left, margin - top);
      return result;
   }

   /**
    * Plays on by delta ms. A looping animation starts again after its last frame; any other one
    * stays on its last frame and is then ended (isEnded).
    */
   public void play(int delta) {
      time += delta;
      while(!ended && time >= record[offset]) {
         time -= record[offset];
         if(frame + 1 < record[1]) {
            ++frame;
            offset += 2 + record[offset + 1] * 5;
         } else if(loops) {
            frame = 0;
            offset = 2;
         } else {
            ended = true;
         }
      }
   }

   public void draw(Graphics graphics, int x, int y) {
      for(int part = 0, index = offset + 2; part < record[offset + 1]; ++part, index += 5) {
         Image image = Platform.image(record[0] << 16 | record[index]);
         graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), record[index + 3], x + record[index + 1], y + record[index + 2], record[index + 4]);
      }
   }

   public void seek(int target) {
      frame = 0;
      offset = 2;
      time = 0;
      ended = false;
      while(frame < target) {
         ++frame;
         offset += 2 + record[offset + 1] * 5;
      }
   }

   public boolean isEnded() {
      return ended;
   }

   public short[] getRecord() {
      return record;
   }

   public int partCountIndex() {
      return offset + 1;
   }
}
