import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

  @Test
  public void keyMinus11EndsTheMidlet() {
    GameCanvas canvas = Host.mapView();
    // Opening and closing the list leaves it running, for quit's destroyApp to stop.
    Host.press(-6);
    Host.press(-7);
    // Pressed without settle, which would wait on the event queue of a MIDlet that is ending.
    Host.display().keyPressed(-11);
    Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Host.midlet);
    assertFalse(canvas.pickList.running);
  }
}
