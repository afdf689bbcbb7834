import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FindPlaceTest {

  @Test
  public void typedTextNarrowsTheListAndFireCentresOnTheChosenPlace() {
    // Returns once the tiles around the map centre are shown.
    GameCanvas canvas = Host.mapView();
    PickList list = canvas.pickList;
    // The left soft key opens the pick list, state 2.
    Host.press(-6);
    assertEquals(2, canvas.state);
    // '*' then 2 twice gives B, 6 three times o; RIGHT commits it.
    int[] keys = {42, 50, 50, 42, 54, 54, 54, -4};
    for (int i = 0; i < keys.length; i++)
      Host.press(keys[i]);
    assertEquals("Bo", list.editor.text);
    // Hamborn holds "bo" but does not start with it.
    Host.waitFor(() -> list.menu.items.size() == 1 && "Bonn".equals(list.menu.items.elementAt(0)));
    // FIRE picks Bonn and centres the view on (300, 200) in the 176 x 220 screen.
    Host.press(-5);
    assertEquals(1, canvas.state);
    assertEquals(300 - 88, canvas.renderer.getViewX());
    assertEquals(200 - 110, canvas.renderer.getViewY());

    // A soft key opens the list again, another closes it without choosing.
    Host.press(-7);
    Host.press(-7);
    assertEquals(1, canvas.state);
    Host.press(-6);
    // "Bow" matches no place, so UP selects nothing and FIRE does nothing.
    Host.press(57);
    Host.press(-4);
    Host.waitFor(() -> list.menu.items.size() == 0);
    // UP.
    Host.press(-1);
    Host.press(-5);
    assertEquals(2, canvas.state);
    // State and view are unchanged.
    assertEquals(300 - 88, canvas.renderer.getViewX());
  }
}
