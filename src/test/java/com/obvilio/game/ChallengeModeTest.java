package com.obvilio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import com.obvilio.script.ScriptRunner;
import com.obvilio.script.ScriptStep;

/** A challenge game starts where its data says, with its party, money, levels and counter. */
public class ChallengeModeTest {

	@Test
	public void challengeStartsAtItsSceneWithItsPartyMoneyLevelsAndCounter() throws Exception {
		SceneScreen field = FieldPlay.newGame();
		GameCanvas canvas = GameCanvas.getInstance();
		int[] challenge = { 1, 3, 1, 1, 600, 4, 3, 10 };
		try {
			ScriptPlayer.getInstance().load(new ScriptStep[] { new ScriptStep(ScriptRunner.CHALLENGE,
					challenge) }, field.scriptRunner);
			TestGame.frames(3);
			assertEquals(0, canvas.state);
			// While it loads the answer key is taken, the others are not.
			assertTrue(SceneScreen.getInstance().handleKey(1, 1));
			assertFalse(SceneScreen.getInstance().handleKey(2, 1));

			SceneScreen scene = FieldPlay.play(canvas);
			GameData data = GameData.getInstance();
			assertEquals(3, scene.sceneId);
			assertEquals(3, data.getSceneId());
			assertEquals(1000, data.getMoney());
			assertFalse(data.partyFlags()[0]);
			assertTrue(data.partyFlags()[1]);
			assertEquals(4, data.getMember(1).getLevel());
			assertTrue(data.turnsLeft > 500);
			assertTrue(MainScreen.challengeStarted);

			// A new game afterwards is a plain one again: level 1, not the challenge's.
			FieldPlay.newGame();
			assertEquals(1, data.getMember(0).getLevel());
		} finally {
			MainScreen.challengeMode = false;
			MainScreen.challengeData = new int[8];
		}
	}
}
