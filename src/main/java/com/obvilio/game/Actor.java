package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

import com.obvilio.engine.SpriteFrame;

/**
 * A character on the field. Its position is the middle of the tile it stands on, in pixels with 10
 * fraction bits. Its sprite sheet has two walking frames per facing (down, up, left, right) and
 * the still pose in frame 8.
 */
public class Actor {

	/** Pixels a frame, with 10 fraction bits. */
	private static final int	SPEED	= 2 << 10;

	/** Facing steps: down, up, left, right. */
	private static final int[]	FACE_X	= { 0, 0, -1, 1 }, FACE_Y = { 1, -1, 0, 0 };

	public int					posX, posY;

	/** Entry status; the high bit is a flag, 2 and 3 stand still, 5 leaves the scene. */
	public int					status;

	public boolean				mirrored;

	public boolean				hudShown	= true;

	/** 1 while walking, else 0. */
	public int					moveState;

	int							facing;

	/** 0 until started, 1 walking about, 4 the still pose. */
	int							action;

	boolean						removed, marker, fixed, party, following;

	private final FieldScene	scene;

	private final int			id, charId;

	private int					destX, destY, animFrame, animTick;

	private boolean				mirrorFrame;

	public Actor(FieldScene scene, int id, int charId) {
		this.scene = scene;
		this.id = id;
		this.charId = charId;
	}

	public int getId() {
		return id;
	}

	/** Actors hidden for good (beaten, taken along) are kept in GameData's flags from word 1 on. */
	public static boolean isHidden(int id) {
		int[] flags = GameData.getInstance().getFlags();
		int word = 1 + (id >> 5);
		return (id >= 0) && (word < flags.length) && ((flags[word] & (1 << (id & 31))) != 0);
	}

	public static void hide(int id) {
		int[] flags = GameData.getInstance().getFlags();
		flags[1 + (id >> 5)] |= 1 << (id & 31);
	}

	/** Puts the actor at pixel x, y, standing. */
	public void setPosition(int x, int y) {
		posX = destX = x << 10;
		posY = destY = y << 10;
	}

	/** Enters the scene at its entry place. */
	public void place() {
		scene.obtainActor(-1, id);
		if (removed)
			return;
		if (((status & 0x7FFFFFFF) == 2) || ((status & 0x7FFFFFFF) == 3))
			setAction(4);
		else
			setAction(mirrored ? 0x80000001 : 1);
	}

	/** The high bit draws the frames mirrored. */
	public void setAction(int act) {
		action = act & 0x7FFFFFFF;
		mirrorFrame = act < 0;
	}

	public void remove() {
		removed = true;
		following = false;
	}

	public boolean hasMarker() {
		return marker && !removed && (action != 0);
	}

	public int tileX() {
		return (posX >> 10) / TileMap.TILE_WIDTH;
	}

	public int tileY() {
		return (posY >> 10) / TileMap.TILE_HEIGHT;
	}

	public int faceX() {
		return FACE_X[facing];
	}

	public int faceY() {
		return FACE_Y[facing];
	}

	public void face(int dx, int dy) {
		for (int i = 0; i < 4; ++i)
			if ((FACE_X[i] == dx) && (FACE_Y[i] == dy))
				facing = i;
	}

	/** Walks to pixel x, y; an actor not yet started starts. */
	public void moveTo(int x, int y) {
		destX = x << 10;
		destY = y << 10;
		following = false;
		if (action == 0)
			action = 1;
	}

	/** Walks after the party to gap pixels below x, y, and goes along to the next scene. */
	public void follow(int x, int y, int gap) {
		moveTo(x, y + gap);
		following = true;
	}

	public boolean isArrived() {
		return (posX == destX) && (posY == destY);
	}

	/** Ends the walk on the middle of the tile it is on. */
	public void stop() {
		destX = (tileX() * TileMap.TILE_WIDTH + (TileMap.TILE_WIDTH >> 1)) << 10;
		destY = (tileY() * TileMap.TILE_HEIGHT + (TileMap.TILE_HEIGHT >> 1)) << 10;
	}

	/** Steps the walking frames. */
	public void update() {
		if ((action == 1) && (++animTick >= 6)) {
			animTick = 0;
			animFrame ^= 1;
		}
	}

	/** Walks towards the destination, across first. */
	public void move() {
		if (isArrived()) {
			moveState = 0;
			return;
		}
		moveState = 1;
		int dx = destX - posX;
		int dy = (dx == 0) ? destY - posY : 0;
		face((dx > 0) ? 1 : (dx < 0) ? -1 : 0, (dy > 0) ? 1 : (dy < 0) ? -1 : 0);
		posX += Math.max(-SPEED, Math.min(SPEED, dx));
		posY += Math.max(-SPEED, Math.min(SPEED, dy));
	}

	/** Draws the actor on a view whose top left is at cx, cy; mode 1 draws the party only. */
	public void draw(Graphics g, int cx, int cy, int mode) {
		if (removed || (action == 0) || ((mode == 1) && !party))
			return;
		SpriteFrame sheet = SpriteFrame.load(charId, 2);
		if (sheet == null)
			return;
		int frame = (action == 4) ? 8 : facing * 2 + animFrame;
		sheet.draw(g, (posX >> 10) - cx, (posY >> 10) - cy, mirrorFrame ? frame | Integer.MIN_VALUE
				: frame, 0, 0);
	}
}
