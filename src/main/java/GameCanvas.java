/*
 * Runs a map viewer on a full-screen canvas, driven by `state`: -1 while resources load, 0 on the
 * splash screen, 1 for the map and 2 for the place list. `start` runs `run` once on a low-priority
 * thread. That thread loads the images, builds the `MapView` and `PickList`, and fills them with
 * places before it sets state 0. Key events then switch states, scroll the map by a direction that
 * depends on `orientation`, or confirm a place whose stored coordinates the map centers on.
 * `paint` draws the current state, turning the map through a back buffer for quarter-turn
 * orientations and laying an overview image with a view rectangle on top.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends Canvas implements Runnable {

  main midlet;
  MapView renderer;
  Image logoImage;
  Image overviewImage;
  Image backBuffer;
  Graphics backGraphics;
  /**
   * Scroll step per key event: set to 1 on each press, raised by one on each repeat and capped at
   * 16.
   */
  int stepSize;
  PickList pickList;
  /**
   * -1 until `run` finishes, 0 splash, 1 map, 2 place list; only states 1 and 2 use the fields
   * that `run` fills.
   */
  int state;
  /**
   * Ranges 0 to 3; 0 and 2 are steered and drawn alike, while 1 and 3 are quarter turns.
   */
  int orientation;
  /**
   * 1 shows the overview and 0 hides it; toggled by subtracting from 1.
   */
  int showOverlay;
  IntList xCoords;
  IntList yCoords;
  /**
   * Set to 1 when the last scroll had a negative x part (`flipY`: y part) and to 0 for a positive
   * one; a scroll with no such part leaves the flag as it is.
   */
  int flipX;
  int flipY;
  /**
   * Non-null only while loading runs; `run` clears it at its end.
   */
  Thread thread;

  public GameCanvas(main midlet) {
    this.midlet = midlet;
    state = -1;
    setFullScreenMode(true);
    try {
      logoImage = Image.createImage("/d");
    }
    catch (IOException ioexception) {
      ioexception.printStackTrace();
    }
  }

  public final void run() {
    showOverlay = 1;
    try {
      overviewImage = Image.createImage("/g");
    }
    catch (IOException ioexception) {
      ioexception.printStackTrace();
    }
    flipX = 1;
    flipY = 1;
    // Width and height are swapped from the screen, so the map can be drawn upright into it and
    // then turned a quarter onto the screen in orientations 1 and 3.
    backBuffer = Image.createImage(getHeight(), getWidth());
    backGraphics = backBuffer.getGraphics();
    orientation = 0;
    renderer = new MapView(this, getWidth(), getHeight(), "/c");
    pickList = new PickList(this);
    pickList.setSize(getWidth(), getHeight());
    xCoords = new IntList();
    yCoords = new IntList();
    // Place names and map coordinates are read in step, so xCoords and yCoords keep the same index
    // as each item added to pickList.
    loadPlaces(pickList, "/a", "/b");
    // State 0 is set only after every load step, so a key can leave the splash only once the map,
    // list and coordinates exist.
    state = 0;
    thread = null;
  }

  private void loadPlaces(PickList pickList, String levelPath, String mapPath) {
    LineReader levelReader = null;
    LineReader mapReader = null;
    try {
      levelReader = new LineReader(getClass().getResourceAsStream(levelPath));
      mapReader = new LineReader(getClass().getResourceAsStream(mapPath));
      String levelLine;
      // Reading stops at the first empty level line, and each level line takes exactly one map
      // line, so both files must list places in the same order.
      while ((levelLine = levelReader.readLine()).length() > 0) {
        pickList.addItem(levelLine);
        String mapLine = mapReader.readLine();
        int commaIndex = mapLine.indexOf(',');
        // A map line with no comma still adds a fixed pair, so the coordinate lists keep one entry
        // per list item.
        if (commaIndex == -1) {
          System.out.println("Error");
          xCoords.add(2174);
          yCoords.add(118);
        } 
        else {
          xCoords.add(Integer.parseInt(mapLine.substring(0, commaIndex)));
          yCoords.add(Integer.parseInt(mapLine.substring(commaIndex + 1)));
        }
      }
    } 
    catch (Exception exception) {
      // An exception here, such as a non-numeric coordinate, ends loading and keeps the places
      // read before it.
      exception.printStackTrace();
    } finally {
      // Each reader is closed in its own try, so a failing close of the first still lets the
      // second close.
      try {
        if (levelReader != null) 
          levelReader.close();
      } 
      catch (Exception _ex) { }
      try {
        if (mapReader != null)
          mapReader.close();
      } 
      catch (Exception _ex) { }
    }
  }

  public final void start() {
    // The guard means a repeated `startApp` neither reloads nor starts a second loader, since
    // state is no longer -1 after loading.
    if (state == -1 && thread == null) {
      thread = new Thread(this);
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
    }
  }

  public final void keyRepeated(int keyCode) {
    switch (state) {
      case 1:
        // While a key is held, the third event scrolls by 3, and later ones reach at most 16.
        stepSize++;
        if (stepSize > 16)
          stepSize = 16;
        handleKey(keyCode, stepSize);
        break;

      case 2:
        pickList.handleKey(keyCode);
        break;
    }
  }

  public final void confirmPick(int placeIndex) {
    // Picks outside the list state are ignored.
    switch (state) {
      case 2:
        state = 1;
        // placeIndex indexes the coordinate lists filled by loadPlaces, so it must be below the
        // number of items loaded.
        renderer.centerOn(xCoords.get(placeIndex), yCoords.get(placeIndex));
        break;
    }
  }

  public final void keyPressed(int keyCode) {
    switch (state) {
      case 0:
        // Any key on the splash opens the map.
        state = 1;
        repaint();
        break;

      case 1:
        // The '#' key toggles the overview overlay.
        if (keyCode == Canvas.KEY_POUND) {
          showOverlay = 1 - showOverlay;
          repaint();
          return;
        } 
        // The '*' key cycles orientation 0 to 3.
        if (keyCode == Canvas.KEY_STAR) {
          orientation++;
          if (orientation > 3)
            orientation = 0;
          renderer.onRotate();
          repaint();
          return;
        }
        stepSize = 1;
        handleKey(keyCode, 1);
        break;

      case 2:
        // These two codes close the list without picking and return to the map.
        if (keyCode == -6 || keyCode == -7) {
          state = 1;
          repaint();
          return;
        }
        pickList.handleKey(keyCode);
        break;
    }
  }

  /**
   * Turns a key into a scroll of `stepSize` and sets the flip flags from its signs. Number keys 1,
   * 3, 7 and 9 scroll diagonally and are checked before game actions. In orientations 1 and 3 each
   * direction is turned a quarter; for example, UP in orientation 1 scrolls by -x.
   */
  private void handleKey(int keyCode, int stepSize) {
    switch (keyCode) {
      case Canvas.KEY_NUM1:
        switch (orientation) {
          case 0:
          case 2:
            renderer.scroll(-stepSize, -stepSize);
            flipX = 1;
            flipY = 1;
            break;

          case 3:
            renderer.scroll(stepSize, -stepSize);
            flipX = 0;
            flipY = 1;
            break;

          case 1:
            renderer.scroll(-stepSize, stepSize);
            flipX = 1;
            flipY = 0;
            break;
        }
        repaint();
        break;

      case Canvas.KEY_NUM3:
        switch (orientation) {
          case 0:
          case 2:
            renderer.scroll(stepSize, -stepSize);
            flipX = 0;
            flipY = 1;
            break;

          case 1:
            renderer.scroll(-stepSize, -stepSize);
            flipX = 1;
            flipY = 1;
            break;

          case 3:
            renderer.scroll(stepSize, stepSize);
            flipX = 0;
            flipY = 0;
            break;
        }
        repaint();
        break;

      case Canvas.KEY_NUM7:
        switch (orientation) {
          case 0:
          case 2:
            renderer.scroll(-stepSize, stepSize);
            flipX = 1;
            flipY = 0;
            break;

          case 3:
            renderer.scroll(-stepSize, -stepSize);
            flipX = 1;
            flipY = 1;
            break;

          case 1:
            renderer.scroll(stepSize, stepSize);
            flipX = 0;
            flipY = 0;
            break;
        }
        repaint();
        break;

      case Canvas.KEY_NUM9:
        switch (orientation) {
          case 0:
          case 2:
            renderer.scroll(stepSize, stepSize);
            flipX = 0;
            flipY = 0;
            break;

          case 3:
            renderer.scroll(-stepSize, stepSize);
            flipX = 1;
            flipY = 0;
            break;

          case 1:
            renderer.scroll(stepSize, -stepSize);
            flipX = 0;
            flipY = 1;
            break;
        }
        repaint();
        break;

      case -11: 
        midlet.quit();
        break;

      // Opens the place list from the map; `keyRepeated` in state 1 reaches this too.
      case -7: 
      case -6: 
        state = 2;
        pickList.setActive(true);
        repaint();
        break;

      default:
        int gameAction;
        try {
          // `getGameAction` throws `IllegalArgumentException` for an invalid code; the raw code is
          // then matched against the game action constants.
          gameAction = getGameAction(keyCode);
        }
        catch (Exception _ex) {
          gameAction = keyCode;
        }
        switch (gameAction) {
          case Canvas.DOWN:
            switch (orientation) {
              case 0:
              case 2:
                renderer.scroll(0, stepSize);
                flipY = 0;
                break;

              case 3:
                renderer.scroll(-stepSize, 0);
                flipX = 1;
                break;

              case 1:
                renderer.scroll(stepSize, 0);
                flipX = 0;
                break;
            }
            repaint();
            break;

          case Canvas.RIGHT:
            switch (orientation) {
              case 0:
              case 2:
                renderer.scroll(stepSize, 0);
                flipX = 0;
                break;

              case 3:
                renderer.scroll(0, stepSize);
                flipY = 0;
                break;

              case 1:
                renderer.scroll(0, -stepSize);
                flipY = 1;
                break;
            }
            repaint();
            break;

          case Canvas.LEFT:
            switch (orientation) {
              case 0:
              case 2:
                renderer.scroll(-stepSize, 0);
                flipX = 1;
                break;

              case 3:
                renderer.scroll(0, -stepSize);
                flipY = 1;
                break;

              case 1:
                renderer.scroll(0, stepSize);
                flipY = 0;
                break;
            }
            repaint();
            break;

          case Canvas.UP:
            switch (orientation) {
              case 0:
              case 2:
                renderer.scroll(0, -stepSize);
                flipY = 1;
                break;

              case 1:
                renderer.scroll(-stepSize, 0);
                flipX = 1;
                break;

              case 3:
                renderer.scroll(stepSize, 0);
                flipX = 0;
                break;
            }
            repaint();
            break;
        }
        break;
    }
  }

  /**
   * Called from `pauseApp` and `destroyApp`; it only deactivates the list and leaves `state`
   * unchanged.
   */
  public final void pauseGame() {
    pickList.setActive(false);
  }

  /**
   * With the HCENTER|BOTTOM anchor, x is the text's horizontal center and y its bottom edge.
   */
  private static void drawOutlinedText(Graphics graphics, String text, int x, int y) {
    graphics.setColor(0);
    // Four black copies offset by one pixel form an outline, then white text goes on top.
    graphics.drawString(text, x + 1, y, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.drawString(text, x - 1, y, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.drawString(text, x, y + 1, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.drawString(text, x, y - 1, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.setColor(0xffffff);
    graphics.drawString(text, x, y, Graphics.HCENTER | Graphics.BOTTOM);
  }

  /**
   * Only the map state is turned; the splash and the list are always drawn upright through
   * `drawState`.
   */
  public final void paint(Graphics graphics) {
    switch (state) {
      case 1:
        switch (orientation) {
          case 0:
          case 2:
            drawState(graphics);
          break;

          case 3:
            drawState(backGraphics);
            // A quarter turn either way matches the swapped-size back
            // buffer to the screen.
            graphics.drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT270, 0, 0, 0);
            break;

          case 1:
            drawState(backGraphics);
            graphics.drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90, 0, 0, 0);
            break;
        }
        // The overview goes onto the screen graphics after any turn, so each case works out its
        // position and rectangle in screen pixels with integer division.
        if (showOverlay == 1)
          switch (orientation) {
            case 0:
            case 2:
              // flipX and flipY are 0 or 1, so the overview lands at the left/top or the
              // right/bottom edge. For example, on a 240 wide screen with an 80 wide overview and
              // flipX 1, it is drawn at x 160.
              int singleX = flipX * (getWidth() - overviewImage.getWidth());
              int singleY = flipY * (getHeight() - overviewImage.getHeight());
              graphics.drawImage(overviewImage, singleX, singleY, 0);
              // The rectangle marks the visible window on the overview: view offset and screen
              // size scaled by overview over map size. For example, with an 80 px overview, a 2400
              // wide map and viewX 1200, it starts 40 pixels in.
              graphics.drawRect(singleX + overviewImage.getWidth() * renderer.getViewX() / renderer.getMapWidth(), singleY + (overviewImage.getHeight() * renderer.getViewY()) / renderer.getMapHeight(), (overviewImage.getWidth() * getWidth()) / renderer.getMapWidth(), (overviewImage.getHeight() * getHeight()) / renderer.getMapHeight());
              break;

            case 3:
              // In the rotated views, screen axes swap, so the overview width runs along the screen
              // height and flip 0 means the far side.
              int leftX = (1 - flipX) * (getHeight() - overviewImage.getWidth());
              int topY = flipY * (getWidth() - overviewImage.getHeight());
              graphics.drawRegion(overviewImage, 0, 0, overviewImage.getWidth(), overviewImage.getHeight(), Sprite.TRANS_ROT270, topY, leftX, 0);
              // Map x runs up the screen here, so the rectangle's y is measured back from the
              // overview's far edge. The extra -1 keeps it inside the overview.
              graphics.drawRect(topY + (overviewImage.getHeight() * renderer.getViewY()) / renderer.getMapHeight(), (leftX + overviewImage.getWidth()) - (overviewImage.getWidth() * getHeight()) / renderer.getMapWidth() - 1 - (overviewImage.getWidth() * renderer.getViewX()) / renderer.getMapWidth(), (overviewImage.getHeight() * getWidth()) / renderer.getMapHeight(), (overviewImage.getWidth() * getHeight()) / renderer.getMapWidth());
              break;

            case 1:
              // `TRANS_ROT90` turns the other way from case 3, so here a `flipY` of 0 selects the
              // far side.
              int rightX = flipX * (getHeight() - overviewImage.getWidth());
              int bottomY = (1 - flipY) * (getWidth() - overviewImage.getHeight());
              graphics.drawRegion(overviewImage, 0, 0, overviewImage.getWidth(), overviewImage.getHeight(), Sprite.TRANS_ROT90, bottomY, rightX, 0);
              // Map y runs leftward under this turn, so the rectangle's x is measured back from
              // the overview's right edge, less one.
              graphics.drawRect(((bottomY + overviewImage.getHeight()) - (overviewImage.getHeight() * getWidth()) / renderer.getMapHeight() - 1) - (overviewImage.getHeight() * renderer.getViewY()) / renderer.getMapHeight(), rightX + (overviewImage.getWidth() * renderer.getViewX()) / renderer.getMapWidth(), (overviewImage.getHeight() * getWidth()) / renderer.getMapHeight(), (overviewImage.getWidth() * getHeight()) / renderer.getMapWidth());
              break;
        }
      break;

      default:
        drawState(graphics);
        break;
    }
  }

  /**
   * Draws at the origin of the given graphics, which is either the screen or the back buffer.
   */
  private void drawState(Graphics graphics) {
    switch (state) {
      case -1:
      case 0:
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // The logo is centered; >>1 halves the size.
        graphics.drawImage(logoImage, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
        drawOutlinedText(graphics, "gamestudio.example", getWidth() >> 1, (getHeight() >> 1) - 22);
        break;

      case 1:
        // Until the map reports loaded, it shows a grey screen with the logo and a text placed
        // right of and below the center.
        if (renderer.isLoaded()) {
          renderer.draw(graphics, 0, 0);
        }
        else {
          graphics.setColor(0xd1d2d4);
          graphics.fillRect(0, 0, getWidth(), getHeight());
          graphics.drawImage(logoImage, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
          drawOutlinedText(graphics, "Bitte warten", (getWidth() >> 1) + 35, (getHeight() >> 1) + 72);
        }
        break;

      case 2:
        pickList.draw(graphics, 0, 0);
        break;
    }
  }
}
