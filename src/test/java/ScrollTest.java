/*
 * Drives scrolling through key presses and repeats, checking step growth, its cap and the map
 * edges.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScrollTest {

  @Test
  public void keysMoveTheViewAHeldKeySpeedsUpAndTheViewStaysInsideTheMap() {
    GameCanvas canvas = Host.mapView();
    MapView view = canvas.renderer;
    Host.press(-4);
    Host.repeat(-4);
    Host.repeat(-4);
    // A press moves 1 px and each repeat one more.
    assertEquals(168 + 1 + 2 + 3, view.getViewX());
    // Key 57 moves right and down together, starting over at 1.
    Host.press(57);
    assertEquals(175, view.getViewX());
    assertEquals(147, view.getViewY());
    for (int i = 0; i < 30; i++)
      Host.repeat(-3);
    assertEquals(16, canvas.stepSize);
    assertEquals(0, view.getViewX());
    Host.press(-1);
    assertEquals(146, view.getViewY());
    for (int i = 0; i < 30; i++)
      Host.repeat(-2);
    // Map height 512 less screen height 220.
    assertEquals(512 - 220, view.getViewY());
    // Tiles of the new rows and columns load as the view crosses their borders.
    Host.assertShowsMap(view, 176, 220);
  }
}
