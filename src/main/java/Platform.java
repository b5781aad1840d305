/*
 * Wraps the MIDP canvas and device services behind static calls for the game. The static
 * initializer splits /lang.txt into language rows, picks the row whose third field matches
 * application property DC-7, and loads that language's texts. A Platform must then be constructed
 * so that the static screen, repaint and key calls have an instance. Painting, key and visibility
 * events go to the GameMidlet instance while holding its lock, and the canvas then draws the
 * commands bound to the two soft keys over the game's picture. Images are cached by id, the record
 * helpers keep one record per store, and only one MIDI player is held at a time.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The platform layer: the full-screen canvas with its two soft keys, the command registry, key
 * codes, texts in the languages of /lang.txt, images, record stores and sound.
 */
public class Platform extends Canvas {
   /**
    * Set by the constructor; screenWidth, screenHeight, repaintScreen and keyAction dereference
    * it, so they need a Platform made first.
    */
   private static Platform instance;
   /**
    * Label and icon per command id, 0 to 127; an id outside that range throws.
    */
   private static String[] commandLabels = new String[128];
   private static Image[] commandIcons = new Image[128];
   /**
    * Command id on the left (0) and right (1) soft key, -1 for none.
    */
   private static int[] softKeys = new int[] {-1, -1};
   private static String[][] languages;
   private static int language;
   private static Hashtable texts;
   private static Hashtable images = new Hashtable();
   private static int soundLevel;
   private static Player player;
   /**
    * Id of the sound last started, or -1 after stopSound.
    */
   private static int sound = -1;

   static {
      String[] rows = lines("/lang.txt");
      // Null when the attribute is absent; equals(null) then never matches and language stays 0,
      // the first row.
      String wanted = appProperty(7);
      languages = new String[rows.length][];

      for(int row = 0; row < rows.length; ++row) {
         // Each row is split at its first two '|' characters, so "A|B|c" gives {"A", "B", "c"},
         // and anything after the second bar is the third field. When several rows match, the last
         // one wins.
         int first = rows[row].indexOf('|');
         int second = rows[row].indexOf('|', first + 1);
         languages[row] = new String[] {rows[row].substring(0, first), rows[row].substring(first + 1, second), rows[row].substring(second + 1)};
         if(languages[row][2].equals(wanted)) {
            language = row;
         }
      }

      setLanguage(language);
   }

   public Platform() {
      instance = this;
   }

   public static int screenWidth() {
      return instance.getWidth();
   }

   public static int screenHeight() {
      return instance.getHeight();
   }

