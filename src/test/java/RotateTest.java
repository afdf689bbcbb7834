import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RotateTest {

  @Test
  public void starTurnsTheViewAndKeysScrollTheWayTheScreenLooks() {
    GameCanvas canvas = Host.mapView();
    MapView view = canvas.renderer;
    // 42 is '*', which turns the view a quarter.
    Host.press(42);
    assertEquals(1, canvas.orientation);
    // Turned a quarter, screen up is map left and screen down map right, over a view 220 wide.
    Host.press(-1);
    // A single press moves one pixel: 168 - 1 = 167.
    assertEquals(167, view.getViewX());
    for (int i = 0; i < 30; i++)
      Host.repeat(-2);
    assertEquals(512 - 220, view.getViewX());
    Host.press(42);
    Host.press(-1);
    // After the second turn, UP moves the view up: 146 - 1 = 145.
    assertEquals(145, view.getViewY());
    Host.press(42);
    // 55 is '7', which moves one pixel on each axis.
    Host.press(55);
    assertEquals(292 - 1, view.getViewX());
    assertEquals(144, view.getViewY());
    Host.press(42);
    // Four turns come back to orientation 0.
    assertEquals(0, canvas.orientation);
  }
}
