package com.obvilio.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.obvilio.engine.ScreenBuffer;
import com.obvilio.gameUtil.ActionListener;
import com.obvilio.gameUtil.DialogScreen;
import com.obvilio.script.ScriptRunner;
import com.obvilio.script.ScriptStep;
import com.obvilio.util.GameUi;

/**
 * The field scene: the tile map, the actors and the blocks they appear in, the view, the events
 * and the steps that load them from the scene entry.
 *
 * <p>A scene entry is read with DataInputStream in this order: the texts (short count, then UTF
 * strings; the ScriptRunner keeps them), the map (short area, short columns, short rows, one byte
 * a tile), the tiles (byte count, then an int colour and a byte flag, 1 blocked, per tile), the
 * actors (short start column and row, byte facing, byte count, then per actor short id, short
 * sprite, short column, short row, byte facing, int status and byte flags: 1 static, 2 marker, 4
 * mirrored) and the events (byte count, then per event byte type, byte trigger, short column,
 * short row and its script: byte step count, then per step byte op, byte argument count and the
 * short arguments).
 */
public abstract class FieldScene implements ActionListener {

	/** Event triggers: stepping on the tile, the action key facing the tile, entering the scene. */
	public static final int TOUCH = 0, ACT = 1, AUTO = 2;

	/** The load step SceneScreen.runStage is at; 0 starts a new load. */
	public static int		loadStep;

	/** The bytes of the scene entry being loaded. */
	public static byte[]	sceneData;

	/** Actors carried over from the previous scene by resume. */
	public static int		carriedCount;

	public static int[]		carriedIds	= new int[8];

	public int				state;

	public GameCanvas		canvas;

	/** The open message; null when none is shown. */
	public DialogScreen		dialog;

	public int				sceneId;

	/** The actors taking part; the first actorCount are used. */
	public Actor[]			actors		= new Actor[16];

	public int				actorCount;

	/** Actors placed when the scene is entered. */
	public Actor[]			staticActors;

	/** Ids of the actors seen from a view in each block; a row is null when there are none. */
	public int[][]			blockActors;

	public int				blockWidth	= 160;

	public int				blockHeight	= 120;

	public int				currentBlock;

	public Camera			camera;

	/** The actor the view follows. */
	public Actor			target;

	/** Top left of the view, pixels with 10 fraction bits. */
	public int				viewX, viewY;

	public int				destX, destY;

	public int				drawMode;

	/** The events by trigger: TOUCH, ACT and AUTO. */
	public FieldEvent[][]	events;

	/** Stops the actors updating and drawing. */
	public boolean			locked;

	public int				returnState;

	public ScriptRunner		scriptRunner;

	/** The map as drawn for the view at renderedX, renderedY. */
	public ScreenBuffer		buffer;

	private DataInputStream	input;

	/** The actors the scene entry defines, by entry. */
	private Actor[]			table;

	private Actor			leader;

	private int				area, startX, startY, startFacing;

	private int				renderedX	= -1, renderedY;

	public abstract void tick();

	public abstract void render(Graphics g);

	public abstract void loadScene();

	public abstract void startFade();

	public abstract void dispatchAction(FieldEvent ev);

	public abstract boolean handleKey(int key, int type);

	/** keyPressed reports its keys with type 1. */
	public static boolean isPressEvent(int type) {
		return type == 1;
	}

	public void loadMap() throws IOException {
		input = new DataInputStream(new ByteArrayInputStream(sceneData));
		// The texts belong to the ScriptRunner.
		for (int i = input.readShort(); i > 0; --i)
			input.readUTF();
		area = input.readShort();
		int cols = input.readShort();
		int rows = input.readShort();
		byte[] tiles = new byte[cols * rows];
		input.readFully(tiles);
		TileMap.load(cols, rows, tiles);
	}

	public void loadTiles() throws IOException {
		int num = input.readUnsignedByte();
		int[] colors = new int[num];
		byte[] kinds = new byte[num];
		for (int i = 0; i < num; ++i) {
			colors[i] = input.readInt();
			kinds[i] = input.readByte();
		}
		TileMap.setTiles(colors, kinds);
	}

