/*
 * Paints the map view off-screen and samples corner pixels to see where the overview sits and
 * whether key 35 hides it.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class OverviewTest {

  /**
   * Overview fill colour, unlike either tile shade.
   */
  static final int OVERVIEW = 0xb9cdaf;

  static Image screen(GameCanvas canvas) {
    Image image = Image.createImage(176, 220);
    canvas.paint(image.getGraphics());
    return image;
  }

  @Test
  public void poundTogglesTheOverviewWhichMovesOppositeTheScroll() {
    GameCanvas canvas = Host.mapView();
    assertEquals(OVERVIEW, Host.pixel(screen(canvas), 175, 219));
    Host.press(35);
    assertEquals(0, canvas.showOverlay);
    // Hidden, the corner shows the map: its light tile at row 5, column 5.
    assertEquals(0xc8dcbe, Host.pixel(screen(canvas), 175, 219));
    Host.press(35);
    // RIGHT moves the view to x 169, so map x 344 still falls in tile column 5.
    Host.press(-4);
    Image image = screen(canvas);
    assertEquals(OVERVIEW, Host.pixel(image, 0, 219));
    assertEquals(0xc8dcbe, Host.pixel(image, 175, 219));
  }
}
