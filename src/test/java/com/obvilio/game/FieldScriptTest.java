package com.obvilio.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** Acting at an actor runs its script; the answer to its question steers it. */
public class FieldScriptTest {

	private static int position() {
		return ScriptPlayer.getInstance().runner().position();
	}

	@Test
	public void talkLineWithFaceAndSpeakerThenTheAnswerSteersTheScript() throws Exception {
		SceneScreen scene = FieldPlay.newGame();
		FieldPlay.walk(TestGame.RIGHT, 4);
		FieldPlay.walk(TestGame.UP, 4);
		TestGame.press(TestGame.FIRE);
		assertEquals(0, FieldPlay.dialogState(scene));
		assertEquals("村长", FieldPlay.get(scene.dialog, "title"));
		assertEquals(152, FieldPlay.get(scene.dialog, "iconId"));

		// The second answer skips to the elder's farewell.
		FieldPlay.pressUntil(scene, TestGame.FIRE, 3);
		TestGame.press(TestGame.DOWN);
		TestGame.press(TestGame.FIRE);
		assertEquals(1, scene.getSelection());
		assertEquals(11, position());
		FieldPlay.pressUntil(scene, TestGame.FIRE, 6);
		TestGame.frames(20);
		assertFalse(ScriptPlayer.getInstance().isRunning());

		// The first answer goes on to the blessing and the companion.
		TestGame.press(TestGame.FIRE);
		FieldPlay.pressUntil(scene, TestGame.FIRE, 3);
		TestGame.press(TestGame.FIRE);
		assertEquals(0, scene.getSelection());
		assertEquals(3, position());
	}

	@Test
	public void doorTileLoadsTheNextSceneAtItsArrival() throws Exception {
		SceneScreen scene = FieldPlay.newGame();
		FieldPlay.walk(TestGame.DOWN, 1);
		FieldPlay.walk(TestGame.RIGHT, 33);
		FieldPlay.walk(TestGame.UP, 1);
		FieldPlay.walk(TestGame.RIGHT, 1);
		scene = FieldPlay.play(GameCanvas.getInstance());
		assertEquals(2, scene.sceneId);
		assertEquals(2, GameData.getInstance().getSceneId());
		assertEquals(1, scene.player().tileX());
		assertEquals(7, scene.player().tileY());
	}
}
