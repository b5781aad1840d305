import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The flight (modes 5, 11 and 12): the glider (DCWind.gliderAnim) flies right over scrolling hills,
 * UP/DOWN steer, gusts (DCWind.gustAnim) give points and storm clouds (DCWind.cloudAnim) cost a
 * life. A flight is won when its distance is flown and lost when the lives are gone. Types: 0 a
 * stage of the journey, 2 an endless round, 3 a training level, round counting the rounds or
 * levels.
 */
public class Flight {
   public static boolean pauseCounted;
   public static boolean lastStageWon;
   public static boolean anyKeyCloses;
   public static int round = -1;
   // 0 ready ("press 5"), 1 flying, 5 a stage's result shown, 6 game over shown.
   public static int state;
   public static boolean[] stagesWon;
   public static Image background;
   private static final int LEVELS = 3;
   private static final int[] HINT_TITLES = new int[] {54, 0, 55, 56};
   private static final int[] HINT_TEXTS = new int[] {63, 0, 64, 325};
   private static boolean[] hintShown = new boolean[4];
   private static boolean hintPending;
   private static Random random = new Random();
   private static String[] labels;
   private static int type;
   private static int stage;
   private static int score;
   private static int best;
   private static int lives;
   private static boolean won;
   // Distance and length in thousandths of a pixel; speed in pixels a second.
   private static int distance;
   private static int length;
   private static int speed;
   private static int gliderY;
   private static int steer;
   private static int spawnTimer;
   private static int hurtTimer;
   private static int[] objectX = new int[8];
   private static int[] objectY = new int[8];
   // 0 none, 1 a gust, 2 a storm cloud.
   private static int[] objectKind = new int[8];
   private static int pending;

   public static void init() {
      stagesWon = new boolean[11];
      loadLabels();
   }

   // Loads the best endless score, record "e".
   public static void loadBest() {
      byte[] data = Platform.readRecord("e");
      best = 0;
      if(data != null) {
         try {
            best = new DataInputStream(new ByteArrayInputStream(data)).readInt();
         } catch (IOException ignored) {
            ;
         }
      }
   }

   // Score, lives, press 5, stage won, stage lost, game over, round, level, best.
   public static void loadLabels() {
      int[] ids = new int[] {300, 308, 309, 321, 322, 323, 306, 307, 332};
      labels = new String[ids.length];
      for(int label = 0; label < ids.length; ++label) {
         labels[label] = Platform.text(ids[label]);
      }
   }

   // The sky and hills for the screen, prerendered into background.
   public static void renderBackground() {
      int width = Platform.screenWidth();
      int height = Platform.screenHeight();
      createBackground(width, height);
      Graphics graphics = background.getGraphics();
      Menu.fillGradient(graphics, 0, 0, width, height, 80757, 9488624, 4);
      JourneyMap.drawHills(graphics, 7327200, 2113568, height * 3 / 5, height, 3);
   }

   public static void createBackground(int width, int height) {
      background = Image.createImage(width, height);
   }

   public static int randomInt(int range) {
      return random.nextInt(range);
   }

   public static boolean load(int kind) {
      if(DCWind.checkpoint(30)) {
         return false;
      }

      renderBackground();
      return !DCWind.checkpoint(100);
   }

   /**
    * Starts a flight of that type. Rounds and levels step round on unless keepRound; the stage,
    * round or level sets the speed, the length and the rate of clouds. A stage has 3 lives of its
    * own.
    */
   public static void start(int kind, boolean keepRound) {
      type = kind;
      if(kind != 0 && !keepRound) {
         ++round;
      }

      int level = kind == 0 ? stage : round;
      speed = 60 + level * 10;
      length = (2400 + level * 300) * 1000;
      if(kind == 0) {
         lives = 3;
      }

      distance = 0;
      gliderY = Platform.screenHeight() / 2;
      steer = 0;
      spawnTimer = 1000;
      hurtTimer = 0;
      for(int index = 0; index < objectKind.length; ++index) {
         objectKind[index] = 0;
      }

      pauseCounted = false;
      hintPending = true;
   }

   public static void setStage(int flown) {
      stage = flown;
   }

   public static void setScore(int total) {
      score = total;
   }

   public static int getScore() {
      return score;
   }

   // Before mode 11 reloads: round -1 starts a new run.
   public static void prepareEndless() {
      if(round == -1) {
         score = 0;
         lives = 3;
      }
   }

   public static void resetLives() {
      lives = 3;
   }

   public static void ready() {
      state = 0;
   }

   public static void clearInput() {
      steer = 0;
      pending = 0;
   }

   public static void showSoftKeys() {
      Platform.clearSoftKeys();
      Platform.setSoftKey(9, 1);
   }

   public static void resetRun() {
      round = -1;
      score = 0;
      state = 0;
   }

