import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The journey map (mode 4): eleven stages (0..10) on a path, flown in order, and the intro's
 * scenery (mode 10). a_6 is the stage to fly next; e.stagesWon[stage] is true once it was won.
 */
public class g {
   public static int a_6;
   public static boolean b_2;
   public static int b_3;
   public static int c_3;
   public static boolean d;
   public static boolean c;
   public static int d_3;
   public static a a_12;
   public static boolean g_5;
   public static int e_2;
   public static boolean e_3;
   private static int score;
   private static int walkFrom;
   private static boolean complete;
   private static int pendingResult;
   private static int[] stageX = new int[11];
   private static int[] stageY = new int[11];
   private static String[] completeLines;
   private static a stageIcon;
   private static int sceneryTime;
   private static int[] cloudX;
   private static int[] cloudY;

   // Stage positions for the screen: a zigzag from left to right.
   public static void b() {
      int width = f.screenWidth();
      int height = f.screenHeight();
      for(int stage = 0; stage < 11; ++stage) {
         stageX[stage] = width / 8 + stage * (width * 3 / 4) / 10;
         stageY[stage] = height / 3 + (stage % 4 == 3 ? 1 : stage % 4) * height / 8;
      }
   }

   // A new journey: stage 0, score 0, no pauses, no stage won.
   public static void a() {
      a_6 = 0;
      score = 0;
      c_3 = 0;
      for(int stage = 0; stage < e.stagesWon.length; ++stage) {
         e.stagesWon[stage] = false;
      }
   }

