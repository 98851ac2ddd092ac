package com.obvilio.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet whose frames are placed by their centre, as panels and characters are.
 */
public class SpriteFrame extends SpriteSheet {

	SpriteFrame(Image image) {
		super(image);
	}

	public static SpriteFrame load(int id, int kind) {
		return (SpriteFrame) cached(id, true);
	}

	public static SpriteFrame get(int id) {
		return load(id, 2);
	}

	/** Draws the frame centred on x + dx, y + dy. */
	public void draw(Graphics g, int x, int y, int frame, int dx, int dy) {
		drawAnchored(g, x + dx, y + dy, frame, Graphics.HCENTER | Graphics.VCENTER);
	}
}
