/*
 * Runs the MIDlet's pause, resume and destroy calls directly through MicroEmulator while the pick
 * list is open, checking its worker stops each time.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {

  @Test
  public void pauseAndDestroyMakeThePickListInactiveAndResumeLoadsNothingTwice() throws Exception {
    GameCanvas canvas = Host.mapView();
    MIDletAccess access = MIDletBridge.getMIDletAccess(Host.midlet);
    Host.press(-6);
    assertTrue(canvas.pickList.running);
    // Kept so the test can wait for this thread to end after the pause.
    Thread worker = canvas.pickList.thread;
    access.pauseApp();
    assertFalse(canvas.pickList.running);
    assertFalse(canvas.pickList.editor.active);
    Host.waitFor(() -> !worker.isAlive());
    access.startApp();
    assertSame(canvas, Host.display().getCurrent());
    // Resuming shows the canvas again without giving it a thread.
    assertNull(canvas.thread);
    // Close the list and open it again, so that destroyApp has an active list to stop.
    Host.press(-7);
    Host.press(-6);
    access.destroyApp(false);
    assertFalse(canvas.pickList.running);
  }
}
