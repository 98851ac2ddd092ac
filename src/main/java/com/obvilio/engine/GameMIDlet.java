package com.obvilio.engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import com.obvilio.game.GameCanvas;
import com.obvilio.util.GameUi;

/**
 * Starts the game: builds the canvas, loads the game's data, shows the canvas and drives one frame
 * about every 50 ms. All game logic runs inside the canvas's paint.
 */
public class GameMIDlet extends MIDlet implements Runnable {
	/** The area tunes of the level groups, tune ids 1 to 5. */
	private static final String[] TUNES = { "/res/m1.mid", "/res/m2.mid", "/res/m3.mid",
			"/res/m4.mid", "/res/m5.mid" };
	private static final long FRAME_MILLIS = 50;

	private GameCanvas canvas;
	private volatile boolean running;

	protected void startApp() {
		if (canvas == null) {
			canvas = GameCanvas.create(this);
			canvas.cleanup();
			GameUi.initMusic(TUNES);
		}
		Display.getDisplay(this).setCurrent(canvas);
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	protected void pauseApp() {
		canvas.requestPause();
	}

	public void destroyApp(boolean unconditional) {
		running = false;
		notifyDestroyed();
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			if (canvas.isNotPainting()) {
				canvas.repaint();
				canvas.serviceRepaints();
			}
			long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
