/*
 * Shows a scrollable single-column list of strings inside a fixed-size panel on a canvas, with one
 * item outlined as the selection. Items are appended by addItem, dropped by clear, and the
 * selection is moved by the up and down game actions in handleKey. topIndex is the first visible
 * item and selectedIndex the outlined one, -1 while the list is empty. Each change sets dirty and
 * asks the canvas to repaint; paint draws the panel and clears dirty.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ListMenu {

	Canvas canvas;
	int width, height;
	Font font = Font.getDefaultFont();
	Vector items;
	int topIndex;
	int selectedIndex;
	boolean dirty;

	public final int getSelectedIndex() { return selectedIndex; }
	final void markDirty() { dirty = true; }
	
	public ListMenu(Canvas c) {
		
		canvas = c;
		items = new Vector();
		// -1 means nothing is selected; addItem moves it to 0 when the first item arrives.
		selectedIndex = -1;
		topIndex = 0;
		width = getPanelWidth();
		// The default height fits two text lines plus border; setSize can replace both values.
		height = getPanelHeight();
		dirty = true;
	}

	final void clear() {

		selectedIndex = -1;
		topIndex = 0;
		items.removeAllElements();
		dirty = true;
		canvas.repaint();
	}

	final synchronized void paint(Graphics g, int x, int y) {

		g.setColor(0x00ffffff);
		g.fillRect(x, y, width, height);
		g.setClip(x+1, y+1, width-2, height-2);
		x++;
		y++;

		int selectedWidth = width-3;

		// Draw scrollbar if there are more items than fit
		if(items.size() * font.getHeight() > height-2) {	
			selectedWidth -= 4;

			// Draw track
			g.setColor(0);
			g.fillRect(width-4, y, 3, height-2);

			// Draw thumb
			g.setColor(0x00ffffff);
			// Thumb length is the track length scaled by the visible share of the list; e.g.
			// height 33, font 10, 6 items: 28*31/10/6 = 14 pixels.
			int thumbH = (height-5) * (height-2) / font.getHeight() / items.size();
			// Offset scales topIndex against the number of scroll steps; in the same example 3
			// rows fit, so topIndex 3 gives 3*(28-14)/(6-3) = 14.
			int ofs = topIndex * (height-5 - thumbH) /
					(items.size() - (height-2)/font.getHeight());
			g.drawLine(width-3, y+1+ofs, width-3, y+1+thumbH+ofs);
		}

		// Draw visible items
		g.setColor(0x00000000);
		// Drawing stops at the last item or once y passes the panel bottom; the clip trims a
		// partly shown last row.
		for(int i=topIndex; i<items.size() &&
				y<=height+font.getHeight()-2; y+=font.getHeight(), i++) {
			if(i == selectedIndex) {
				// Draw a selection box
				g.drawRect(x, y, selectedWidth, font.getHeight());
			}

			g.drawString((String)items.elementAt(i), x+2, y, Graphics.LEFT|Graphics.TOP);
		}
		dirty = false;
	}

	final synchronized boolean handleKey(int keyCode) {

		boolean used = false;

		// Convert key presses to menu actions
		try {
			// getGameAction can throw for a code with no game action; the exception is swallowed
			// and the key reported unused.
			switch(canvas.getGameAction(keyCode)) {
				case Canvas.UP:
					// Move up
					selectedIndex--;
					if(selectedIndex < 0) selectedIndex = 0;

					// Scrolls up so the selected row stays the top visible one.
					if(topIndex > selectedIndex) topIndex = selectedIndex;
					// With no items nothing is selected.
					if(items.size() == 0) selectedIndex = -1;

					used = true;
					dirty = true;
					canvas.repaint();
					break;
					
				case Canvas.DOWN:	
					// Move down
					selectedIndex++;
					// On an empty list this sets selectedIndex to -1.
					if(selectedIndex >= items.size()) selectedIndex = items.size() - 1;

					// Scrolls until the selected row fits; with font 10 and height 33, rows with
					// (selected-top)*10 up to 21 fit, i.e. three rows.
					while((selectedIndex-topIndex)*font.getHeight() > 
							height - font.getHeight() - 2)
						topIndex++;

					used = true;
					dirty = true;
					canvas.repaint();
					break;
			}
		} catch (Exception e) {} // ignore exceptions

		return used;
	}

	public final int addItem(String s) {

		int itemNo =  items.size();

		if(selectedIndex == -1) selectedIndex = 0;

		items.addElement(s);
		dirty = true;
		canvas.repaint();
			
		return itemNo;
	}

	private int getPanelHeight() {
		return font.getHeight() * 2 + 3;
	}

	private int getPanelWidth() {
		return canvas.getWidth();
	}

	final void setSize(int w, int h) { width = w; height = h; }
}
