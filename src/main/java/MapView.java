/*
 * Scrolls a view window over a large map whose picture is stored as one PNG resource per tile,
 * keeping a cols-by-rows buffer of tile images that covers the view plus a spare tile on each
 * side. The constructor reads tile and map sizes from a header resource, sizes the buffer, centres
 * the view and starts a low-priority loader thread. centerOn, scroll and onRotate shift or clear
 * buffer slots, mark them dirty and wake the loader by clearing idle and calling notifyAll. run
 * loads every dirty slot and repaints the canvas when draw met an empty slot; draw itself is not
 * synchronized and draws whatever images are present.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MapView implements Runnable {
	
	/**
	 * Buffer grid size; slot (x, y) lives at index y*cols + x in tiles and dirty.
	 */
	private int cols, rows;
	private int viewWidth, viewHeight;
	private int mapWidth, mapHeight;
	/**
	 * Highest tile column and row; e.g. map width 1000 and tile width 64 give 999/64 = 15, so
	 * columns 0 to 15.
	 */
	private int maxTileX, maxTileY;
	private int tileWidth, tileHeight;
	
	private int scrollX, scrollY;
	/**
	 * Map tile column and row held in buffer slot (0, 0).
	 */
	private int firstTileX, firstTileY;
	
	private Image[] tiles;
	private boolean dirty[];
	private Thread loaderThread;
	/**
	 * idle true lets the loader sleep; every buffer change clears it before notifying.
	 */
	private boolean loaderRunning, idle;
	
	private Canvas canvas;
	private boolean needsRedraw;
	/**
	 * Set once the loader has finished a pass since the last centerOn; isLoaded reports it.
	 */
	private boolean scanned;

	/**
	 * The header holds four decimal lines in order: tile width, tile height, map width, map
	 * height. A parse or read failure is printed and the remaining fields keep their values.
	 */
	private synchronized void loadHeader(String name) {
		
		LineReader in = null;

		try {
			in = new LineReader(this.getClass().getResourceAsStream(name));
			tileWidth = Integer.parseInt(in.readLine());
			tileHeight = Integer.parseInt(in.readLine());
			mapWidth = Integer.parseInt(in.readLine());
			mapHeight = Integer.parseInt(in.readLine());
			maxTileX = (mapWidth-1) / tileWidth;
			maxTileY = (mapHeight-1) / tileHeight;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	final synchronized void centerOn(int x, int y) {
		
		// Invalidate tiles
		for(int i = 0; i < cols*rows; i++) {
			tiles[i] = null;
			dirty[i] = true;
		}
		
		// Position scroll window
		scrollX = x - (viewWidth >> 1);
		scrollY = y - (viewHeight >> 1);
		if(scrollX < 0) scrollX = 0;
		if(scrollY < 0) scrollY = 0;
		if(scrollX > mapWidth - viewWidth)
			scrollX = mapWidth - viewWidth;
		if(scrollY > mapHeight - viewHeight)
			scrollY = mapHeight - viewHeight;
		
		// Position tiles buffer
		firstTileX = (scrollX / tileWidth) - 1;
		firstTileY = (scrollY / tileHeight) - 1;
		
		// Keep tiles buffer within the map
		if(firstTileX < 0) firstTileX = 0;
		if(firstTileY < 0) firstTileY = 0;
		if(firstTileX > maxTileX - cols + 1)
			firstTileX = maxTileX - cols + 1;
		if(firstTileY > maxTileY - rows + 1)
			firstTileY = maxTileY - rows + 1;
			
		scanned = false;
		needsRedraw = true;
		idle = false;
		notifyAll();
	}
	
	public final synchronized void onRotate() {
		
		// Swaps the view dimensions, and the grid shape where it is not square, for a rotated
		// screen. cols*rows does not change, so the arrays are reused and rows are re-strided in
		// place.
		int tmp = viewWidth;
		viewWidth = viewHeight;
		viewHeight = tmp;
		if(cols != rows) {
			int oldCols = cols;
			int oldRows = rows;
			cols = oldRows;
			rows = oldCols;
			
			// When the grid grows wider, slots are copied from the end backwards so no old row is
			// overwritten before it is read; row 0 already sits at the right indices. Otherwise
			// rows move to lower indices, so a forward copy is used and the new rows are marked
			// dirty.
			if (oldCols < cols) {
				for(int y = rows-1; y >= 0; y--) {
					for(int x = cols-1; x >= 0; x--) {
						if(x >= oldCols) {
							dirty[y*cols + x] = true;
							tiles[y*cols + x] = null;
						} else if (y == 0) {
								continue;
						} else {
							tiles[y*cols + x] = null;
							dirty[y*cols + x] = dirty[y*oldCols + x];
							tiles[y*cols + x] = tiles[y*oldCols + x];
						}
					}
				}
			} else {
				for(int y = 1; y < rows; y++) {
					if(y >= oldRows) {
						for(int x = 0; x < cols; x++) {
							dirty[y*cols + x] = true;
							tiles[y*cols + x] = null;
						}
					} else {
						for(int x = 0; x < cols; x++) {
							tiles[y*cols + x] = null;
							dirty[y*cols + x] = dirty[y*oldCols + x];
							tiles[y*cols+x] = tiles[y*oldCols + x];
						}
					}
				}
			}
			
			idle = false;
			notifyAll();
		}
	}
	
	public MapView(Canvas c, int width, int height, String tilesFile) {
		canvas = c;
		needsRedraw = true;
		viewWidth = width;
		viewHeight = height;
		loadHeader(tilesFile);
		// Two extra tiles per axis give one margin tile on each side; a 176-pixel view with
		// 64-pixel tiles needs 2 + 3 = 5 columns.
		cols = 2 + (viewWidth + tileWidth - 1) / tileWidth;
		rows = 2 + (viewHeight + tileHeight - 1) / tileHeight;
		tiles = new Image[cols*rows];
		dirty = new boolean[cols*rows];
		// centerOn marks every slot dirty before the loader starts.
		centerOn(mapWidth>>1, mapHeight>>1);
		idle = false;
		loaderRunning = true;
		loaderThread = new Thread(this);
		loaderThread.setPriority(Thread.MIN_PRIORITY);
		loaderThread.start();
	}
	
	public final void draw(Graphics g, int x, int y) {

		int xLim = x + viewWidth;
		int yLim = y + viewHeight;
		int fty = 0;
		// ofy is the distance from the buffer top to the view top; whole rows are skipped, e.g.
		// scrollY 200, tile 64, firstTileY 2 gives ofy 72, so row 1 with an 8-pixel offset.
		int ofy = scrollY - (firstTileY * tileHeight);
		
		while (ofy > tileHeight) {
			ofy -= tileHeight;
			fty++;
		}
		
		y -= ofy;
		
		int ftx = 0;
		int ofx = scrollX - (firstTileX * tileWidth);
		
		while (ofx > tileWidth) {
			ofx -= tileWidth;
			ftx++;
		}
		
		x -= ofx;
		
		// Reset here and set again for any empty slot met, so run repaints after loading.
		needsRedraw = false;
		g.setColor(0);
		
		while (y < yLim && fty < rows) {
			for (int xx = x, ftxx = ftx; xx < xLim && ftxx < cols; xx += tileWidth, ftxx++) {
				if (tiles[fty*cols + ftxx] != null)
					g.drawImage(tiles[fty*cols + ftxx], xx, y, 0);
				else
					needsRedraw = true;
			}
			y += tileHeight;
			fty++;
		}
	}

	public final synchronized void scroll(int dx, int dy) {
		scrollX += dx;
		scrollY += dy;
		// This local shadows the dirty array, which is reached as this.dirty below.
		boolean dirty = false;

		if (scrollX < 0) scrollX = 0;
		else if (scrollX > mapWidth - viewWidth) scrollX = mapWidth - viewWidth;
		if (scrollY < 0) scrollY = 0; 
		else if (scrollY > mapHeight - viewHeight) scrollY = mapHeight - viewHeight;

		// Scroll window has moved one whole tile in the x-direction
		if (dx > 0) {
			// The buffer moves right once the view starts past the start of its third column; e.g.
			// firstTileX 0, tile 64: scrollX 129 shifts slots left, drops column 0 and marks the
			// new last column dirty. The second test keeps the buffer inside the map.
			if (scrollX > (firstTileX + 2)*tileWidth && firstTileX <= maxTileX - cols) {
				// Scroll to the right
				firstTileX++;

				for(int y = 0; y < rows; y++) {
					tiles[y*cols] = null;

					for(int x = 1; x < cols; x++) {
						tiles[y*cols + x - 1] = tiles[y*cols + x];
						this.dirty[y*cols + x - 1] = this.dirty[y*cols + x];
					}

					tiles[y*cols + cols - 1] = null;
					this.dirty[y*cols + cols - 1] = true;
				}
				dirty = true;
			}
		} else if (dx < 0 && scrollX < (firstTileX + 1)*tileWidth &&
				firstTileX > 0) {
			// Scroll to the left
			firstTileX--;

			// Mirror of the right shift: slots move one column right and the new first column is
			// marked dirty.
			for(int y = 0; y < rows; y++) {
				tiles[y*cols + cols - 1] = null;

				for(int x = cols-1; x > 0; x--) {
					tiles[y*cols + x] = tiles[y*cols + x - 1];
					this.dirty[y*cols + x] = this.dirty[y*cols + x - 1];
				}

				tiles[y*cols] = null;
				this.dirty[y*cols] = true;
			}
			dirty = true;
		}

		if (dy > 0) {
			// Same rule as the horizontal case, applied to rows: slots move up and the new last
			// row is marked dirty.
			if (scrollY > (firstTileY + 2)*tileHeight && firstTileY <= maxTileY - rows) {
				// Scroll down
				firstTileY++;

				for(int x = 0; x < cols; x++) {
					tiles[x] = null;

					for(int y = 1; y < rows; y++) {
						tiles[(y-1)*cols + x] = tiles[y*cols + x];
						this.dirty[(y-1)*cols + x] = this.dirty[y*cols + x];
					}

					tiles[(rows-1)*cols + x] = null;
					this.dirty[(rows-1)*cols + x] = true;
				}
				dirty = true;
			}
		} else if (dy < 0 && scrollY < (firstTileY + 1)*tileHeight
									&& firstTileY > 0) {
			// Scroll up
			firstTileY--;

			for(int x = 0; x < cols; x++) {
				tiles[((rows-1)*cols) + x] = null;

				for(int y = rows-1; y > 0; y--) {
					tiles[y*cols + x] = tiles[(y-1)*cols + x];
					this.dirty[y*cols + x] = this.dirty[(y-1)*cols + x];
				}

				tiles[x] = null;
				this.dirty[x] = true;
			}
			dirty = true;
		}

		// The loader is woken only when the buffer actually moved.
		if (dirty) {
			idle = false;
			notifyAll();
		}
	}

	final int getMapWidth() { return mapWidth; }
	final int getMapHeight() { return mapHeight; }
	final int getViewX() { return scrollX; }
	final int getViewY() { return scrollY; }
	final synchronized boolean isLoaded() { return scanned; }

	/**
	 * Holds the lock for a whole pass, so scroll and centerOn wait until it ends; returns whether
	 * any slot was loaded.
	 */
	private synchronized boolean loadDirtyTiles() {
		boolean loading = false;

		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++) {
				if (dirty[y*cols + x]) {
					loadTile(x, y);
					loading = true;
					dirty[y*cols + x] = false;
				}
			}

		scanned = true;
		return loading;
	}
	
	private synchronized void loadTile(int atX, int atY) {
		try {
			// Names follow "/img_<tile row>_<tile column>.png". On an IOException the slot stays
			// null with dirty already cleared, so it is tried again only once marked dirty again.
			tiles[atY*cols + atX] = Image.createImage("/img_" + 
					(firstTileY + atY) + "_" + (firstTileX + atX) + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	public final void run() {

		boolean loading;

		while(loaderRunning) {
			loading = loadDirtyTiles();

			// Passes repeat until one finds nothing dirty, since scroll may mark slots between
			// passes.
			while(loading)
				loading = loadDirtyTiles();

			if(needsRedraw)
				canvas.repaint();

			synchronized (this) {
				// Sleeps until centerOn, scroll or onRotate clears idle and notifies.
				while (idle) 
					try { wait(); } catch (Exception e) {}
				// Set after waking, so the loop runs its passes and then sleeps unless another
				// change arrives first.
				idle = true;
			}
		}
	}
}
