package com.obvilio.game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import com.obvilio.engine.GameMIDlet;
import com.obvilio.other.GameMenu;
import com.obvilio.util.GameUi;

/** The title menu, the loading screen, save and load, pause and the level records. */
public class TitleMenuTest {
	private GameCanvas canvas;
	private MenuScreen menu;

	@Before
	public void toTitle() throws Exception {
		canvas = TestGame.boot();
		menu = GameCanvas.getMenu();
		canvas.handleMenuAction(2);
		assertEquals(2, menu.menuState);
	}

	/** Picks title row 0 new, 1 continue, 2 load, 3 settings. */
	private void pick(int row) {
		for (int i = 0; i < row; i++) {
			TestGame.press(TestGame.DOWN);
		}
		TestGame.press(TestGame.FIRE);
	}

	/** Frames until play starts; returns how many it took. */
	private int untilPlay() {
		int n = 0;
		while (canvas.state != 1 && n < 400) {
			TestGame.frame();
			n++;
		}
		assertEquals(1, canvas.state);
		return n;
	}

	/** Back to the title, then its load entry, until play starts. */
	private void loadFromTitle() {
		canvas.handleMenuAction(2);
		pick(2);
		untilPlay();
	}

	@Test
	public void titleEntriesDoTheirActions() throws Exception {
		pick(3);
		assertEquals(29, menu.menuState);
		TestGame.press(TestGame.RIGHT_SOFT);
		assertEquals(2, menu.menuState);
		// Exit (the right soft key on the list) ends the MIDlet.
		Field running = GameMIDlet.class.getDeclaredField("running");
		running.setAccessible(true);
		running.setBoolean(canvas.midlet, true);
		MIDletContext host = MIDletBridge.getMIDletContext();
		TestGame.press(TestGame.RIGHT_SOFT);
		assertFalse(running.getBoolean(canvas.midlet));
		// The host drops its context at the exit, and with it the jar's images: give it back.
		MIDletBridge.registerMIDletContext(host);
		GameData.getInstance().setMoney(7);
		pick(0);
		assertEquals(10, menu.menuState);
		assertEquals(500, GameData.getInstance().getMoney());
	}

	@Test
	public void loadingFillsTheBarThenPlaysTheScene() {
		canvas.handleMenuAction(10);
		TestGame.frames(10);
		assertEquals(0, canvas.state);
		assertEquals(20, canvas.progress);
		assertTrue(untilPlay() >= 39);
		assertEquals(GameData.START_SCENE, GameCanvas.getScene().sceneId);
		// A second load must build the new scene, not return the old one.
		FieldScene first = GameCanvas.getScene();
		canvas.handleMenuAction(10);
		untilPlay();
		assertNotSame(first, GameCanvas.getScene());
	}

	@Test
	public void rangeScenesLoadThroughTheCache() {
		int[][] cases = { { 50, 50 }, { 77, 75 } };
		for (int i = 0; i < cases.length; i++) {
			canvas.handleMenuAction(10);
			untilPlay();
			GameData.getInstance().setSceneId(cases[i][0]);
			canvas.handleMenuAction(25);
			untilPlay();
			assertEquals(cases[i][0], GameCanvas.getScene().sceneId);
			assertSame(GameCanvas.getScene(), GameConfig.getCachedObject(cases[i][1]));
		}
	}

	@Test
	public void savedGameLoadsBackWithItsPlayTimeAndAnEmptySlotStartsFresh() throws Exception {
		canvas.handleMenuAction(10);
		FieldPlay.play(canvas);
		GameData data = GameData.getInstance();
		// A second save, the game menu's, replaces the first and keeps the leader's place.
		GameUi.saveSlot(0);
		data.setMoney(4321);
		canvas.restoreTime(new int[] { 1, 2 });
		FieldPlay.walk(TestGame.RIGHT, 3);
		for (int i = 0; i < 40 && canvas.state != 3; i++) {
			TestGame.press(TestGame.LEFT_SOFT);
		}
		GameMenu.getInstance().show(7);
		data.setMoney(0);
		canvas.restoreTime(new int[] { 0, 0 });
		loadFromTitle();
		assertEquals(4321, data.getMoney());
		assertEquals(8, SceneScreen.getInstance().player().tileX());
		assertEquals(15, SceneScreen.getInstance().player().tileY());
		byte[] time = canvas.encodeTime();
		assertEquals(1, time[0]);
		assertEquals(2, time[1]);

		RecordStore.deleteRecordStore("save0");
		loadFromTitle();
		assertEquals(500, data.getMoney());
		assertEquals(0, canvas.encodeTime()[0]);

		// A save cut short loads as an empty slot does, not as what was left half read.
		GameUi.saveSlot(0);
		RecordStore store = RecordStore.openRecordStore("save0", false);
		store.setRecord(1, store.getRecord(1), 0, 4);
		store.closeRecordStore();
		data.setMoney(4321);
		canvas.restoreTime(new int[] { 1, 2 });
		loadFromTitle();
		assertEquals(500, data.getMoney());
		assertEquals(0, canvas.encodeTime()[0]);
	}

	@Test
	public void continueReplaysTheSceneFromItsEntry() {
		canvas.handleMenuAction(10);
		untilPlay();
		GameData.getInstance().setMoney(9);
		canvas.handleMenuAction(2);
		pick(1);
		untilPlay();
		assertEquals(500, GameData.getInstance().getMoney());
	}

	@Test
	public void pauseScreenReturnsToTheStateBeforeIt() {
		canvas.handleMenuAction(10);
		untilPlay();
		canvas.hideNotify();
		assertEquals(6, canvas.state);
		TestGame.press(TestGame.FIRE);
		assertEquals(6, canvas.state);
		TestGame.press(TestGame.RIGHT_SOFT);
		assertEquals(1, canvas.state);
		// A pause request from the MIDlet leaves play for the title list, once.
		canvas.requestPause();
		TestGame.frame();
		assertEquals(0, canvas.state);
		assertEquals(2, menu.menuState);
		assertFalse(canvas.pendingAction);
	}

	@Test
	public void hidingTheSettingsPageReturnsToTheList() {
		pick(3);
		canvas.hideNotify();
		assertEquals(2, menu.menuState);
		TestGame.press(TestGame.RIGHT_SOFT);
		assertEquals(0, canvas.state);
	}

	@Test
	public void levelRecordsAreFoundPerStageAndTheGroupPicksTheTune() {
		canvas.handleMenuAction(10);
		untilPlay();
		canvas.storeLevelEntry(3, 40);
		assertTrue(canvas.hasEntry(GameData.START_SCENE, 3));
		assertFalse(canvas.hasEntry(GameData.START_SCENE, 4));
		assertFalse(canvas.hasEntry(GameData.START_SCENE + 1, 3));
		// Scene 1 is in the second level group.
		assertEquals(2, GameCanvas.findLevelGroup());
	}
}
