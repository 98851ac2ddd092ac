package com.obvilio.game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game once per test run in MicroEmulator's headless host, the way a player starts it,
 * then lets the tests drive it frame by frame: the MIDlet's own frame loop is stopped and each
 * frame() paints the canvas once into a 320x240 image, as the loop would.
 */
public final class TestGame {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
			RIGHT_SOFT = -7, PAGE_UP = 'u', PAGE_DOWN = 'j';

	private static GameCanvas canvas;
	private static int framesBeforeTakeOver;
	private static int stateAtTakeOver;
	private static int[] firstScreen;
	private static Image screen;

	private TestGame() {
	}

	/** Boots the game on first use and returns its canvas, with the frame loop in the test's hands. */
	public static synchronized GameCanvas boot() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "320", "240", "com.obvilio.engine.GameMIDlet" });
			long end = System.currentTimeMillis() + 20000;
			while ((GameCanvas.getInstance() == null || frameCount() < 3)
					&& System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			canvas = GameCanvas.getInstance();
			framesBeforeTakeOver = frameCount();
			stateAtTakeOver = canvas.state;
			canvas.midlet.destroyApp(false);
			Thread.sleep(200);
			// Ending the MIDlet hides the canvas, which shows the pause screen: accept returns.
			press(RIGHT_SOFT);
			firstScreen = new int[320 * 240];
			frame().getRGB(firstScreen, 0, 320, 0, 0, 320, 240);
		}
		return canvas;
	}

	/** Frames the MIDlet's own loop painted before the tests took over. */
	public static int framesBeforeTakeOver() {
		return framesBeforeTakeOver;
	}

	/** The canvas state when the tests took over, and the screen painted then (ARGB, 320 a row). */
	public static int stateAtTakeOver() {
		return stateAtTakeOver;
	}

	public static int[] firstScreen() {
		return firstScreen;
	}

	public static int frameCount() throws Exception {
		Field field = GameCanvas.class.getDeclaredField("frameCount");
		field.setAccessible(true);
		return field.getInt(GameCanvas.getInstance());
	}

	/** Paints one frame and returns the screen it drew. */
	public static Image frame() {
		if (screen == null) {
			screen = Image.createImage(320, 240);
		}
		Graphics g = screen.getGraphics();
		g.setClip(0, 0, 320, 240);
		canvas.paint(g);
		return screen;
	}

	public static void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Presses a key for one frame, then releases it and lets one more frame pass. */
	public static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		frame();
		canvas.keyReleased(keyCode);
		frame();
	}

	/** Holds a key down for the given number of frames. */
	public static void hold(int keyCode, int count) {
		canvas.keyPressed(keyCode);
		frames(count);
		canvas.keyReleased(keyCode);
	}

	/** The colour of a screen pixel, 0xRRGGBB. */
	public static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