	public void loadActors() throws IOException {
		startX = input.readShort();
		startY = input.readShort();
		startFacing = input.readByte();
		int num = input.readUnsignedByte();
		table = new Actor[num];
		int statics = 0;
		int cols = TileMap.mapWidth() / blockWidth;
		int rows = TileMap.mapHeight() / blockHeight;
		int[] counts = new int[cols * rows];
		for (int i = 0; i < num; ++i) {
			Actor act = new Actor(this, input.readShort(), input.readShort());
			act.setPosition(input.readShort() * TileMap.TILE_WIDTH + (TileMap.TILE_WIDTH >> 1),
					input.readShort() * TileMap.TILE_HEIGHT + (TileMap.TILE_HEIGHT >> 1));
			act.facing = input.readByte();
			act.status = input.readInt();
			int flags = input.readByte();
			act.marker = (flags & 2) != 0;
			act.mirrored = (flags & 4) != 0;
			table[i] = act;
			if ((flags & 1) != 0) {
				act.fixed = true;
				++statics;
			} else {
				// A block lists every actor that a view whose top left lies in it can show.
				for (int b = 0; b < counts.length; ++b)
					if (isInView(act, b, cols))
						++counts[b];
			}
		}
		staticActors = new Actor[statics];
		blockActors = new int[counts.length][];
		for (int i = 0, s = 0; i < num; ++i) {
			Actor act = table[i];
			if (act.fixed) {
				staticActors[s++] = act;
				continue;
			}
			for (int b = 0; b < counts.length; ++b) {
				if (!isInView(act, b, cols))
					continue;
				if (blockActors[b] == null) {
					blockActors[b] = new int[counts[b]];
					counts[b] = 0;
				}
				blockActors[b][counts[b]++] = act.getId();
			}
		}
	}

	private final boolean isInView(Actor act, int block, int cols) {
		int x = (act.posX >> 10) - (block % cols) * blockWidth;
		int y = (act.posY >> 10) - (block / cols) * blockHeight;
		return x > -TileMap.TILE_WIDTH && x < blockWidth + 320 + TileMap.TILE_WIDTH
				&& y > -TileMap.TILE_HEIGHT && y < blockHeight + 240 + TileMap.TILE_HEIGHT;
	}

	public void loadEvents() throws IOException {
		int num = input.readUnsignedByte();
		FieldEvent[] all = new FieldEvent[num];
		int[] counts = new int[3];
		for (int i = 0; i < num; ++i) {
			int[] data = { input.readByte(), input.readByte(), input.readShort(), input.readShort() };
			ScriptStep[] script = new ScriptStep[input.readUnsignedByte()];
			for (int j = 0; j < script.length; ++j) {
				int op = input.readUnsignedByte();
				int[] args = new int[input.readUnsignedByte()];
				for (int k = 0; k < args.length; ++k)
					args[k] = input.readShort();
				script[j] = new ScriptStep(op, args);
			}
			all[i] = new FieldEvent(data, script);
			++counts[data[1]];
		}
		events = new FieldEvent[3][];
		for (int t = 0; t < 3; ++t) {
			if (counts[t] == 0)
				continue;
			events[t] = new FieldEvent[counts[t]];
			for (int i = 0, k = 0; i < num; ++i)
				if (all[i].getData()[1] == t)
					events[t][k++] = all[i];
		}
	}

	public void initView() {
		input = null;
		camera = new Camera(area);
		viewX = viewY = 0;
		currentBlock = -1;
	}

	/** The last load step: the game is now in this scene. */
	public void start(int stageId) {
		GameData.getInstance().setSceneId(stageId);
	}

	/** Runs after the scene is entered: loads the script of its first entry event. */
	public void start() {
		FieldEvent ev = findEvent(AUTO, -1, -1);
		if (ev != null) {
			ev.triggered = true;
			dispatchAction(ev);
		}
	}

	/** Places the leader where the game says it arrives, or at the scene's start. */
	public void setupScene() {
		GameData gd = GameData.getInstance();
		leader = obtainActor(gd.actorId(gd.leaderIndex()), -1);
		int[] dest = gd.getDestination();
		if (dest[0] == sceneId) {
			leader.setPosition(dest[1], dest[2]);
		} else {
			leader.setPosition(startX * TileMap.TILE_WIDTH + (TileMap.TILE_WIDTH >> 1),
					startY * TileMap.TILE_HEIGHT + (TileMap.TILE_HEIGHT >> 1));
			leader.facing = startFacing;
		}
		leader.setAction(1);
		target = leader;
		refreshView();
	}

	/** Drops what the previous entry left: actors, message and script. */
	public void unloadScene() {
		actorCount = 0;
		leader = null;
		dialog = null;
		ScriptPlayer.getInstance().load(null, null);
	}

