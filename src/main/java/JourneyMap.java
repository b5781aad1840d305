import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The journey map (mode 4): eleven stages (0..10) on a path, flown in order, and the intro's
 * scenery (mode 10). nextStage is the stage to fly next; Flight.stagesWon[stage] is true once it
 * was won.
 */
public class JourneyMap {
   public static int nextStage;
   public static boolean systemPaused;
   public static int pausedStage;
   public static int pauseCount;
   public static boolean briefed;
   public static boolean briefingOpen;
   public static int walkTime;
   public static Animation marker;
   public static boolean anyKeyCloses;
   public static int slideTime;
   public static boolean lineSettled;
   private static int score;
   private static int walkFrom;
   private static boolean complete;
   private static int pendingResult;
   private static int[] stageX = new int[11];
   private static int[] stageY = new int[11];
   private static String[] completeLines;
   private static Animation stageIcon;
   private static int sceneryTime;
   private static int[] cloudX;
   private static int[] cloudY;

   // Stage positions for the screen: a zigzag from left to right.
   public static void layoutStages() {
      int width = Platform.screenWidth();
      int height = Platform.screenHeight();
      for(int stage = 0; stage < 11; ++stage) {
         stageX[stage] = width / 8 + stage * (width * 3 / 4) / 10;
         stageY[stage] = height / 3 + (stage % 4 == 3 ? 1 : stage % 4) * height / 8;
      }
   }

   // A new journey: stage 0, score 0, no pauses, no stage won.
   public static void newJourney() {
      nextStage = 0;
      score = 0;
      pauseCount = 0;
      for(int stage = 0; stage < Flight.stagesWon.length; ++stage) {
         Flight.stagesWon[stage] = false;
      }
   }

