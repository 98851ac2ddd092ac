package com.obvilio.game;

/**
 * Where the view of an area looks: the place of the actor it follows and the place that actor
 * walks to, in pixels.
 */
public class Camera {

	private final int	area;

	private int			x, y, targetX, targetY;

	public Camera(int area) {
		this.area = area;
	}

	/** The area of the map, as the scene entry names it. */
	public int getArea() {
		return area;
	}

	public void track(Actor act) {
		x = act.posX >> 10;
		y = act.posY >> 10;
		targetX = act.isArrived() ? x : (x + act.faceX() * TileMap.TILE_WIDTH);
		targetY = act.isArrived() ? y : (y + act.faceY() * TileMap.TILE_HEIGHT);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int targetX() {
		return targetX;
	}

	public int targetY() {
		return targetY;
	}
}
