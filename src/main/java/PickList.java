/*
 * Filters a list of strings as the user types: a T9Editor line above a ListMenu showing the items
 * whose lowercase text starts with the lowercase typed text. Every edit calls onTextChanged, which
 * bumps version and wakes a worker thread that rebuilds the matches; a scan stops and restarts
 * when version changes during it. matchIndex maps each menu row to its index in items, and the
 * fire key hands that index to GameCanvas.confirmPick.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class PickList implements Runnable {
	
	T9Editor editor;
	ListMenu menu;
	Vector items;
	/**
	 * Entry i is the items index of menu row i; both are filled together under the lock.
	 */
	IntList matchIndex;

	Canvas canvas;
	boolean running, waiting;
	int version;
	int width, height;
	Thread thread;
	
	public PickList(Canvas c) {
		
		canvas = c;
		items = new Vector();
		matchIndex = new IntList();
		version = 0;
		editor = new T9Editor(c);
		menu = new ListMenu(c);
		editor.setListener(this);
	}

	public final int addItem(String s) {

		int itemNo = items.size();
		items.addElement(s);

		return itemNo;
	}

	public final synchronized void onTextChanged() {
		
		version++;
		waiting = false;
		notifyAll();
	}

	private boolean updateMatches() {
		
		synchronized (this) {
			menu.clear();
			matchIndex.clear();
		}
		String needle = editor.text.toLowerCase();
		String haystack;
		// Snapshot compared against version after each item, so a newer edit ends this scan early.
		int startVersion = version;

		for (int i=0; i<items.size(); i++) {
			if (startVersion != version) break;

			if ((haystack = (String)items.elementAt(i)).toLowerCase().startsWith(needle)) {
				synchronized (this) {
					menu.addItem(haystack);
					matchIndex.add(i);
				}
			}
		}

		// True only when no edit arrived during the scan; run rescans until that holds.
		return (startVersion == version);
	}

	public final void run() {

		while(running) {
			while (!updateMatches()) {}

			synchronized (this) {
				while (waiting) try { wait(); } catch (Exception e) {}
				// waiting starts false, so a new worker scans twice before its first wait; after
				// that only onTextChanged wakes it.
				waiting = true;
			}
		}
	}

	final void setActive(boolean on) { 
		if (on) {
			menu.markDirty();
			// Activating a running list only marks the menu dirty; no second worker is started.
			if (running) return;
			editor.setActive(true);
			running = true;
			thread = new Thread(this);
			thread.start();
		} else {
			running = false;
			editor.setActive(false);
			// Wakes the worker, so it sees running is false and ends.
			onTextChanged();
		}
	}

	final void setSize(int w, int h) { 
		width = w; 
		height = h; 
		editor.setSize(w, editor.getLineHeight());
		// The menu gets the height left below the editor line and the 1-pixel separator.
		menu.setSize(w, h - 1 - editor.getLineHeight());
	}

	final synchronized boolean handleKey(int keyCode) {

		if(editor.handleKey(keyCode))
			return true;

		if(menu.handleKey(keyCode))
			return true;

		// The only remaining key action is the fire button
		try {
			if(canvas.getGameAction(keyCode) == Canvas.FIRE) {
				// -1 means the menu is empty, so fire does nothing.
				if(menu.getSelectedIndex() != -1)
					((GameCanvas)canvas).confirmPick(getSelectedMatch());
			}
		} catch (Exception e) {}

		return false;
	}

	private int getSelectedMatch() {
		
		int index;

		// Convert local menu selection index to global item selection index
		return (index = menu.getSelectedIndex()) == -1 ? -1 : matchIndex.get(index);
	}

	final synchronized void draw(Graphics g, int x, int y) {
		
		// Each part is redrawn only while marked dirty.
		if (editor.dirty)
			editor.paint(g, x, y);

		g.setColor(0x00000000);
		y += editor.getLineHeight();
		g.drawLine(x, y, x+width, y);
		y++;

		if(menu.dirty) {
			g.setClip(0, 0, width, height);
			menu.paint(g, x, y);
		}
	}
}
