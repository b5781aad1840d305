import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

public class FlightTest {
   private static void closeHint() {
      if(Game.overlay()) {
         Game.press(Game.DOWN);
      }
   }

   private static int distance() {
      return Game.number(Flight.class, "distance");
   }

   // Starts the flight from the ready state and makes it reach its distance (won) or lose all
   // lives.
   private static void fly(boolean win) {
      closeHint();
      Game.press(Game.FIRE);
      Game.await("flying", () -> Flight.state == 1);
      Game.run(() -> Game.set(Flight.class, win ? "distance" : "lives", win ? Game.get(Flight.class, "length") : 0));
   }

   private static int readInt(String record) throws IOException {
      return new DataInputStream(new ByteArrayInputStream(Platform.readRecord(record))).readInt();
   }

   /**
    * A stage's hills are filled triangles; the pause menu's Resume keeps the
    * flight, Restart starts it over, Exit leads to menu 22.
    */
   @Test
   public void stageFlightPauseResumeRestart() {
      Game.mainMenu();
      Game.run(() -> DCWind.switchMode(5, true));
      Game.awaitMode(5);
      int[] bottom = new int[1];
      Flight.background.getRGB(bottom, 0, 1, Platform.screenWidth() / 2, Platform.screenHeight() - 2, 1, 1);
      assertEquals(0x3B6F60, bottom[0] & 0xFFFFFF);
      assertEquals(65566, Game.number(Platform.class, "sound"));
      closeHint();
      Game.press(Game.FIRE);
      Game.await("some distance", () -> distance() > 0);
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(19);
      int kept = distance();
      Game.choose(0);
      Game.awaitMode(5);
      assertEquals(kept, distance());
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(19);
      Game.choose(1);
      Game.awaitMode(5);
      assertEquals(0, distance());
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(19);
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(22);
   }

   /**
    * A won round leads to the next, whose number shows while the flight goes on under
    * it; game over -> menu 22 -> the ranking with the score entered -> 22 -> the main menu.
    */
   @Test
   public void endlessToRanking() throws IOException {
      Game.toGameModes();
      Game.choose(1);
      Game.awaitMode(11);
      assertEquals(0, Flight.round);
      fly(true);
      Game.await("round 2", () -> Flight.round == 1 && Game.overlay());
      assertTrue((Boolean)Game.get(DCWind.class, "skipWait"));
      int start = distance();
      Game.await("the flight under the overlay", () -> distance() > start);
      Game.press(Game.DOWN);
      Game.run(() -> {
         Flight.setScore(130);
         Game.set(Flight.class, "lives", 0);
      });
      Game.await("game over", () -> Flight.state == 6);
      assertEquals(130, readInt("e"));
      Game.press(Game.FIRE);
      Game.awaitMenu(22);
      Game.press(Game.LEFT_SOFT);
      Game.awaitMode(9);
      Game.await("the ranking", () -> Flight.state != 6);
      assertEquals(130, readInt("i"));
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(22);
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(2);
   }

   // Restart from the pause menu begins a new endless run.
   @Test
   public void endlessRestart() {
      Game.toGameModes();
      Game.choose(1);
      Game.awaitMode(11);
      fly(true);
      Game.await("round 2", () -> Flight.round == 1);
      closeHint();
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(19);
      Game.choose(1);
      Game.await("a new run", () -> Game.mode() == 11 && Flight.round == 0 && Flight.getScore() == 0);
   }

   /**
    * Training levels in order, a lost level flown again, after the last the game modes;
    * the main menu's first item is then Play.
    */
   @Test
   public void training() {
      Game.mainMenu();
      Game.choose(2);
      Game.awaitMenu(26);
      Game.press(Game.LEFT_SOFT);
      Game.awaitMode(12);
      assertEquals(0, Flight.round);
      fly(true);
      Game.await("level 2", () -> Flight.round == 1 && Game.mode() == 12 && Flight.state == 0);
      fly(false);
      Game.await("level 2 again", () -> Flight.round == 1 && Game.number(Flight.class, "lives") == 3 && Flight.state == 0);
      fly(true);
      Game.await("level 3", () -> Flight.round == 2 && Flight.state == 0);
      fly(true);
      Game.awaitMenu(11);
      Game.mainMenu();
      assertEquals(Platform.text(3), ((String[])Game.field(DCWind.menus[2], "texts"))[0]);
      Game.choose(0);
      Game.awaitMenu(11);
   }
}
