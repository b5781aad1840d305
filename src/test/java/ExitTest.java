import org.junit.Test;

public class ExitTest {
   // The Exit soft key asks (menu 3); No goes back, Yes quits the MIDlet.
   @Test
   public void exitAsksThenQuits() {
      Game.mainMenu();
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(3);
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(2);
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMenu(3);
      Game.press(Game.LEFT_SOFT);
      Game.await("the MIDlet to quit", () -> GameMidlet.getInstance().exiting);
   }
}
