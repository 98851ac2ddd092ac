package com.obvilio.game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import com.obvilio.gameUtil.DialogScreen;

/** Drives a new game in the field for the field tests. */
public final class FieldPlay {
	private FieldPlay() {
	}

	/** A new game from the title menu, played until the scene's fade has ended. */
	static SceneScreen newGame() throws Exception {
		GameCanvas canvas = TestGame.boot();
		canvas.handleMenuAction(10);
		return play(canvas);
	}

	/** Frames until the canvas plays a scene in state 0. */
	public static SceneScreen play(GameCanvas canvas) {
		for (int i = 0; i < 400 && !(canvas.state == 1 && SceneScreen.getInstance().state == 0); i++) {
			TestGame.frame();
		}
		assertEquals(1, canvas.state);
		assertEquals(0, SceneScreen.getInstance().state);
		return SceneScreen.getInstance();
	}

	/** Steps the leader a tile at a time; a blocked step only turns it. */
	public static void walk(int key, int tiles) {
		for (int i = 0; i < tiles; i++) {
			TestGame.hold(key, 2);
			TestGame.frames(8);
		}
	}

	/** The state of the scene's open message, -1 when none. */
	public static int dialogState(SceneScreen scene) throws Exception {
		return scene.dialog == null ? -1 : (Integer) get(scene.dialog, "state");
	}

	static Object get(DialogScreen dialog, String name) throws Exception {
		Field field = DialogScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(dialog);
	}

	/** Presses the key until the message reaches the state. */
	public static void pressUntil(SceneScreen scene, int key, int state) throws Exception {
		for (int i = 0; i < 40 && dialogState(scene) != state; i++) {
			TestGame.press(key);
		}
		assertEquals(state, dialogState(scene));
	}
}