   /**
    * A step. Returns 1 pause; type 0: 2 once the result was shown and FIRE pressed; type 2: 4
    * a round won, 3 after game over and FIRE; type 3: 4 a level won or lost (round steps back to
    * fly it again), 3 after the last level; else 0.
    */
   public static int step(int step) {
      if(hintPending) {
         hintPending = false;
         if(!hintShown[type] || type == 2 && round > 0) {
            anyKeyCloses = true;
            DCWind.showOverlay(HINT_TITLES[type], HINT_TEXTS[type], new Animation(Animation.find(131120), true), 302, 3);
            if(hintShown[type]) {
               DCWind.setOverlayText(labels[6] + " " + GameMidlet.getInstance().formatNumber(round + 1), true);
               state = 1;
            }

            hintShown[type] = true;
         }
      }

      int result = pending;
      pending = 0;
      DCWind.gliderAnim.play(step);
      DCWind.gustAnim.play(step);
      DCWind.cloudAnim.play(step);
      if(result != 0 || state != 1) {
         return result;
      }

      fly(step);
      if(lives > 0 && distance < length) {
         return 0;
      }

      won = lives > 0;
      if(type == 0) {
         state = 5;
         if(won) {
            stagesWon[stage] = true;
            lastStageWon = stage == 10;
         }
      } else if(type == 2) {
         if(won) {
            return 4;
         }

         state = 6;
         best = Math.max(best, score);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         try {
            new DataOutputStream(bytes).writeInt(best);
         } catch (IOException ignored) {
            ;
         }

         Platform.writeRecord("e", bytes.toByteArray());
      } else {
         if(won) {
            return round >= LEVELS - 1 ? 3 : 4;
         }

         --round;
         return 4;
      }

      return 0;
   }

   // Moves the glider, the gusts and the clouds; catches gusts and meets clouds.
   private static void fly(int step) {
      int width = Platform.screenWidth();
      int height = Platform.screenHeight();
      int level = type == 0 ? stage : round;
      int moved = (distance + speed * step) / 1000 - distance / 1000;
      distance += speed * step;
      hurtTimer -= step;
      gliderY = Math.max(12, Math.min(height - 20, gliderY + steer * step / 8));
      spawnTimer -= step;
      for(int index = 0; index < objectKind.length; ++index) {
         if(objectKind[index] == 0 && spawnTimer <= 0) {
            spawnTimer = Math.max(400, 1400 - level * 80);
            objectKind[index] = randomInt(100) < 25 + level * 5 ? 2 : 1;
            objectX[index] = width + 16;
            objectY[index] = 16 + randomInt(height - 48);
         } else if(objectKind[index] != 0) {
            objectX[index] -= moved;
            if(objectX[index] < -20) {
               objectKind[index] = 0;
            } else if(Math.abs(objectX[index] - width / 4) < 16 && Math.abs(objectY[index] - gliderY) < 14) {
               if(objectKind[index] == 1) {
                  score += 10;
                  objectKind[index] = 0;
               } else if(hurtTimer <= 0) {
                  --lives;
                  hurtTimer = 1000;
                  objectKind[index] = 0;
               }
            }
         }
      }
   }

   // Keys: UP/DOWN steer while held, FIRE starts or acknowledges, the pause command (9).
   public static void keyEvent(int key, int keyType) {
      int code = Platform.keyAction(key);
      if(keyType == 3 && key == 9) {
         pending = 1;
      } else if(keyType == 1) {
         steer = 0;
      } else if(keyType == 0) {
         if(code == Canvas.KEY_NUM2 || code == Canvas.KEY_NUM8) {
            steer = code == Canvas.KEY_NUM2 ? -1 : 1;
         } else if(code == Canvas.KEY_NUM5) {
            if(state == 0) {
               state = 1;
            } else if(state == 5) {
               pending = 2;
            } else if(state == 6) {
               pending = 3;
            }
         }
      }
   }

   public static void paint(Graphics graphics) {
      int width = Platform.screenWidth();
      int height = Platform.screenHeight();
      int offset = distance / 1000 % width;
      graphics.setClip(0, 0, width, height);
      graphics.drawImage(background, -offset, 0, 20);
      graphics.drawImage(background, width - offset, 0, 20);
      for(int index = 0; index < objectKind.length; ++index) {
         if(objectKind[index] != 0) {
            (objectKind[index] == 1 ? DCWind.gustAnim : DCWind.cloudAnim).draw(graphics, objectX[index], objectY[index]);
         }
      }

      if(hurtTimer <= 0 || hurtTimer / 100 % 2 == 0) {
         DCWind.gliderAnim.draw(graphics, width / 4, gliderY);
      }

      int lineHeight = Menu.font.getHeight();
      graphics.setFont(Menu.font);
      graphics.setColor(16777215);
      graphics.drawString(labels[0] + " " + GameMidlet.getInstance().formatNumber(score), 4, 2, 20);
      graphics.drawString(labels[1] + " " + GameMidlet.getInstance().formatNumber(lives), width - 4, 2, 24);
      graphics.fillRect(4, lineHeight + 4, (width - 8) * (Math.min(distance, length) / 1000) / (length / 1000), 3);
      if(type != 0 && state == 1) {
         graphics.drawString(labels[type == 2 ? 6 : 7] + " " + GameMidlet.getInstance().formatNumber(round + 1), width >> 1, lineHeight + 10, 17);
      }

      String message = null;
      if(state == 0) {
         message = labels[2];
      } else if(state == 5) {
         message = (won ? labels[3] : labels[4]) + " " + labels[0] + " " + GameMidlet.getInstance().formatNumber(score);
      } else if(state == 6) {
         message = labels[5] + " " + labels[8] + " " + GameMidlet.getInstance().formatNumber(best);
      }

      if(message != null) {
         graphics.drawString(message, width >> 1, height >> 1, 17);
      }
   }
}