   public void paint(Graphics graphics) {
      // Holds the midlet's lock, the same one that key and visibility events take, so the game
      // never paints halfway through handling an event.
      synchronized(GameMidlet.getInstance()) {
         GameMidlet.getInstance().paint(graphics);
         int width = getWidth();
         int bottom = getHeight() - 2;
         // Resets the clip to the whole canvas before the soft keys are drawn along the bottom,
         // since the game's paint may leave a narrower one.
         graphics.setClip(0, 0, width, getHeight());
         graphics.setFont(Font.getDefaultFont());

         for(int side = 0; side < 2; ++side) {
            int command = softKeys[side];
            if(command >= 0) {
               // A left label is anchored at x 2 by its left edge and a right label at width - 2
               // by its right edge, both with their bottom edges two pixels above the screen's.
               int x = side == 0 ? 2 : width - 2;
               int anchor = (side == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM;
               if(commandIcons[command] != null) {
                  graphics.drawImage(commandIcons[command], x, bottom, anchor);
               } else {
                  // Without an icon the label is drawn twice: a black copy one pixel right and
                  // down as a shadow, then the text in white on top.
                  graphics.setColor(0);
                  graphics.drawString(commandLabels[command], x + 1, bottom + 1, anchor);
                  graphics.setColor(16777215);
                  graphics.drawString(commandLabels[command], x, bottom, anchor);
               }
            }
         }
      }
   }

   protected void keyPressed(int code) {
      key(code, 0);
   }

   protected void keyReleased(int code) {
      key(code, 1);
   }

   protected void hideNotify() {
      synchronized(GameMidlet.getInstance()) {
         GameMidlet.getInstance().event(0);
      }
   }

   protected void showNotify() {
      synchronized(GameMidlet.getInstance()) {
         GameMidlet.getInstance().event(1);
      }
   }

   // A soft key (-6 left, -7 right) sends the command on it as type 3, on press only.
   private static void key(int code, int type) {
      synchronized(GameMidlet.getInstance()) {
         // Only -6 and -7 count as soft keys; every other code goes to the game with its type, 0
         // for press or 1 for release.
         int side = code == -6 ? 0 : (code == -7 ? 1 : -1);
         if(side < 0) {
            GameMidlet.getInstance().keyEvent(code, type);
         } else if(type == 0 && softKeys[side] >= 0) {
            GameMidlet.getInstance().keyEvent(softKeys[side], 3);
         }
      }
   }

   public static void repaintScreen() {
      instance.repaint();
   }

   /**
    * The key as one code: digits stay, the game actions UP, DOWN, LEFT, RIGHT and FIRE become
    * the digits 2, 8, 4, 6 and 5; anything else is returned as it is.
    */
   public static int keyAction(int code) {
      // Digit keys are checked first so that a digit which also maps to a game action stays the
      // digit.
      if(code >= KEY_NUM0 && code <= KEY_NUM9) {
         return code;
      }

      // getGameAction throws IllegalArgumentException for a code that is not a valid key; that
      // code is then returned unchanged, as is one with no game action.
      try {
         switch(instance.getGameAction(code)) {
         case UP:
            return KEY_NUM2;
         case DOWN:
            return KEY_NUM8;
         case LEFT:
            return KEY_NUM4;
         case RIGHT:
            return KEY_NUM6;
         case FIRE:
            return KEY_NUM5;
         }
      } catch (IllegalArgumentException ignored) {
         ;
      }

      return code;
   }

   public static void registerCommand(int command, int textId, Image icon, int kind) {
      // The label is looked up once in the current language, so it does not follow a later
      // setLanguage.
      commandLabels[command] = text(textId);
      commandIcons[command] = icon;
   }

   public static void setCommandLabel(int command, String label) {
      commandLabels[command] = label;
   }

   public static void setSoftKey(int command, int side) {
      softKeys[side] = command;
   }

   public static void clearSoftKeys() {
      softKeys[0] = -1;
      softKeys[1] = -1;
   }

   public static String text(int id) {
      // Null for an id the current language file lacks.
      return (String)texts.get(new Integer(id));
   }

   // Rows {name, word for "Select", text file} of /lang.txt.
   public static String[][] languages() {
      return languages;
   }

   public static int language() {
      return language;
   }

   // Switches the language and loads its texts: lines "id=text" of /<file>.txt.
   public static void setLanguage(int index) {
      language = index;
      // A fresh table, so ids from the previous language that the new file lacks read as null.
      texts = new Hashtable();
      String[] rows = lines("/" + languages[index][2] + ".txt");

      for(int row = 0; row < rows.length; ++row) {
         // "12=Hi" stores "Hi" under 12, and the text may itself contain '='. A later line with
         // the same id replaces the earlier one; a key that is not a decimal integer throws
         // NumberFormatException.
         int split = rows[row].indexOf('=');
         texts.put(Integer.valueOf(rows[row].substring(0, split)), rows[row].substring(split + 1));
      }
   }

   // The MIDlet attribute DC-<key>, or null.
   public static String appProperty(int key) {
      return GameMidlet.getInstance().getAppProperty("DC-" + key);
   }

   public static Image image(int id) {
      Integer key = new Integer(id);
      Image image = (Image)images.get(key);
      if(image == null) {
         try {
            // Missing images are not cached, so each call for one retries the load and returns
            // null.
            image = Image.createImage("/" + id + ".png");
            images.put(key, image);
         } catch (IOException ignored) {
            ;
         }
      }

      return image;
   }

   // The first record of the store, or null when there is none.
   public static byte[] readRecord(String name) {
      try {
         // With false, a missing store is not created; that failure, like any other, gives null.
         // Record 1 is the first id a new store hands out.
         RecordStore store = RecordStore.openRecordStore(name, false);
         try {
            return store.getRecord(1);
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception none) {
         return null;
      }
   }

   public static void writeRecord(String name, byte[] data) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         // The first write adds record 1 and later writes replace it, so the store holds one
         // record.
         if(store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception ignored) {
         ;
      }
   }

   public static int soundLevel() {
      return soundLevel;
   }

   public static void setSoundLevel(int level) {
      // Level 0 also stops what is playing; any other value only changes the level, which the next
      // playSound checks.
      soundLevel = level;
      if(level == 0) {
         stopSound();
      }
   }

   /**
    * Plays /<id>.mid when the sound level is above 0; loops -1 repeats it until stopped. A
    * machine without a sound device stays silent.
    */
   public static void playSound(int id, int loops) {
      if(soundLevel > 0) {
         // Closing the previous player first keeps one sound playing at a time; sound takes the
         // new id even when the player cannot be made.
         stopSound();
         sound = id;
         try {
            player = Manager.createPlayer(Platform.class.getResourceAsStream("/" + id + ".mid"), "audio/midi");
            // Any failure, error or exception alike, leaves the game silent without reaching the
            // caller.
            player.setLoopCount(loops);
            player.start();
         } catch (Throwable silent) {
            ;
         }
      }
   }

   public static void stopSound() {
      sound = -1;
      if(player != null) {
         // After close, player is set to null, so a second stopSound only resets sound.
         player.close();
         player = null;
      }
   }

   public static TipsScreen newTips() {
      return new TipsScreen();
   }

   // The non-empty lines of a UTF-8 resource.
   private static String[] lines(String name) {
      Vector rows = new Vector();
      try {
         InputStream input = Platform.class.getResourceAsStream(name);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         // Reads one byte at a time until read returns -1 at the end of the stream.
         for(int value; (value = input.read()) >= 0;) {
            bytes.write(value);
         }

         input.close();
         // The text is decoded as a whole before it is split, so multi-byte UTF-8 characters are
         // never cut apart.
         String text = new String(bytes.toByteArray(), "UTF-8");
         for(int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            if(end < 0) {
               end = text.length();
            }

            // trim strips the '\r' of CRLF files and any surrounding spaces, and blank lines are
            // skipped, so "a\r\n\nb" gives {"a", "b"}.
            String line = text.substring(start, end).trim();
            if(line.length() > 0) {
               rows.addElement(line);
            }
         }
      } catch (IOException ignored) {
         ;
      }

      String[] result = new String[rows.size()];
      rows.copyInto(result);
      return result;
   }
}
