import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JourneyTest {
   // Waits for the stage briefing and closes it with a key that does not fly the stage.
   private static void closeBriefing() {
      Game.await("the briefing", () -> Game.overlay());
      Game.press(Game.DOWN);
      assertFalse(Game.overlay());
   }

   // Journey plays the intro (the text reveal ends phase 1, Skip the others), the help, the
   // map.
   @Test
   public void introToMap() {
      Game.toGameModes();
      Game.choose(0);
      Game.awaitMode(10);
      assertEquals(65563, Game.number(Platform.class, "sound"));
      Game.press(Game.LEFT_SOFT);
      Game.await("intro phase 2", () -> Game.number(DCWind.class, "introPhase") == 2);
      for(int phase = 3; phase <= 5; ++phase) {
         Game.press(Game.LEFT_SOFT);
         int next = phase;
         Game.await("intro phase " + phase, () -> Game.number(DCWind.class, "introPhase") == next);
      }

      Game.press(Game.LEFT_SOFT);
      Game.awaitMenu(25);
      Game.press(Game.LEFT_SOFT);
      Game.awaitMode(4);
      assertTrue(Game.overlay() && JourneyMap.anyKeyCloses);
      Game.press(Game.DOWN);
   }

   // The briefing, a stage flown and won, the walk, the pause menu, progress saved.
   @Test
   public void mapToStageAndBack() {
      Game.mainMenu();
      Game.run(() -> DCWind.switchMode(4, true));
      Game.awaitMode(4);
      closeBriefing();
      Game.press(Game.FIRE);
      Game.awaitMode(5);
      Game.press(Game.FIRE);
      Game.await("flying", () -> Flight.state == 1);
      Game.run(() -> Game.set(Flight.class, "distance", Game.get(Flight.class, "length")));
      Game.await("the result", () -> Flight.state == 5);
      assertTrue(Flight.stagesWon[JourneyMap.nextStage]);
      Game.press(Game.FIRE);
      Game.awaitMode(4);
      assertEquals(1, JourneyMap.nextStage);
      assertEquals(Flight.getScore(), JourneyMap.getScore());
      Game.await("the walk", () -> JourneyMap.walkTime >= 2000);
      Game.press(Game.DOWN);
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(4);
      Game.choose(0);
      Game.awaitMode(4);
      assertEquals(2000, JourneyMap.walkTime);
      closeBriefing();
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(4);
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(2);
      Game.run(() -> {
         JourneyMap.newJourney();
         JourneyMap.loadProgress();
      });
      assertEquals(1, JourneyMap.nextStage);
      assertTrue(Flight.stagesWon[0]);
   }

   // After the last stage the journey is complete, and FIRE starts a new one.
   @Test
   public void journeyCompleteStartsANewOne() {
      Game.mainMenu();
      Game.run(() -> {
         JourneyMap.nextStage = 10;
         Flight.stagesWon[10] = true;
         DCWind.switchMode(4, true);
      });
      Game.awaitMode(4);
      assertFalse(Game.overlay());
      Game.press(Game.FIRE);
      Game.await("a new journey", () -> Game.mode() == 4 && JourneyMap.nextStage == 0 && !Flight.stagesWon[10]);
   }

   // Game modes -> Reset progress -> Yes clears the journey.
   @Test
   public void resetProgress() {
      Game.run(() -> {
         Flight.stagesWon[0] = true;
         JourneyMap.nextStage = 1;
      });
      Game.toGameModes();
      Game.choose(2);
      Game.awaitMenu(12);
      Game.press(Game.LEFT_SOFT);
      Game.awaitMenu(11);
      assertEquals(0, JourneyMap.nextStage);
      assertFalse(Flight.stagesWon[0]);
   }

   // Hiding the MIDlet on the map or in a flight opens its pause menu once shown again.
   @Test
   public void systemPause() throws InterruptedException {
      Game.mainMenu();
      Game.run(() -> DCWind.switchMode(4, true));
      Game.awaitMode(4);
      closeBriefing();
      Platform canvas = (Platform)Game.get(Platform.class, "instance");
      canvas.hideNotify();
      canvas.keyPressed(Game.FIRE);
      Thread.sleep(300);
      assertEquals(4, Game.mode());
      assertEquals(4, Game.number(DCWind.class, "pendingMenu"));
      canvas.showNotify();
      Game.awaitMenu(4);
      assertTrue(JourneyMap.systemPaused);
      Game.choose(0);
      Game.awaitMode(4);
      Game.await("the briefing", () -> Game.overlay());
      Game.press(Game.FIRE);
      Game.awaitMode(5);
      int pauses = JourneyMap.pauseCount;
      canvas.hideNotify();
      canvas.showNotify();
      Game.awaitMenu(19);
      assertEquals(pauses + 1, JourneyMap.pauseCount);
   }
}
