import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

  @Test
  public void splashWaitsForAKeyThenTheMapOpensCentredAndItsTilesLoad() {
    GameCanvas canvas = Host.start();
    assertEquals(0, canvas.state);
    Host.press(-5);
    // FIRE leaves the splash for the map, state 1.
    assertEquals(1, canvas.state);
    // The 512 x 512 map's middle sits at the centre of the 176 x 220 screen.
    assertEquals(256 - 88, canvas.renderer.getViewX());
    assertEquals(256 - 110, canvas.renderer.getViewY());
    Host.assertShowsMap(canvas.renderer, 176, 220);
  }
}
