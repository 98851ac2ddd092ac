package com.obvilio.util;

import static org.junit.Assert.*;

import org.junit.Test;

import com.obvilio.game.GameCanvas;
import com.obvilio.game.TestGame;

/** Music and sound level: the settings page, the area tune after loading, stop and toggle. */
public class MusicTest {

	private void untilPlay(GameCanvas canvas) {
		for (int i = 0; i < 400 && canvas.state != 1; i++) {
			TestGame.frame();
		}
		assertEquals(1, canvas.state);
	}

	@Test
	public void areaTuneStartsAfterLoadingStopsOnLeavingAndToggles() throws Exception {
		GameCanvas canvas = TestGame.boot();
		canvas.handleMenuAction(24);
		TestGame.press(TestGame.RIGHT);
		assertEquals(20, GameUi.getSoundLevel());
		assertTrue(GameUi.isEnabled());
		try {
			canvas.handleMenuAction(10);
			untilPlay(canvas);
			assertTrue(GameUi.music.isActive());
			GameUi.toggleEnabled();
			assertFalse(GameUi.music.isActive());
			GameUi.toggleEnabled();
			assertTrue(GameUi.music.isActive());
			canvas.handleMenuAction(2);
			assertFalse(GameUi.music.isActive());
			// Hidden and shown again, the title stays silent.
			canvas.hideNotify();
			TestGame.press(TestGame.RIGHT_SOFT);
			assertEquals(0, canvas.state);
			assertFalse(GameUi.music.isActive());
			// So does it when a pause request took the game there (action 8).
			canvas.handleMenuAction(10);
			untilPlay(canvas);
			canvas.requestPause();
			TestGame.frame();
			canvas.hideNotify();
			TestGame.press(TestGame.RIGHT_SOFT);
			assertEquals(0, canvas.state);
			assertFalse(GameUi.music.isActive());
		} finally {
			GameUi.setSoundLevel(0);
		}
		assertFalse(GameUi.isEnabled());
	}

	@Test
	public void aMissingTunePlaysNothing() {
		MusicPlayer manager = MusicPlayer.create(1, new String[] { "/res/none.mid" });
		manager.setEnabled(true);
		manager.open(1, -1);
		assertFalse(manager.isActive());
		manager.open(2, -1);
		assertFalse(manager.isActive());
	}
}
