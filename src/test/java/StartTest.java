/*
 * Runs a first start of the game from empty stored data, through the language and sound setup, to
 * the main menu, and checks the saved settings record; it then launches a second JVM that must
 * start with those settings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Scanner;

import org.junit.Test;

public class StartTest {
   /**
    * The loading bar, the language list, the sound question in the chosen
    * language, the two pictures and the main menu; a new start then skips the language list.
    */
   @Test
   public void firstStartThenANewStartWithTheStoredSettings() throws IOException, InterruptedException {
      File home = new File(System.getProperty("user.home"));
      // Removing the emulator's directory under the home folder leaves no stored records, so this
      // start takes the first-start path.
      new ProcessBuilder("rm", "-rf", new File(home, ".microemulator").getPath()).start().waitFor();
      Game.start("--rms", "file");
      Game.awaitMenu(0);
      assertEquals(100, ((int[])Game.get(DCWind.class, "menuState"))[0]);
      Game.choose(1);
      Game.awaitMenu(1);
      assertEquals(1, Platform.language());
      assertEquals("Ton einschalten?", Platform.text(270));
      Game.press(Game.RIGHT_SOFT);
      Game.awaitMode(2);
      assertEquals(0, Platform.soundLevel());
      Game.press(Game.FIRE);
      Game.awaitMode(3);
      Game.press(Game.FIRE);
      Game.awaitMenu(2);
      // DataInputStream reads the record "s" as big-endian ints; only its first two are checked.
      DataInputStream settings = new DataInputStream(new ByteArrayInputStream(Platform.readRecord("s")));
      assertEquals(0, settings.readInt());
      assertEquals(1, settings.readInt());

      // The same class path and user.home let the new process find the records just saved.
      Process newStart = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true", "-Duser.home=" + home, "Game").redirectErrorStream(true).start();
      // The "\\A" delimiter makes the whole output one token, so next() waits until the process
      // closes its output.
      String output = new Scanner(newStart.getInputStream()).useDelimiter("\\A").next();
      assertTrue(output, output.contains("menu 1 language 1 sound 0"));
   }
}
