package com.obvilio.engine;

import javax.microedition.lcdui.Image;

/**
 * An off-screen image the size of the screen area it backs.
 */
public class ScreenBuffer {
	public final Image image;

	public ScreenBuffer(int width, int height) {
		this.image = Image.createImage(width, height);
	}
}
