package com.obvilio.engine;

import static org.junit.Assert.*;

import org.junit.Test;

import com.obvilio.game.GameCanvas;
import com.obvilio.game.TestGame;

/** The MIDlet starts in the emulator, drives frames and shows the title menu at 320x240. */
public class GameMIDletTest {

	@Test
	public void startShowsTheTitleMenuFullScreen() throws Exception {
		GameCanvas canvas = TestGame.boot();
		assertTrue(TestGame.framesBeforeTakeOver() >= 3);
		assertEquals(320, canvas.getWidth());
		assertEquals(240, canvas.getHeight());
		assertEquals(0, TestGame.stateAtTakeOver());
		int[] screen = TestGame.firstScreen();
		int painted = 0;
		for (int i = 0; i < screen.length; i++) {
			if ((screen[i] & 0xFFFFFF) != 0xFFFFFF) {
				painted++;
			}
		}
		// The title menu covers the screen with its panel: far more than a few stray pixels.
		assertTrue(painted > screen.length / 2);
	}
}
