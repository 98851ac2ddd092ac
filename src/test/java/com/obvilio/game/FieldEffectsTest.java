/*
 * Checks that field effects start and end: the black-out flag, the burst effect, the fade, the
 * shutter intro, the hold, party restore, the panel into battle, followers, the masked pose and
 * the counter. Each test starts a new game, calls the scene's effect method directly, then
 * advances frames and reads scene.state, flags or screen pixels.
 */
package com.obvilio.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The field effects show and end. */
public class FieldEffectsTest {

	/**
	 * Waits at most 200 frames, then asserts, so a state that is never reached fails the test
	 * instead of hanging it.
	 */
	private static void untilState(SceneScreen scene, int state) {
		for (int i = 0; i < 200 && scene.state != state; i++) {
			TestGame.frame();
		}
		assertEquals(state, scene.state);
	}

	@Test
	public void blackOutBurstFadeAndShutterShowAndEnd() throws Exception {
		SceneScreen scene = FieldPlay.newGame();
		scene.onFlag(1, 1);
		// Flag 1 set to 1 paints the screen black, checked as colour 0 at pixel 100,60; set to 0
		// it shows the field again.
		assertEquals(0, TestGame.pixel(TestGame.frame(), 100, 60));
		scene.onFlag(1, 0);
		assertTrue(TestGame.pixel(TestGame.frame(), 100, 60) != 0);

		scene.startEffect(0, 9, 9);
		assertTrue(scene.effectActive);
		TestGame.frames(40);
		assertFalse(scene.effectActive);

		scene.startFade();
		// The fade passes through state 23 before returning to play in state 0.
		untilState(scene, 23);
		untilState(scene, 0);

		// The shutter closes into the black-out.
		scene.startIntro(24, 12);
		// The shutter enters state 18 at once and leaves the screen black when it ends.
		assertEquals(18, scene.state);
		untilState(scene, 0);
		assertEquals(0, TestGame.pixel(TestGame.frame(), 100, 60));
		// Clears the black-out the shutter left.
		scene.onFlag(1, 0);
	}

	@Test
	public void holdRefillsSuppliesAndRestoreHealsTheParty() throws Exception {
		SceneScreen scene = FieldPlay.newGame();
		GameData data = GameData.getInstance();
		// Herbs are emptied and the leader's hit points dropped so that the refill and the heal
		// can both be seen.
		data.removeItem(1, 99);
		data.getMember(0).setHp(1);
		scene.startHold();
		// By state 13 the hold has refilled item 1 to 3.
		untilState(scene, 13);
		assertEquals(3, data.getItemCount(1));
		untilState(scene, 0);
		scene.restoreParty();
		assertEquals(data.getMember(0).getAttributes()[4], data.getMember(0).getHp());
	}

	@Test
	public void panelAndTitleCardLeadToTheBattleAndPlayGoesOnAfterIt() throws Exception {
		SceneScreen scene = FieldPlay.newGame();
		GameCanvas canvas = GameCanvas.getInstance();
		// The battle is loaded first, so the panel fade can go on into it.
		GameConfig.getInstance().setStageIds(new int[] { 1, 2 });
		GameCanvas.getBattle().load(scene.sceneId, 1, true);
		scene.startPanelFade();
		// The panel waits in state 10 for the fire key before the canvas switches to battle.
		untilState(scene, 10);
		TestGame.press(TestGame.FIRE);
		for (int i = 0; i < 20 && canvas.state != 2; i++) {
			TestGame.frame();
		}
		assertEquals(2, canvas.state);
		// startGame returns the canvas to the field within 3 frames, with the scene back in state
		// 0.
		canvas.startGame();
		TestGame.frames(3);
		assertEquals(1, canvas.state);
		assertEquals(0, scene.state);
	}

	@Test
	public void followersComeAlongAndLeave() throws Exception {
		SceneScreen scene = FieldPlay.newGame();
		scene.moveFollowers();
		// Actor 151 is the follower moveFollowers brought in.
		Actor follower = scene.getActor(151);
		assertTrue(follower.following);
		for (int i = 0; i < 20 && !scene.allFollowersReady(); i++) {
			TestGame.frame();
		}
		assertTrue(scene.allFollowersReady());
		// The follower takes the leader's last tile.
		FieldPlay.walk(TestGame.RIGHT, 2);
		assertEquals(scene.player().tileX() - 1, follower.tileX());
		scene.stopFollowers();
		assertTrue(follower.removed);
	}

	@Test
	public void startingActorTakesThePoseOfItsMaskedStatus() throws Exception {
		SceneScreen scene = FieldPlay.newGame();
		Actor elder = scene.getActor(1);
		elder.action = 0;
		// With this status and action 0, one frame is enough to give the actor action 4.
		elder.status = 0x80000002;
		TestGame.frame();
		assertEquals(4, elder.action);
	}

	@Test
	public void counterRunsOutIntoTheTimeUpMessage() throws Exception {
		SceneScreen scene = FieldPlay.newGame();
		// A counter of 5 runs out within 5 frames and opens the time-up message in dialog state 6.
		GameData.getInstance().setCounter(0, 5);
		TestGame.frames(5);
		assertEquals(6, FieldPlay.dialogState(scene));
		assertEquals(GameText.timeUpMessage, FieldPlay.get(scene.dialog, "text"));
	}
}
