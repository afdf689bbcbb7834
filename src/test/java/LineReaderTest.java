/*
 * Feeds LineReader mixed line ends, then reads past the end.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class LineReaderTest {

  @Test
  public void lfCrAndCrlfEachEndOneLineAndTheEndGivesAnEmptyString() throws Exception {
    LineReader reader = new LineReader(new ByteArrayInputStream("a\rb\n\nc\r\nd".getBytes()));
    // Back-to-back LFs give the empty line; the last two reads fall past the end.
    String[] lines = {"a", "b", "", "c", "d", "", ""};
    for (int i = 0; i < lines.length; i++)
      assertEquals(lines[i], reader.readLine());
  }
}
