/*
 * Multi-tap text entry: a digit key cycles through its letters while pressed again within one
 * second, and the shown letter stays pending until another key or a one-second timeout commits it
 * at the cursor. While active, a background thread commits a timed-out letter and repaints every
 * 333 ms, which also blinks the caret. Every change to the text calls onTextChanged on the
 * PickList listener. Key handling, commits and painting are synchronized on the editor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class T9Editor implements Runnable {

	int width;
	int height;

	String text;
	Font font = Font.getDefaultFont();
	int cursor;

	boolean active, caretVisible;
	Thread thread;
	Canvas canvas;

	/**
	 * One entry per digit key, indexed by keyCode - KEY_NUM0, which relies on the MIDP key codes
	 * for 0 to 9 being consecutive.
	 */
	private static final String[] keyLetters = {"0+", "1.,!?", "abc2", "def3", "ghi4",
					"jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

	long lastKeyTime;
	int lastKey;
	int cycleIndex;
	/**
	 * -1 means no pending letter; otherwise the char code shown inverted at the cursor.
	 */
	int pendingChar;
	boolean uppercase;
	boolean dirty;
	PickList listener;

	public final void setListener(PickList newListener) { this.listener = newListener; }

	public T9Editor(Canvas c) {
		canvas = c;
		text = "";
		cycleIndex = 0;
		cursor = 0;
		pendingChar = -1;
		width = getWidth();
		height = getLineHeight();
	}

	public final void run() {

		while(active) {

			synchronized (this) {
				if (pendingChar != -1 && 
						(System.currentTimeMillis() - lastKeyTime) > 1000)
					commitPendingChar();
			}

			// Repainting each tick blinks the caret, since paint toggles caretVisible.
			dirty = true;
			canvas.repaint();

			try { Thread.sleep(333); } catch (Exception e) {}
		}

		// A final check after deactivation commits a letter older than a second; a younger one
		// stays pending.
		synchronized (this) {
			if (pendingChar != -1 && 
					(System.currentTimeMillis() - lastKeyTime) > 1000)
				commitPendingChar();
		}

		thread = null;
	}
	
	final int getLineHeight() { return font.getHeight() + 2; }
	private int getWidth() { return canvas.getWidth(); }
	final void setSize(int w, int h) { width = w; height = h; }

	private synchronized void commitPendingChar() {

		// Inserts at the cursor and moves the cursor past the new letter.
		text = text.substring(0, cursor) + ((char)pendingChar) +
				text.substring(cursor);
		cursor++;

		pendingChar = -1;

		if(listener != null) listener.onTextChanged();
	}

	private synchronized void insertChar(char c) {

		text = text.substring(0, cursor) + c + text.substring(cursor);
		cursor++;

		if(listener != null) listener.onTextChanged();
	}

	final synchronized boolean handleKey(int keyCode) {
		boolean used = true;

		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			// The same key within a second advances the cycle; pressing 2 gives a, b, c, then 2,
			// then wraps to a.
			if (lastKey == keyCode && (System.currentTimeMillis() - lastKeyTime) <= 1000) {
				// Cycle currently pending character
				cycleIndex++;

				if (cycleIndex >= keyLetters[keyCode-Canvas.KEY_NUM0].length()) 
					cycleIndex = 0;

				if (uppercase)
					pendingChar = Character.toUpperCase(
							keyLetters[keyCode-Canvas.KEY_NUM0].charAt(cycleIndex));
				else
					pendingChar = keyLetters[keyCode-Canvas.KEY_NUM0].charAt(cycleIndex);
			} else {
				// Commit previous key to text and start new pending character
				if (pendingChar != -1) commitPendingChar();				
				// A different key or a late press commits the old letter and starts at the first
				// entry of the new key.
				cycleIndex = 0;

				if (uppercase)
					pendingChar = Character.toUpperCase(
							keyLetters[keyCode-Canvas.KEY_NUM0].charAt(cycleIndex));
				else
					pendingChar = keyLetters[keyCode-Canvas.KEY_NUM0].charAt(cycleIndex);
			}
		} else if (keyCode == Canvas.KEY_POUND) {
			if (pendingChar != -1) commitPendingChar();
			insertChar(' ');
		} else if (keyCode == Canvas.KEY_STAR) {
			// Toggles case only for letters chosen later; the pending letter keeps its case.
			uppercase = !uppercase;
		} else if (keyCode == -8) { // Backspace
			// Code -8 is handled as backspace: it first cancels a pending letter, and only deletes
			// text when none is pending.
			if (pendingChar != -1) {
				pendingChar = -1;
			} else if (cursor > 0) {
				text = text.substring(0, cursor-1) + text.substring(cursor);
				cursor--;

				if (listener != null) listener.onTextChanged();
			}
		} else {
			// Committing first keeps a cursor move from splitting the pending letter from its
			// place.
			if (pendingChar != -1) commitPendingChar();

			try {
				switch (canvas.getGameAction(keyCode)) {
					case Canvas.LEFT:
						if(--cursor < 0) cursor = 0;
						break;
					case Canvas.RIGHT:
						if(++cursor > text.length()) cursor = text.length();
						break;
					default:
						used = false;
				}
			} catch (Exception e) {
				used = false;
			}
		}

		// Recorded for every key, so any other key between two presses of one digit restarts its
		// cycle.
		lastKey = keyCode;
		lastKeyTime = System.currentTimeMillis();

		return used;
	}

	final void setActive(boolean on) { 
		if (on) {
			active = true;
			thread = new Thread(this);
			thread.start();
		} else {
			active = false;
		}
	}

	final synchronized void paint(Graphics g, int x, int y) {

		// i reserves 3 pixels for border and caret plus the pending letter's width.
		int xOfs = 0, i = 3;

		// Determine offset of visible string
		if (pendingChar != -1)
			i += font.charWidth((char)pendingChar);
		String str = text.substring(0, cursor);
		// Drops leading characters until the text before the cursor plus the reserve fits the
		// width, keeping the cursor on screen.
		while(font.stringWidth(str) + i > width) {
			str = text.substring(xOfs, cursor);
			xOfs++;
		}

		// Clear the area
		g.setColor(0x00ffffff);
		g.fillRect(x, y, width, height);
		x++;
		y++;

		// Clip to the inset area
		g.setClip(x, y, width-2, height-2);

		// Draw unchanged text before cursor
		g.setColor(active ? 0x00000000 : 0x00808080);
		g.setFont(font);
		g.drawString(str, x, y, Graphics.LEFT|Graphics.TOP);

		x += font.stringWidth(str);

		// Draw cursor
		if(active) {
			if (pendingChar == -1) {	
				if (caretVisible) 
					g.drawLine(x, y+(uppercase?0:3), x, y+font.getHeight()-1);

				caretVisible = !caretVisible;
				x++;
			} else {
				// The pending letter is drawn white on a filled black box.
				g.fillRect(x, y, font.charWidth((char)pendingChar), font.getHeight());

				g.setColor(0x00ffffff);
				g.drawChar((char)pendingChar, x, y, Graphics.LEFT|Graphics.TOP);
				x += font.charWidth((char)pendingChar);
			}
		}

		// Draw text after cursor
		g.setColor(0x00000000);
		g.drawString(text.substring(cursor), x, y, Graphics.LEFT|Graphics.TOP);

		dirty = false;
	}
}
