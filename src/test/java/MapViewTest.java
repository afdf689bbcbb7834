import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapViewTest {

  /** Scrolls as held keys do, the loader keeping up with each step. */
  static void scroll(MapView view, int step, int times, int width, int height) {
    for (int i = 0; i < times; i++) {
      // Each call moves both axes by the step.
      view.scroll(step, step);
      Host.assertShowsMap(view, width, height);
    }
  }

  @Test
  public void crossingTileBordersShiftsTheBufferAndLoadsTheNewTiles() {
    // "/c" is the header resource for the map.
    MapView view = new MapView(Host.start(), 176, 220, "/c");
    Host.assertShowsMap(view, 176, 220);
    // Two borders crossed while the loader is held off, as when it falls behind.
    synchronized (view) {
      view.scroll(32, 0);
      view.scroll(64, 0);
    }
    Host.assertShowsMap(view, 176, 220);
    scroll(view, 16, 12, 176, 220);
    // Twenty-five steps back are more than enough, so both axes end clamped at 0.
    scroll(view, -16, 25, 176, 220);
    assertEquals(0, view.getViewX());
    assertEquals(0, view.getViewY());
  }

  @Test
  public void turningSwapsTheViewsWidthAndHeight() {
    MapView view = new MapView(Host.start(), 176, 220, "/c");
    view.onRotate();
    Host.assertShowsMap(view, 220, 176);
    view.onRotate();
    Host.assertShowsMap(view, 176, 220);
    view.onRotate();
    scroll(view, 16, 15, 220, 176);
    // Fifteen steps from the centre reach the clamp of the turned 220 x 176 view.
    assertEquals(512 - 220, view.getViewX());
    assertEquals(512 - 176, view.getViewY());
    // 200 x 220 gives a square grid of 6 x 6 tiles, and the view still turns.
    view = new MapView(Host.start(), 200, 220, "/c");
    view.onRotate();
    // Five 64 px steps reach the right edge of the map.
    scroll(view, 64, 5, 220, 200);
    assertEquals(512 - 220, view.getViewX());
  }
}