	/** Runs when play comes back from a popup or a battle; the scene's state is kept. */
	public void prepare() {
		player().stop();
		renderedX = -1;
	}

	/** Runs before the next scene loads: the followers go along with the party. */
	public void resume() {
		carriedCount = 0;
		for (int i = 0; i < actorCount && carriedCount < carriedIds.length; ++i)
			if (actors[i].following && !actors[i].removed)
				carriedIds[carriedCount++] = actors[i].getId();
	}

	/**
	 * The actor with the given id; with actorId -1 the party actor of sprite charId. One not yet
	 * taking part is taken from the scene's actors, or made at the leader's place.
	 */
	public Actor obtainActor(int charId, int actorId) {
		int id = (actorId >= 0) ? actorId : charId;
		Actor act = getActor(id);
		if (act != null)
			return act;
		for (int i = 0; (table != null) && (i < table.length); ++i)
			if (table[i].getId() == id)
				act = table[i];
		if (act == null) {
			// A party actor comes in behind the leader; one carried over goes on following.
			act = new Actor(this, id, (charId >= 0) ? charId : id);
			act.party = true;
			if (leader != null)
				act.setPosition((leader.posX >> 10) - leader.faceX() * TileMap.TILE_WIDTH,
						(leader.posY >> 10) - leader.faceY() * TileMap.TILE_HEIGHT);
			for (int i = 0; i < carriedCount; ++i)
				act.following |= (carriedIds[i] == id);
		}
		// Hidden actors stay out of the scene for good.
		act.removed = Actor.isHidden(id);
		if (actorCount == actors.length) {
			Actor[] grown = new Actor[actorCount * 2];
			System.arraycopy(actors, 0, grown, 0, actorCount);
			actors = grown;
		}
		actors[actorCount++] = act;
		return act;
	}

	public Actor getActor(int id) {
		for (int i = 0; i < actorCount; ++i)
			if (actors[i].getId() == id)
				return actors[i];
		return null;
	}

	/** The scene answers which of its actors are still to be started. */
	public FieldScene actorTable() {
		return this;
	}

	/** Whether the actor takes part in the scene and has not been started or removed. */
	public boolean isActive(int sceneId, int actorId) {
		Actor act = getActor(actorId);
		return (sceneId == this.sceneId) && (act != null) && !act.removed && (act.action == 0);
	}

	public Actor player() {
		return leader;
	}

	public ScriptRunner currentScript() {
		return scriptRunner;
	}

	/** Moves the view towards the place that shows act at focus point fx, fy of the screen. */
	public void centerOn(Actor act, int fx, int fy) {
		if (act == null)
			return;
		int goalX = clampView(act.posX - (fx << 10), TileMap.mapWidth() - 320);
		int goalY = clampView(act.posY - (fy << 10), TileMap.mapHeight() - 240);
		viewX += (goalX - viewX) / 2;
		viewY += (goalY - viewY) / 2;
		if (Math.abs(goalX - viewX) < 1024)
			viewX = goalX;
		if (Math.abs(goalY - viewY) < 1024)
			viewY = goalY;
		camera.track(act);
	}

	private static int clampView(int v, int max) {
		return Math.max(0, Math.min(v, Math.max(0, max) << 10));
	}

	/** The followed actor is kept in the middle of the screen. */
	public int focusOffsetX() {
		return 320 >> 1;
	}

	public int focusOffsetY() {
		return 240 >> 1;
	}

	/** Puts the view on its target at once and looks for the block's actors again. */
	public void refreshView() {
		viewX = clampView(target.posX - (focusOffsetX() << 10), TileMap.mapWidth() - 320);
		viewY = clampView(target.posY - (focusOffsetY() << 10), TileMap.mapHeight() - 240);
		camera.track(target);
		currentBlock = -1;
		renderedX = -1;
	}

	/** Mode 1 shows only the party; 0 shows every actor. */
	public void setMode(int mode) {
		drawMode = mode;
	}

