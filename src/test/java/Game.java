import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Runs the game in the headless emulator inside the test JVM and plays it through the canvas's
 * keys and DCWind's public calls; private state is read by reflection.
 */
public class Game {
   static final int UP = 50;
   static final int DOWN = 56;
   static final int RIGHT = 54;
   static final int FIRE = 53;
   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;
   private static boolean started;

   // Starts the MIDlet; extra emulator arguments go before its class name.
   static void start(String... extra) {
      String[] args = new String[extra.length + 3];
      args[0] = "--appclassloader";
      args[1] = "system";
      System.arraycopy(extra, 0, args, 2, extra.length);
      args[args.length - 1] = "DCWind";
      Headless.main(args);
      started = true;
   }

   // The first time: starts, takes the first language and sound on. Then opens the main menu.
   static void mainMenu() {
      if(started) {
         run(() -> {
            DCWind.switchMode(1, false);
            DCWind.openMenu(2, true);
         });
      } else {
         start();
         awaitMenu(0);
         press(FIRE);
         awaitMenu(1);
         press(LEFT_SOFT);
         awaitMode(2);
         press(FIRE);
         awaitMode(3);
         press(FIRE);
      }

      awaitMenu(2);
   }

   // From the main menu: New game, Start: the game modes (menu 11).
   static void toGameModes() {
      mainMenu();
      choose(1);
      awaitMenu(21);
      press(LEFT_SOFT);
      awaitMenu(11);
   }

   static boolean overlay() {
      return (Boolean)get(DCWind.class, "overlayActive");
   }

   static void run(Runnable action) {
      synchronized(GameMidlet.getInstance()) {
         action.run();
      }
   }

   static Object get(Class<?> type, String name) {
      try {
         Field field = type.getDeclaredField(name);
         field.setAccessible(true);
         return field.get(null);
      } catch (ReflectiveOperationException missing) {
         throw new AssertionError(missing);
      }
   }

   static void set(Class<?> type, String name, Object value) {
      try {
         Field field = type.getDeclaredField(name);
         field.setAccessible(true);
         field.set(null, value);
      } catch (ReflectiveOperationException missing) {
         throw new AssertionError(missing);
      }
   }

   static Object field(Object owner, String name) {
      try {
         Field field = owner.getClass().getDeclaredField(name);
         field.setAccessible(true);
         return field.get(owner);
      } catch (ReflectiveOperationException missing) {
         throw new AssertionError(missing);
      }
   }

   static int number(Class<?> type, String name) {
      return (Integer)get(type, name);
   }

   static int mode() {
      return number(DCWind.class, "currentMode");
   }

   static int menu() {
      return number(DCWind.class, "currentMenu");
   }

   private static boolean settled() {
      return number(DCWind.class, "nextMode") == -1 && number(DCWind.class, "pendingMenu") == -1;
   }

   // Waits, for 20 s at most, until the condition holds between two steps of the game.
   static void await(String what, BooleanSupplier done) {
      long end = System.currentTimeMillis() + 20000;
      while(true) {
         synchronized(GameMidlet.getInstance()) {
            if(done.getAsBoolean()) {
               return;
            }
         }

         if(System.currentTimeMillis() > end) {
            fail("timed out waiting for " + what + " in mode " + mode() + ", menu " + menu());
         }

         try {
            Thread.sleep(10);
         } catch (InterruptedException stop) {
            throw new AssertionError(stop);
         }
      }
   }

   static void awaitMode(int mode) {
      await("mode " + mode, () -> mode() == mode && settled());
   }

   static void awaitMenu(int menu) {
      await("menu " + menu, () -> mode() == 1 && menu() == menu && settled());
   }

   // Presses and releases the key as soon as the game takes keys again.
   static void press(int key) {
      Platform canvas = (Platform)get(Platform.class, "instance");
      await("keys", () -> {
         boolean menuOpen = mode() == 1 || overlay();
         if(number(DCWind.class, "cooldown") > 0 || menuOpen && Menu.slide < 256 || !settled()) {
            return false;
         }

         canvas.keyPressed(key);
         canvas.keyReleased(key);
         return true;
      });
   }

   // Moves the current menu's selection to the item and chooses it.
   static void choose(int item) {
      while(DCWind.menus[menu()].selected != item) {
         press(DOWN);
      }

      press(FIRE);
   }

   // A new start of the program in a JVM of its own: prints its menu, language and sound level.
   public static void main(String[] args) {
      start("--rms", "file");
      await("the first menu", () -> mode() == 1 && settled());
      System.out.println("menu " + menu() + " language " + Platform.language() + " sound " + Platform.soundLevel());
      System.exit(0);
   }
}