   // Loads the progress of record "g": stage, score, pauses and the stage flags.
   public static void h_3() {
      byte[] data = f.readRecord("g");
      if(data != null) {
         try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            a_6 = input.readInt();
            score = input.readInt();
            c_3 = input.readInt();
            for(int stage = 0; stage < e.stagesWon.length; ++stage) {
               e.stagesWon[stage] = input.readBoolean();
            }
         } catch (IOException ignored) {
            ;
         }
      }
   }

   public static void g_3() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);
      try {
         output.writeInt(a_6);
         output.writeInt(score);
         output.writeInt(c_3);
         for(int stage = 0; stage < e.stagesWon.length; ++stage) {
            output.writeBoolean(e.stagesWon[stage]);
         }
      } catch (IOException ignored) {
         ;
      }

      f.writeRecord("g", bytes.toByteArray());
   }

   public static void c() {
      completeLines = h.a(f.text(304), h.b_2, f.screenWidth() - 12);
   }

   public static boolean a_3() {
      if(DCWind.a_9(30)) {
         return false;
      }

      a_12 = new a(a.find(131120), true);
      stageIcon = new a(a.find(327686), true);
      c();
      return !DCWind.a_9(100);
   }

   /**
    * Opens a visit. When the stage just shown is won the marker walks on to the next one (d_3
    * counts the 2000 ms walk), unless the system paused the map on this stage (b_2, b_3). The
    * last stage won completes the journey.
    */
   public static void a(boolean restart) {
      if(restart) {
         a();
      }

      walkFrom = a_6;
      d_3 = 2000;
      complete = a_6 == 10 && e.stagesWon[10];
      if(e.stagesWon[a_6] && !complete && !(b_2 && b_3 == a_6)) {
         ++a_6;
         d_3 = 0;
      }

      b_2 = false;
   }

   public static void e() {
      pendingResult = 0;
   }

   public static void f_3() {
      f.clearSoftKeys();
      f.setSoftKey(9, 1);
   }

   /**
    * A step of the map: the first one opens the stage briefing. Returns 1 pause, 2 fly the
    * stage, 3 journey complete acknowledged, else 0.
    */
   public static int a_5(int step) {
      if(!d) {
         d = true;
         if(!complete) {
            c = true;
            g_5 = true;
            DCWind.a(310 + a_6, 301, stageIcon, 302, 3);
         }

         return 0;
      }

      c = false;
      g_5 = false;
      if(d_3 < 2000) {
         d_3 += step;
      }

      a_12.play(step);
      int result = pendingResult;
      pendingResult = 0;
      return result;
   }

   // FIRE once the walk is done flies the stage, or after the last one starts a new journey.
   public static void a_4(int key, int type) {
      if(type == 3 && key == 9) {
         pendingResult = 1;
      } else if(type == 0 && f.keyAction(key) == 53 && d_3 >= 2000) {
         if(complete) {
            a();
            pendingResult = 3;
         } else {
            pendingResult = 2;
         }
      }
   }

   public static int a_7() {
      return a_6;
   }

   public static void a_6(int total) {
      score = total;
   }

   public static int b_4() {
      return score;
   }

   public static void a(Graphics graphics) {
      int width = f.screenWidth();
      int height = f.screenHeight();
      graphics.setClip(0, 0, width, height);
      graphics.setColor(2122638);
      graphics.fillRect(0, 0, width, height);
      a(graphics, 3170352, 8432720, height * 2 / 3, height, 3);
      graphics.setColor(16777215);
      for(int stage = 0; stage < 10; ++stage) {
         graphics.drawLine(stageX[stage], stageY[stage], stageX[stage + 1], stageY[stage + 1]);
      }

      for(int stage = 0; stage < 11; ++stage) {
         graphics.setColor(e.stagesWon[stage] ? 65280 : (stage == a_6 ? 16776960 : 8421504));
         graphics.fillArc(stageX[stage] - 4, stageY[stage] - 4, 9, 9, 0, 360);
      }

      int walked = Math.min(d_3, 2000);
      a_12.draw(graphics, stageX[walkFrom] + (stageX[a_6] - stageX[walkFrom]) * walked / 2000, stageY[walkFrom] + (stageY[a_6] - stageY[walkFrom]) * walked / 2000 - 10);
      graphics.setFont(h.b_2);
      graphics.setColor(16777215);
      graphics.drawString(f.text(303) + " " + DCWind.getInstance().formatNumber(a_6 + 1), 4, 2, 20);
      graphics.drawString(f.text(300) + " " + DCWind.getInstance().formatNumber(score), width - 4, 2, 24);
      graphics.drawString(f.text(13) + " " + DCWind.getInstance().formatNumber(c_3), 4, 4 + h.b_2.getHeight(), 20);
      if(complete) {
         for(int line = 0; line < completeLines.length; ++line) {
            graphics.drawString(completeLines[line], width >> 1, height / 2 + line * h.b_2.getHeight(), 17);
         }
      }
   }

   // Sets up the intro's scenery: four clouds.
   public static void d() {
      cloudX = new int[4];
      cloudY = new int[4];
      for(int cloud = 0; cloud < 4; ++cloud) {
         cloudX[cloud] = e.randomInt(f.screenWidth());
         cloudY[cloud] = 20 + e.randomInt(f.screenHeight() / 3);
      }
   }

   public static void a(int delta) {
      sceneryTime += delta;
   }

   // The intro's scenery: variant 1 an evening sky, variant 2 a day sky; drifting clouds, a glider.
   public static void a(Graphics graphics, int variant) {
      int width = f.screenWidth();
      int height = f.screenHeight();
      graphics.setClip(0, 0, width, height);
      h.a(graphics, 0, 0, width, height, variant == 1 ? 16744512 : 80757, variant == 1 ? 16777088 : 7327200, 4);
      a(graphics, variant == 1 ? 6316128 : 3170352, variant == 1 ? 2105376 : 8432720, height / 2, height, 3);
      for(int cloud = 0; cloud < cloudX.length; ++cloud) {
         DCWind.c_7.draw(graphics, (cloudX[cloud] + sceneryTime / 40) % (width + 40) - 20, cloudY[cloud]);
      }

      DCWind.a_14.draw(graphics, sceneryTime / 15 % (width + 40) - 20, height / 3);
   }

   // The intro's last line slides in from e_2 = -500 and has settled 1500 ms after it arrives.
   public static void b_3(int delta) {
      e_2 += delta;
      e_3 = e_2 >= 1500;
   }

   public static void a(Graphics graphics, String line, boolean scenery) {
      if(scenery) {
         a(graphics, 2);
      }

      int x = (f.screenWidth() >> 1) + Math.min(e_2, 0);
      graphics.setFont(h.b_2);
      graphics.setColor(0);
      graphics.drawString(line, x + 1, f.screenHeight() / 2 + 1, 17);
      graphics.setColor(16777215);
      graphics.drawString(line, x, f.screenHeight() / 2, 17);
   }

   /**
    * Rows of hills between top and bottom, the colour stepping from one to the other, each hill a
    * triangle filled by DCWind's triangle call.
    */
   public static void a(Graphics graphics, int fromColour, int toColour, int top, int bottom, int layers) {
      int width = f.screenWidth();
      int layerHeight = (bottom - top) / layers;
      for(int layer = 0; layer < layers; ++layer) {
         int colour = 0;
         for(int shift = 0; shift < 24; shift += 8) {
            int from = fromColour >> shift & 255;
            colour |= from + ((toColour >> shift & 255) - from) * layer / layers << shift;
         }

         graphics.setColor(colour);
         int base = top + layerHeight * (layer + 1);
         int hillWidth = width / (2 + layer);
         for(int x = -layer * hillWidth / 3; x < width; x += hillWidth) {
            DCWind.a(graphics, x, base, x + hillWidth / 2, base - layerHeight, x + hillWidth, base, bottom, width, top);
         }

         graphics.fillRect(0, base, width, bottom - base);
      }
   }
}
