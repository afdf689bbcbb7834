import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the MIDlet once per test JVM as the host does, and presses keys through the host. */
final class Host {

  /**
   * Static, so the MIDlet is started once and every test in the JVM shares it.
   */
  static main midlet;
  static GameCanvas canvas;

  /** Starts `main` in MicroEmulator's headless host and waits until the splash waits for a key. */
  static GameCanvas start() {
    if (midlet == null) {
      Headless.main(new String[] {"--usesystemclassloader", "main"});
      waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof main);
      midlet = (main) MIDletBridge.getCurrentMIDlet();
      canvas = midlet.canvas;
      // State 0 is the splash.
      waitFor(() -> canvas.state == 0);
    }
    return canvas;
  }

  /** Starts the MIDlet and opens the map view, waiting until its visible tiles are loaded. */
  static GameCanvas mapView() {
    start();
    press(-5);
    // The screen is 176 x 220.
    assertShowsMap(canvas.renderer, 176, 220);
    return canvas;
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  static void press(int keyCode) {
    display().keyPressed(keyCode);
    settle();
  }

  static void repeat(int keyCode) {
    display().keyRepeated(keyCode);
    settle();
  }

  /** Waits until the host's event queue has handled what was put in it before. */
  private static void settle() {
    CountDownLatch done = new CountDownLatch(1);
    // callSerially runs after the events queued before it, so the latch opens only once they are
    // handled.
    display().getDisplay().callSerially(done::countDown);
    try {
      assertTrue("event queue stuck", done.await(10, TimeUnit.SECONDS));
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Waits until the view draws the placeholder chessboard of 64 px tiles where it stands. */
  static void assertShowsMap(MapView view, int width, int height) {
    waitFor(() -> showsMap(view, width, height));
  }

  private static boolean showsMap(MapView view, int width, int height) {
    int viewX = view.getViewX();
    int viewY = view.getViewY();
    Image image = Image.createImage(width, height);
    view.draw(image.getGraphics(), 0, 0);
    // Every 8th pixel on each axis is sampled.
    for (int y = 0; y < height; y += 8)
      for (int x = 0; x < width; x += 8) {
        // The parity of the 64 px tile decides the colour. Map point (64, 0) is tile (1, 0), which
        // is odd and gives 0xaabea0.
        int light = ((viewX + x) / 64 + (viewY + y) / 64) % 2 == 0 ? 0xc8dcbe : 0xaabea0;
        if (pixel(image, x, y) != light)
          return false;
      }
    return true;
  }

  static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // The alpha byte is dropped.
    return rgb[0] & 0xffffff;
  }

  /** Polls the condition for up to ten seconds. */
  static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      try { Thread.sleep(20); } catch (InterruptedException e) { }
    }
    // Checked once more after the deadline, so the last state decides.
    assertTrue("timed out", condition.getAsBoolean());
  }
}
