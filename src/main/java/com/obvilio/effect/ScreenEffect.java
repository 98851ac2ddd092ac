package com.obvilio.effect;

import javax.microedition.lcdui.Graphics;

/**
 * A see-through layer of width x height pixels drawn over the screen at its origin.
 */
public class ScreenEffect {
	private final int[] pixels;
	private final int width;
	private final int height;
	private int originX;
	private int originY;

	private ScreenEffect(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	public static ScreenEffect create(int width, int height, int x, int y) {
		ScreenEffect effect = new ScreenEffect(width, height);
		effect.setOrigin(x, y);
		return effect;
	}

	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	public void render(Graphics g) {
		g.drawRGB(pixels, 0, width, originX, originY, width, height, true);
	}
}
