package com.obvilio.script;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import com.obvilio.game.Actor;
import com.obvilio.game.GameCanvas;
import com.obvilio.game.GameConfig;
import com.obvilio.game.GameData;
import com.obvilio.game.MainScreen;
import com.obvilio.game.SceneScreen;
import com.obvilio.game.TileMap;
import com.obvilio.gameUtil.DialogScreen;

/**
 * Runs the scripts of a scene's events on the scene. The scene entry begins with the texts the
 * scripts show (short count, then UTF strings); an argument named t below is an index into them.
 */
public class ScriptRunner {

	/** face, t ("speaker：line"), side (1 or 2 left, 3 or 4 right): a talk line. */
	public static final int	SPEECH			= 0;

	/** t: a caption that closes by itself. */
	public static final int	TEXT			= 1;

	/** type: a preset message (GameText.messages). */
	public static final int	MESSAGE			= 2;

	/** t question, t first answer, t second answer. */
	public static final int	QUESTION		= 3;

	/** answer, step: unless that answer (0 or 1) was picked the script goes on at step. */
	public static final int	IF_ANSWER		= 4;

	/** step. */
	public static final int	JUMP			= 5;

	/** flag, mode: SceneScreen.onFlag. */
	public static final int	FLAG			= 6;

	/** type, column, row: SceneScreen.startEffect; the script waits for its end. */
	public static final int	EFFECT			= 7;

	/** event (1 walks, 0 puts at once), column, row, member indexes. */
	public static final int	MOVE			= 8;

	/** column, row, member indexes; walks when the leader is among them. */
	public static final int	MOVE_TARGET		= 9;

	/** stage ids: the battle starts at once. */
	public static final int	BATTLE			= 10;

	/** stage ids: the battle starts after the panel and the title card. */
	public static final int	PANEL			= 11;

	/** The screen is wiped black and held while the party's supplies refill. */
	public static final int	HOLD			= 12;

	/** Bars close and open over the scene. */
	public static final int	FADE			= 13;

	/** spacing, frames: the shutter closes, leaving the screen black. */
	public static final int	INTRO			= 14;

	/** The party's other members walk to the leader. */
	public static final int	FOLLOW			= 15;

	/** The followers leave. */
	public static final int	LEAVE			= 16;

	/** Waits until every member's actor has arrived. */
	public static final int	WAIT_FOLLOWERS	= 17;

	public static final int	RESTORE			= 18;

	/** shop id: the buy, sell and leave menu. */
	public static final int	SHOP			= 19;

	/** scene, column, row: goes to the scene, arriving on that tile. */
	public static final int	DOOR			= 20;

	/** t: text shown a comma-separated part at a time; the right soft key skips it. */
	public static final int	INTRO_TEXT		= 21;

	/** row length, frames of sprite 127: shown a row at a time until the right soft key. */
	public static final int	GRID			= 22;

	/** actor id: the actor leaves the game for good. */
	public static final int	HIDE			= 23;

	/** index, value: GameData.setCounter; counter 0 counts ticks down to the time-up message. */
	public static final int	COUNTER			= 24;

	/** The eight challenge values (MainScreen.challengeData): the challenge game starts. */
	public static final int	CHALLENGE		= 25;

	/** id: the story progress (GameData.getProgress()[0]) moves on to it; it never goes back. */
	public static final int	PROGRESS		= 26;

	/** The script being run. */
	public ScriptStep[]		commands;

	private int				position;

	/** Whether the command at position has started and is waited for. */
	private boolean			waiting;

	private final String[]	texts;

	private final SceneScreen	scene;

