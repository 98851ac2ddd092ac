package com.obvilio.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The message kinds the field opens show, close as they should and report the choice. */
public class FieldDialogTest {

	@Test
	public void fieldMessagesShowCloseAndReportTheChoice() throws Exception {
		SceneScreen scene = FieldPlay.newGame();
		// The question: the cursor moves over the answers only.
		scene.showOptions("问", "甲", "乙");
		TestGame.frame();
		assertEquals(3, FieldPlay.dialogState(scene));
		TestGame.press(TestGame.DOWN);
		TestGame.press(TestGame.DOWN);
		TestGame.press(TestGame.FIRE);
		assertTrue(scene.isMessageClosed());
		assertEquals(1, scene.getSelection());

		// A preset message waits for the key; a text closes by itself.
		scene.showMessage(1);
		TestGame.frames(30);
		assertEquals(6, FieldPlay.dialogState(scene));
		TestGame.press(TestGame.FIRE);
		assertTrue(scene.isMessageClosed());
		scene.showText("文");
		TestGame.frames(15);
		assertTrue(scene.isMessageClosed());

		// The description closes with the key.
		scene.onFlag(4, 0);
		assertEquals(4, FieldPlay.dialogState(scene));
		TestGame.press(TestGame.FIRE);
		assertTrue(scene.isMessageClosed());

		// The shop menu: the select key picks leave.
		scene.onPicked(0);
		TestGame.frame();
		assertEquals(5, FieldPlay.dialogState(scene));
		TestGame.press(TestGame.LEFT_SOFT);
		assertEquals(2, scene.getSelection());
		assertEquals(0, scene.state);

		// Intro text closes with the right soft key.
		scene.dialog = com.obvilio.gameUtil.DialogScreen.getInstance(scene);
		scene.dialog.showIntro("甲,乙");
		TestGame.frame();
		assertEquals(8, FieldPlay.dialogState(scene));
		TestGame.press(TestGame.RIGHT_SOFT);
		assertTrue(scene.isMessageClosed());
	}
}