   // Loads the progress of record "g": stage, score, pauses and the stage flags.
   public static void loadProgress() {
      byte[] data = Platform.readRecord("g");
      if(data != null) {
         try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            nextStage = input.readInt();
            score = input.readInt();
            pauseCount = input.readInt();
            for(int stage = 0; stage < Flight.stagesWon.length; ++stage) {
               Flight.stagesWon[stage] = input.readBoolean();
            }
         } catch (IOException ignored) {
            ;
         }
      }
   }

   public static void saveProgress() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);
      try {
         output.writeInt(nextStage);
         output.writeInt(score);
         output.writeInt(pauseCount);
         for(int stage = 0; stage < Flight.stagesWon.length; ++stage) {
            output.writeBoolean(Flight.stagesWon[stage]);
         }
      } catch (IOException ignored) {
         ;
      }

      Platform.writeRecord("g", bytes.toByteArray());
   }

   public static void wrapTexts() {
      completeLines = Menu.wrapText(Platform.text(304), Menu.font, Platform.screenWidth() - 12);
   }

   public static boolean load() {
      if(DCWind.checkpoint(30)) {
         return false;
      }

      marker = new Animation(Animation.find(131120), true);
      stageIcon = new Animation(Animation.find(327686), true);
      wrapTexts();
      return !DCWind.checkpoint(100);
   }

   /**
    * Opens a visit. When the stage just shown is won the marker walks on to the next one
    * (walkTime counts the 2000 ms walk), unless the system paused the map on this stage
    * (systemPaused, pausedStage). The last stage won completes the journey.
    */
   public static void visit(boolean restart) {
      if(restart) {
         newJourney();
      }

      walkFrom = nextStage;
      walkTime = 2000;
      complete = nextStage == 10 && Flight.stagesWon[10];
      if(Flight.stagesWon[nextStage] && !complete && !(systemPaused && pausedStage == nextStage)) {
         ++nextStage;
         walkTime = 0;
      }

      systemPaused = false;
   }

   public static void clearResult() {
      pendingResult = 0;
   }

   public static void showSoftKeys() {
      Platform.clearSoftKeys();
      Platform.setSoftKey(9, 1);
   }

   /**
    * A step of the map: the first one opens the stage briefing. Returns 1 pause, 2 fly the
    * stage, 3 journey complete acknowledged, else 0.
    */
   public static int step(int step) {
      if(!briefed) {
         briefed = true;
         if(!complete) {
            briefingOpen = true;
            anyKeyCloses = true;
            DCWind.showOverlay(310 + nextStage, 301, stageIcon, 302, 3);
         }

         return 0;
      }

      briefingOpen = false;
      anyKeyCloses = false;
      if(walkTime < 2000) {
         walkTime += step;
      }

      marker.play(step);
      int result = pendingResult;
      pendingResult = 0;
      return result;
   }

   // FIRE once the walk is done flies the stage, or after the last one starts a new journey.
   public static void keyEvent(int key, int type) {
      if(type == 3 && key == 9) {
         pendingResult = 1;
      } else if(type == 0 && Platform.keyAction(key) == Canvas.KEY_NUM5 && walkTime >= 2000) {
         if(complete) {
            newJourney();
            pendingResult = 3;
         } else {
            pendingResult = 2;
         }
      }
   }

   public static int getNextStage() {
      return nextStage;
   }

   public static void setScore(int total) {
      score = total;
   }

   public static int getScore() {
      return score;
   }

   public static void paint(Graphics graphics) {
      int width = Platform.screenWidth();
      int height = Platform.screenHeight();
      graphics.setClip(0, 0, width, height);
      graphics.setColor(2122638);
      graphics.fillRect(0, 0, width, height);
      drawHills(graphics, 3170352, 8432720, height * 2 / 3, height, 3);
      graphics.setColor(16777215);
      for(int stage = 0; stage < 10; ++stage) {
         graphics.drawLine(stageX[stage], stageY[stage], stageX[stage + 1], stageY[stage + 1]);
      }

      for(int stage = 0; stage < 11; ++stage) {
         graphics.setColor(Flight.stagesWon[stage] ? 65280 : (stage == nextStage ? 16776960 : 8421504));
         graphics.fillArc(stageX[stage] - 4, stageY[stage] - 4, 9, 9, 0, 360);
      }

      int walked = Math.min(walkTime, 2000);
      marker.draw(graphics, stageX[walkFrom] + (stageX[nextStage] - stageX[walkFrom]) * walked / 2000, stageY[walkFrom] + (stageY[nextStage] - stageY[walkFrom]) * walked / 2000 - 10);
      graphics.setFont(Menu.font);
      graphics.setColor(16777215);
      graphics.drawString(Platform.text(303) + " " + GameMidlet.getInstance().formatNumber(nextStage + 1), 4, 2, 20);
      graphics.drawString(Platform.text(300) + " " + GameMidlet.getInstance().formatNumber(score), width - 4, 2, 24);
      graphics.drawString(Platform.text(13) + " " + GameMidlet.getInstance().formatNumber(pauseCount), 4, 4 + Menu.font.getHeight(), 20);
      if(complete) {
         for(int line = 0; line < completeLines.length; ++line) {
            graphics.drawString(completeLines[line], width >> 1, height / 2 + line * Menu.font.getHeight(), 17);
         }
      }
   }

   // Sets up the intro's scenery: four clouds.
   public static void initScenery() {
      cloudX = new int[4];
      cloudY = new int[4];
      for(int cloud = 0; cloud < 4; ++cloud) {
         cloudX[cloud] = Flight.randomInt(Platform.screenWidth());
         cloudY[cloud] = 20 + Flight.randomInt(Platform.screenHeight() / 3);
      }
   }

   public static void advanceScenery(int delta) {
      sceneryTime += delta;
   }

   // The intro's scenery: variant 1 an evening sky, variant 2 a day sky; drifting clouds, a glider.
   public static void drawScenery(Graphics graphics, int variant) {
      int width = Platform.screenWidth();
      int height = Platform.screenHeight();
      graphics.setClip(0, 0, width, height);
      Menu.fillGradient(graphics, 0, 0, width, height, variant == 1 ? 16744512 : 80757, variant == 1 ? 16777088 : 7327200, 4);
      drawHills(graphics, variant == 1 ? 6316128 : 3170352, variant == 1 ? 2105376 : 8432720, height / 2, height, 3);
      for(int cloud = 0; cloud < cloudX.length; ++cloud) {
         DCWind.cloudAnim.draw(graphics, (cloudX[cloud] + sceneryTime / 40) % (width + 40) - 20, cloudY[cloud]);
      }

      DCWind.gliderAnim.draw(graphics, sceneryTime / 15 % (width + 40) - 20, height / 3);
   }

   // The intro's last line slides in from slideTime = -500 and has settled 1500 ms after it
   // arrives.
   public static void slideLine(int delta) {
      slideTime += delta;
      lineSettled = slideTime >= 1500;
   }

   public static void drawLine(Graphics graphics, String line, boolean scenery) {
      if(scenery) {
         drawScenery(graphics, 2);
      }

      int x = (Platform.screenWidth() >> 1) + Math.min(slideTime, 0);
      graphics.setFont(Menu.font);
      graphics.setColor(0);
      graphics.drawString(line, x + 1, Platform.screenHeight() / 2 + 1, 17);
      graphics.setColor(16777215);
      graphics.drawString(line, x, Platform.screenHeight() / 2, 17);
   }

   /**
    * Rows of hills between top and bottom, the colour stepping from one to the other, each hill a
    * triangle filled by DCWind's triangle call.
    */
   public static void drawHills(Graphics graphics, int fromColour, int toColour, int top, int bottom, int layers) {
      int width = Platform.screenWidth();
      int layerHeight = (bottom - top) / layers;
      for(int layer = 0; layer < layers; ++layer) {
         graphics.setColor(Menu.blend(fromColour, toColour, layer, layers));
         int base = top + layerHeight * (layer + 1);
         int hillWidth = width / (2 + layer);
         for(int x = -layer * hillWidth / 3; x < width; x += hillWidth) {
            DCWind.fillTriangle(graphics, x, base, x + hillWidth / 2, base - layerHeight, x + hillWidth, base, bottom, width, top);
         }

         graphics.fillRect(0, base, width, bottom - base);
      }
   }
}