	public ScriptRunner(byte[] data, SceneScreen scene) {
		this.scene = scene;
		String[] read = new String[0];
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			read = new String[in.readShort()];
			for (int i = 0; i < read.length; ++i)
				read[i] = in.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
		}
		texts = read;
	}

	public void begin(ScriptStep[] steps) {
		commands = steps;
		position = 0;
		waiting = false;
	}

	public int position() {
		return position;
	}

	public boolean isFinished() {
		return (commands == null) || (position >= commands.length);
	}

	/** The field's hints show while no script runs. */
	public boolean isHudEnabled() {
		return isFinished();
	}

	/** Runs commands until one waits or changes what the scene shows. */
	public void step() {
		while (!isFinished()) {
			ScriptStep s = commands[position];
			if (waiting) {
				if (!isDone(s))
					return;
				waiting = false;
				++position;
				continue;
			}
			switch (run(s)) {
				case 1:
					waiting = true;
					return;
				case 2:
					++position;
					return;
				case 3:
					// A jump has set the position.
					break;
				default:
					++position;
					break;
			}
		}
	}

	private boolean isDone(ScriptStep s) {
		switch (s.op) {
			case EFFECT:
				return !scene.effectActive;
			case WAIT_FOLLOWERS:
				return scene.allFollowersReady();
			default:
				return scene.isMessageClosed();
		}
	}

	/** 0 goes on, 1 waits for the command, 2 ends the tick's run after it, 3 has jumped. */
	private int run(ScriptStep s) {
		int[] a = s.args;
		GameCanvas canvas = GameCanvas.getInstance();
		switch (s.op) {
			case SPEECH:
				scene.showSpeech(a[0], texts[a[1]], a[2], 0);
				return 1;
			case TEXT:
				scene.showText(texts[a[0]]);
				return 1;
			case MESSAGE:
				scene.showMessage(a[0]);
				return 1;
			case QUESTION:
				scene.showOptions(texts[a[0]], texts[a[1]], texts[a[2]]);
				return 1;
			case IF_ANSWER:
				position = (scene.getSelection() == a[0]) ? position + 1 : a[1];
				return 3;
			case JUMP:
				position = a[0];
				return 3;
			case FLAG:
				scene.onFlag(a[0], a[1]);
				// Flag 4 opens the description; the script waits for it.
				return scene.isMessageClosed() ? 0 : 1;
			case EFFECT:
				scene.startEffect(a[0], a[1], a[2]);
				return 1;
			case MOVE:
				scene.moveTo(members(a, 3), a[1], a[2], a[0] != 0);
				return 0;
			case MOVE_TARGET:
				scene.moveToTarget(members(a, 2), a[0], a[1]);
				return 0;
			case BATTLE:
				GameConfig.getInstance().setStageIds(a);
				canvas.startBattle(scene.sceneId, 1, true);
				return 2;
			case PANEL:
				GameConfig.getInstance().setStageIds(a);
				GameCanvas.getBattle().load(scene.sceneId, 1, true);
				scene.startPanelFade();
				return 2;
			case HOLD:
				scene.startHold();
				return 2;
			case FADE:
				scene.startFade();
				return 2;
			case INTRO:
				scene.startIntro(a[0], a[1]);
				return 2;
			case FOLLOW:
				scene.moveFollowers();
				return 0;
			case LEAVE:
				scene.stopFollowers();
				return 0;
			case WAIT_FOLLOWERS:
				return 1;
			case RESTORE:
				scene.restoreParty();
				return 0;
			case SHOP:
				scene.onPicked(a[0]);
				return 2;
			case DOOR:
				GameData.getInstance().setDestination(a[0],
						a[1] * TileMap.TILE_WIDTH + (TileMap.TILE_WIDTH >> 1),
						a[2] * TileMap.TILE_HEIGHT + (TileMap.TILE_HEIGHT >> 1));
				enter(canvas, a[0]);
				return 2;
			case INTRO_TEXT:
				scene.dialog = DialogScreen.getInstance(scene);
				scene.dialog.showIntro(texts[a[0]]);
				return 1;
			case GRID:
				int[][] grid = new int[(a.length - 1) / a[0]][a[0]];
				for (int i = 1; i < a.length; ++i)
					grid[(i - 1) / a[0]][(i - 1) % a[0]] = a[i];
				scene.dialog = DialogScreen.getInstance(scene);
				scene.dialog.showGrid(grid);
				return 1;
			case HIDE:
				Actor.hide(a[0]);
				if (scene.getActor(a[0]) != null)
					scene.getActor(a[0]).remove();
				return 0;
			case COUNTER:
				GameData.getInstance().setCounter(a[0], a[1]);
				return 0;
			case CHALLENGE:
				// Scene 0 stands for the challenge's own first scene (SceneScreen.runStage).
				MainScreen.challengeMode = true;
				MainScreen.challengeStarted = false;
				MainScreen.challengeData = a;
				GameData.getInstance().setDestination(-1, 0, 0);
				enter(canvas, 0);
				return 2;
			case PROGRESS:
				int[] progress = GameData.getInstance().getProgress();
				progress[0] = Math.max(progress[0], a[0]);
				return 0;
			default:
				return 0;
		}
	}

	/** The member indexes from argument from on. */
	private static int[] members(int[] a, int from) {
		int[] indexes = new int[a.length - from];
		System.arraycopy(a, from, indexes, 0, indexes.length);
		return indexes;
	}

	/** The loading screen takes the game into the scene (the menu's resume). */
	private static void enter(GameCanvas canvas, int sceneId) {
		GameData.getInstance().setSceneId(sceneId);
		canvas.handleMenuAction(25);
	}
}