	/** The leader walks a tile a step with the direction keys while nothing else runs. */
	public void prepareActors() {
		Actor act = player();
		if ((state > 1) || (dialog != null) || ScriptPlayer.getInstance().isRunning() || !act.isArrived())
			return;
		int dx = 0, dy = 0;
		switch (canvas.currentAction()) {
			case 1:
				dy = -1;
				break;
			case 7:
				dy = 1;
				break;
			case 3:
				dx = -1;
				break;
			case 5:
				dx = 1;
				break;
			default:
				return;
		}
		act.face(dx, dy);
		int tx = act.tileX() + dx;
		int ty = act.tileY() + dy;
		if (TileMap.isBlocked(tx, ty) || (actorAt(tx, ty) != null))
			return;
		// Each follower takes the place the one before it leaves.
		int x = act.posX >> 10;
		int y = act.posY >> 10;
		act.moveTo(tx * TileMap.TILE_WIDTH + (TileMap.TILE_WIDTH >> 1),
				ty * TileMap.TILE_HEIGHT + (TileMap.TILE_HEIGHT >> 1));
		for (int i = 0; i < actorCount; ++i) {
			Actor follower = actors[i];
			if (!follower.following || !follower.isArrived())
				continue;
			int fx = follower.posX >> 10;
			int fy = follower.posY >> 10;
			follower.follow(x, y, 0);
			x = fx;
			y = fy;
		}
	}

	/** A started actor other than the party on the tile, or null. */
	private Actor actorAt(int tx, int ty) {
		for (int i = 0; i < actorCount; ++i) {
			Actor act = actors[i];
			if (!act.party && !act.removed && (act.action != 0) && (act.tileX() == tx)
					&& (act.tileY() == ty))
				return act;
		}
		return null;
	}

	/**
	 * Runs the leader's event: the untriggered one on the tile it stands on, else with the action
	 * key the one on the tile it faces.
	 */
	public void updateGame() {
		Actor act = player();
		if ((state > 1) || (dialog != null) || ScriptPlayer.getInstance().isRunning() || !act.isArrived())
			return;
		FieldEvent ev = findEvent(TOUCH, act.tileX(), act.tileY());
		if (ev != null) {
			ev.triggered = true;
		} else if (canvas.isFirePressed()) {
			ev = findEvent(ACT, act.tileX() + act.faceX(), act.tileY() + act.faceY());
			if ((ev != null) && isGoneAt(ev.getData()[2], ev.getData()[3]))
				ev = null;
		}
		if (ev != null)
			dispatchAction(ev);
	}

	/** Whether an actor of the scene entry on the tile has gone for good, and its event with it. */
	private boolean isGoneAt(int tx, int ty) {
		for (int i = 0; (table != null) && (i < table.length); ++i)
			if (Actor.isHidden(table[i].getId()) && (table[i].tileX() == tx) && (table[i].tileY() == ty))
				return true;
		return false;
	}

	/** The untriggered event of the trigger on the tile; for AUTO the first one. */
	private FieldEvent findEvent(int trigger, int tx, int ty) {
		FieldEvent[] row = (events == null) ? null : events[trigger];
		for (int i = 0; (row != null) && (i < row.length); ++i) {
			int[] data = row[i].getData();
			if (!row[i].triggered && ((trigger == AUTO) || ((data[2] == tx) && (data[3] == ty))))
				return row[i];
		}
		return null;
	}

	/** Draws the map for the view into the buffer when the view has moved. */
	public void prepareRender() {
		int x = viewX >> 10;
		int y = viewY >> 10;
		if ((x == renderedX) && (y == renderedY))
			return;
		renderedX = x;
		renderedY = y;
		TileMap.setView(x, y);
		TileMap.draw(buffer.image.getGraphics());
	}

	public void renderMap(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.drawImage(buffer.image, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** Shades the scene under a popup. */
	public void renderPopup(Graphics g) {
		GameUi.drawBufferRegion(g, 0, 0, 320, 240);
	}

	/** Only the map and the followed actor. */
	public void renderFocus(Graphics g) {
		prepareRender();
		renderMap(g);
		target.draw(g, viewX >> 10, viewY >> 10, 0);
	}

	/** The message alone on black. */
	public void renderSpecial(Graphics g) {
		GameUi.fillColorRect(g, 0, 0, 320, 240, 0x000000);
		if (dialog != null)
			dialog.paint(g);
	}

	/** Shows the name of the place in the middle of the screen. */
	public void showDescriptionAt(int x, int y) {
		dialog = DialogScreen.getInstance(this);
		dialog.showDescription(canvas.getText(sceneId));
	}

	/** Sorts the first num actors by their feet, back to front. */
	public void sortByDepth(Actor[] actors, int num) {
		for (int i = 1; i < num; ++i) {
			Actor act = actors[i];
			int j = i - 1;
			for (; (j >= 0) && (actors[j].posY > act.posY); --j)
				actors[j + 1] = actors[j];
			actors[j + 1] = act;
		}
	}
}
