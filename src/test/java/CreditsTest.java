import org.junit.Test;

public class CreditsTest {
   // The credits: Back returns to the main menu, Exit quits the MIDlet.
   @Test
   public void creditsBackAndExit() {
      Game.mainMenu();
      Game.choose(6);
      Game.awaitMode(8);
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(2);
      Game.choose(6);
      Game.awaitMode(8);
      Game.press(Game.LEFT_SOFT);
      Game.await("the MIDlet to quit", () -> GameMidlet.getInstance().exiting);
   }
}
