import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest {
   // Each main menu item opens its screen, and Back returns to the parent parentMenus names.
   @Test
   public void mainMenuItemsAndBack() {
      Game.mainMenu();
      int[] menus = {-1, 21, -1, 6, 9, -1, -1, 16};
      int[] modes = {9, 1, 1, 1, 1, 7, 8, 1};
      for(int item : new int[] {0, 1, 3, 4, 6, 7}) {
         Game.choose(item);
         if(modes[item] == 1) {
            Game.awaitMenu(menus[item]);
         } else {
            Game.awaitMode(modes[item]);
         }

         Game.press(item == 7 ? Game.LEFT_SOFT : Game.RIGHT_SOFT);
         Game.awaitMenu(2);
      }

      Game.choose(1);
      Game.awaitMenu(21);
      Game.press(Game.LEFT_SOFT);
      Game.awaitMenu(11);
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(21);
      Game.mainMenu();
      Game.choose(4);
      Game.awaitMenu(9);
      Game.choose(2);
      Game.awaitMenu(15);
      Game.press(Game.LEFT_SOFT);
      Game.awaitMenu(9);
   }

   // Tips turn their pages and, after the last, return to the main menu.
   @Test
   public void tipsToTheEnd() {
      Game.mainMenu();
      Game.choose(5);
      Game.awaitMode(7);
      for(int page = 0; page < 4; ++page) {
         Game.press(Game.RIGHT);
      }

      Game.awaitMenu(2);
   }

   // The toggle sets the level, plays the effect, shows in menus 4 and 19, is saved.
   @Test
   public void soundToggle() {
      Game.mainMenu();
      assertEquals(65564, Game.number(Platform.class, "sound"));
      Game.choose(3);
      Game.awaitMenu(6);
      Game.choose(4);
      Game.await("sound off", () -> Platform.soundLevel() == 0);
      assertEquals(-1, Game.number(Platform.class, "sound"));
      assertEquals(0, DCWind.menus[4].getChoice(4));
      Game.press(Game.FIRE);
      Game.await("sound on", () -> Platform.soundLevel() == 1);
      assertEquals(131073, Game.number(Platform.class, "sound"));
      assertEquals(1, DCWind.menus[19].getChoice(4));
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(2);
      assertEquals(1, Platform.readRecord("s")[3]);
   }

   // The language from Settings reloads the texts and menus, and is saved.
   @Test
   public void languageFromSettings() {
      Game.mainMenu();
      Game.choose(3);
      Game.awaitMenu(6);
      Game.choose(7);
      Game.awaitMenu(7);
      Game.choose(1);
      Game.awaitMenu(6);
      assertEquals(1, Platform.language());
      assertEquals("Spielmodus", Platform.text(53));
      assertEquals("Einstellungen", ((String[])Game.field(DCWind.menus[2], "texts"))[3]);
      assertEquals(1, Platform.readRecord("s")[7]);
   }

   // The rules of Menu: empty slots skipped, wrap-around only with wraps, keys dropped before 256,
   // a toggle steps its choice and gives its action once.
   @Test
   public void menuRules() {
      Game.mainMenu();
      Game.run(() -> {
         Menu menu = new Menu();
         menu.setup(0, 4, 0);
         menu.setRow(0, 0, "first", (Image[])null, 1);
         menu.setToggle(2, "toggle", (Animation)null, new String[] {"off", "on"}, null, 106);
         menu.setRow(3, 1, "text", (Image[])null, -1);
         menu.arrange(Platform.screenWidth(), Platform.screenHeight());
         menu.resetSelection();
         Menu.slide = 255;
         menu.keyEvent(Game.DOWN, 0);
         assertEquals(0, menu.selected);
         Menu.slide = 256;
         menu.keyEvent(Game.DOWN, 0);
         assertEquals(2, menu.selected);
         menu.keyEvent(Game.DOWN, 0);
         assertEquals(0, menu.selected);
         menu.wraps = false;
         menu.keyEvent(Game.UP, 0);
         assertEquals(0, menu.selected);
         menu.keyEvent(Game.DOWN, 0);
         menu.keyEvent(Game.FIRE, 0);
         assertArrayEquals(new int[] {1, 106}, menu.update(0));
         assertEquals(1, menu.getChoice(2));
         assertNull(menu.update(0));
      });
   }
}
