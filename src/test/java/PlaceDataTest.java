/*
 * Checks the place list loaded at start: five entries and the coordinates stored for the last
 * three.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlaceDataTest {

  @Test
  public void aLineWithoutACommaGetsTheFallbackAndTheNextKeepTheirOwn() {
    GameCanvas canvas = Host.start();
    assertEquals(5, canvas.pickList.items.size());
    assertEquals(300, canvas.xCoords.get(2));
    assertEquals(200, canvas.yCoords.get(2));
    // Far beyond the 512-pixel map, yet kept as read.
    assertEquals(2174, canvas.xCoords.get(3));
    assertEquals(118, canvas.yCoords.get(3));
    assertEquals(470, canvas.xCoords.get(4));
    assertEquals(330, canvas.yCoords.get(4));
  }
}
