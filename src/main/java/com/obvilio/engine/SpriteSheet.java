package com.obvilio.engine;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.obvilio.util.Resources;

/**
 * A sheet of equal frames laid out 8 across and 8 down in the image /res/&lt;id&gt;.png. A frame word
 * holds the frame index in its low bits; bit 31 mirrors the frame and bit 30 flips it.
 */
public class SpriteSheet {
	private static final int COLUMNS = 8;
	private static final int ROWS = 8;
	private static final int MIRROR = 0x80000000;
	private static final int FLIP = 0x40000000;

	private static Hashtable sheets = new Hashtable();

	protected final Image image;
	protected final int frameWidth;
	protected final int frameHeight;

	protected SpriteSheet(Image image) {
		this.image = image;
		this.frameWidth = image.getWidth() / COLUMNS;
		this.frameHeight = image.getHeight() / ROWS;
	}

	public static SpriteSheet load(int id) {
		return load(id, 1);
	}

	/**
	 * Kind 1 is interface art and 2 character art; both load the same way. A sheet is loaded once
	 * and then shared.
	 */
	public static SpriteSheet load(int id, int kind) {
		return (SpriteSheet) cached(id, false);
	}

	/**
	 * The cached sheet, loading it on first use; null when the game has no such sheet.
	 */
	public static SpriteSheet get(int id) {
		return load(id);
	}

	/** Sheets and centred frames of one id are kept apart: the centred ones under -1 - id. */
	protected static Object cached(int id, boolean centred) {
		Integer key = new Integer(centred ? -1 - id : id);
		Object sheet = sheets.get(key);
		if (sheet == null) {
			Image image = Resources.loadImage("/res/" + id + ".png");
			if (image == null) {
				return null;
			}
			sheet = centred ? new SpriteFrame(image) : new SpriteSheet(image);
			sheets.put(key, sheet);
		}
		return sheet;
	}

	public int getFrameWidth(int frame) {
		return frameWidth;
	}

	public int getFrameHeight(int frame) {
		return frameHeight;
	}

	/** Draws the frame with its top-left corner at x, y. */
	public void draw(Graphics g, int x, int y, int frame) {
		drawAnchored(g, x, y, frame, Graphics.TOP | Graphics.LEFT);
	}

	public void drawAnchored(Graphics g, int x, int y, int frame, int anchor) {
		int index = frame & ~(MIRROR | FLIP);
		int transform;
		if ((frame & MIRROR) != 0) {
			transform = (frame & FLIP) != 0 ? javax.microedition.lcdui.game.Sprite.TRANS_ROT180
					: javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
		} else {
			transform = (frame & FLIP) != 0 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180
					: javax.microedition.lcdui.game.Sprite.TRANS_NONE;
		}
		index %= COLUMNS * ROWS;
		g.drawRegion(image, index % COLUMNS * frameWidth, index / COLUMNS * frameHeight, frameWidth,
				frameHeight, transform, x, y, anchor);
	}

	/** Draws the frame with its top-left corner offset by dx, dy from x, y. */
	public void drawOffset(Graphics g, int x, int y, int frame, int dx, int dy) {
		draw(g, x + dx, y + dy, frame);
	}

	/** Draws the frame anchored at x, y, showing only what lies inside the clip rectangle. */
	public void drawClipped(Graphics g, int x, int y, int frame, int anchor, int clipX, int clipY,
			int clipWidth, int clipHeight) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		drawAnchored(g, x, y, frame, anchor);
	}
}
