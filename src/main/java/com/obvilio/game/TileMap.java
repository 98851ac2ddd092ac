package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

/**
 * The map of the scene being played: a grid of tiles, each drawn in its tile's colour.
 */
public final class TileMap {

	/** Tile width and height in pixels. */
	public static final int	TILE_WIDTH	= 16, TILE_HEIGHT = 16;

	private static int		cols, rows, viewX, viewY;

	private static byte[]	tiles;

	private static int[]	colors;

	/** Bit 0 of a tile's kind blocks the way. */
	private static byte[]	kinds;

	private TileMap() {
	}

	public static void load(int columns, int rowCount, byte[] map) {
		cols = columns;
		rows = rowCount;
		tiles = map;
	}

	public static void setTiles(int[] tileColors, byte[] tileKinds) {
		colors = tileColors;
		kinds = tileKinds;
	}

	public static void setView(int x, int y) {
		viewX = x;
		viewY = y;
	}

	public static int mapWidth() {
		return cols * TILE_WIDTH;
	}

	public static int mapHeight() {
		return rows * TILE_HEIGHT;
	}

	/** Off the map counts as blocked. */
	public static boolean isBlocked(int tx, int ty) {
		if ((tx < 0) || (ty < 0) || (tx >= cols) || (ty >= rows))
			return true;
		return (kinds[tiles[ty * cols + tx]] & 1) != 0;
	}

	/** Draws the 320x240 screen of tiles seen from the view. */
	public static void draw(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		for (int ty = viewY / TILE_HEIGHT; (ty < rows) && (ty * TILE_HEIGHT < viewY + 240);
				++ty)
			for (int tx = viewX / TILE_WIDTH; (tx < cols) && (tx * TILE_WIDTH < viewX + 320);
					++tx) {
				int tile = tiles[ty * cols + tx];
				g.setColor(colors[tile]);
				g.fillRect(tx * TILE_WIDTH - viewX, ty * TILE_HEIGHT - viewY, TILE_WIDTH,
						TILE_HEIGHT);
				// A darker edge shows the grid.
				g.setColor((colors[tile] >> 1) & 0x7F7F7F);
				g.drawRect(tx * TILE_WIDTH - viewX, ty * TILE_HEIGHT - viewY, TILE_WIDTH - 1,
						TILE_HEIGHT - 1);
			}
	}
}
