/*
 * Moves the selection of a four-item ListMenu past both ends with key codes -2 and -1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ListMenuTest {

  @Test
  public void upAndDownStopAtTheEndsAndTheTopRowFollowsTheSelection() {
    // The default height shows two rows.
    ListMenu menu = new ListMenu(Host.start());
    for (int i = 0; i < 4; i++)
      menu.addItem("item " + i);
    for (int i = 0; i < 5; i++)
      menu.handleKey(-2);
    assertEquals(3, menu.getSelectedIndex());
    // Selection 3 with two rows shown puts the top row at 3 - 2 + 1 = 2.
    assertEquals(2, menu.topIndex);
    for (int i = 0; i < 5; i++)
      menu.handleKey(-1);
    assertEquals(0, menu.getSelectedIndex());
    assertEquals(0, menu.topIndex);
  }
}
