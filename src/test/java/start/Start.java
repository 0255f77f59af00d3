/*
 * Launches the game with output on standard out, lets 60 frames pass and prints the first screen,
 * then hands each line of the script file to Host.command, which prints the screen after each.
 */
package start;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the game under Robolectric and runs the script named by -Dscript, printing
 * the screen after each command. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void run() throws Exception {
    final Host host = Host.launch(System.out);
    host.frames(60);
    host.print("start");
    final String script = System.getProperty("script");
    // Without -Dscript only the first screen is printed.
    if (script == null) return;
    for (String line : Files.readAllLines(Paths.get(script))) host.command(line);
  }
}
