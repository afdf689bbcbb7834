import java.io.IOException;
import java.io.InputStream;

public final class LineReader {

	boolean afterCR;
	InputStream in;

	public LineReader(InputStream stream) {

		afterCR = false;
		in = stream;
	}

	public final void close() throws IOException { in.close(); }

	// Reads the next line of text returning a blank string 
	// at end of file.
	public final String readLine() throws IOException {

		StringBuffer buf = new StringBuffer();
		int c = in.read();

		// A \n right after a \r that ended the previous line is skipped, so CRLF counts as one
		// break. End of file also returns an empty string.
		if(afterCR && c != -1 && c == '\n') {
			c = in.read();
			afterCR = false;
		}

		while(c != -1 && c != '\n' && c != '\r') {
			buf.append((char)c);
			c = in.read();
		}

		afterCR = (c == '\r');

		return buf.toString();
	}
}
