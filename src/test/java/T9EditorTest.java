import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class T9EditorTest {

  static String pressAll(T9Editor editor, int[] keys) {
    StringBuffer pending = new StringBuffer();
    for (int i = 0; i < keys.length; i++) {
      editor.handleKey(keys[i]);
      // After each key, the character pending on the editor is recorded.
      pending.append((char) editor.pendingChar);
    }
    return pending.toString();
  }

  @Test
  public void aDigitCyclesItsLettersAndAnotherKeyOrASecondOfRestCommits() {
    T9Editor editor = new T9Editor(Host.start());
    // '*' switches case: the next fresh 3 gives D.
    assertEquals("abc2a", pressAll(editor, new int[] {50, 50, 50, 50, 50}));
    assertEquals("ddD", pressAll(editor, new int[] {51, 42, 51}));
    assertEquals("ad", editor.text);
    // Being active lets a second of rest commit the pending letter.
    editor.setActive(true);
    // Waits until the rest has committed D.
    Host.waitFor(() -> editor.pendingChar == -1);
    editor.setActive(false);
    assertEquals("adD", editor.text);
  }

  @Test
  public void backspaceDropsThePendingLetterFirstAndArrowsStayWithinTheText() {
    T9Editor editor = new T9Editor(Host.start());
    // 2, 3, 4 leave "ad" and g pending; backspace drops g, then d. LEFT stops at 0, where 3 puts
    // d; RIGHT stops at the end.
    pressAll(editor, new int[] {50, 51, 52, -8, -8, -3, -3, 51, -4, -4});
    assertEquals("da", editor.text);
    assertEquals(2, editor.cursor);
  }
}
