import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet {
	/**
	 * Application display object.
	 */
	Display display;

	/**
	 * Application canvas object responsible for user interface.
	 */
	GameCanvas canvas;

	/**
	 * Default constructor: gets the display and creates the application canvas.
	 */
	public main() {
		/*
		 * Get a reference to the application display object.
		 */
		display = Display.getDisplay(this);
		/*
		 * Create the application canvas.
		 */
		canvas = new GameCanvas(this);
                // Hints collection after the canvas loads its splash image, before the rest loads.
                System.gc();
	}

	/**
	 * Start application.
	 */
	public void startApp() {
		display.setCurrent(canvas);
		// After the first call, start() does nothing more, so resuming from a pause only shows the
		// canvas again.
		canvas.start();
	}

	/**
	 * Pause application.
	 */
	public void pauseApp() {
		canvas.pauseGame();
	}

	/**
	 * Destroy application.
	 */
	public void destroyApp(boolean unconditional) {
		// The pick list is only deactivated; notifyDestroyed is called solely from quit().
		canvas.pauseGame();
	}

	/**
	 * Exit midlet: call destroyApp and notify the platform.
	 */
	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
