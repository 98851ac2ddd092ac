package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

import com.obvilio.gameUtil.DialogScreen;
import com.obvilio.util.GameUi;

/** The field's battle event against stages 1 and 2, fought with the keys. */
public class BattleTest {

	private static Object battle(String name) throws Exception {
		Field field = Battle.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(GameCanvas.getBattle());
	}

	/** A new game with a herb, walked to the guard of the battle event, hit points set first. */
	private static GameCanvas startBattle(int hp) throws Exception {
		FieldPlay.newGame();
		GameCanvas canvas = GameCanvas.getInstance();
		GameData.getInstance().getMember(0).setHp(hp);
		GameData.getInstance().getMember(1).setHp(hp);
		GameData.getInstance().addItem(1, 1);
		FieldPlay.walk(TestGame.RIGHT, 30);
		for (int i = 0; i < 40 && canvas.state != 2; i++) {
			TestGame.press(TestGame.FIRE);
		}
		assertEquals(2, canvas.state);
		assertEquals(2, GameConfig.getInstance().getStageCount());
		Field random = GameUi.class.getDeclaredField("random");
		random.setAccessible(true);
		((Random) random.get(null)).setSeed(7);
		return canvas;
	}

	/**
	 * Fights with the given command until the battle is over. Returns what was seen: 1 an enemy
	 * used an item, 2 the scoreboard, 4 the party table.
	 */
	private static int fight(GameCanvas canvas, int command) throws Exception {
		int seen = 0;
		Field instance = DialogScreen.class.getDeclaredField("instance");
		instance.setAccessible(true);
		for (int i = 0; i < 3000 && canvas.state == 2; i++) {
			int state = (Integer) battle("state");
			if (state == 6) {
				int kind = (Integer) FieldPlay.get((DialogScreen) instance.get(null), "state");
				seen |= kind == 9 ? 2 : kind == 10 ? 4 : 0;
			}
			if (state == 2) {
				for (int k = 0; k < command; k++) {
					TestGame.press(TestGame.DOWN);
				}
				TestGame.press(TestGame.FIRE);
				command = 0;
			} else {
				TestGame.press(state == 6 ? TestGame.FIRE : 0);
			}
			String log = (String) battle("message");
			seen |= log.startsWith("敌人") && log.contains("使用") ? 1 : 0;
		}
		return seen;
	}

	private static int held(GameData data) {
		return data.getItemCount(1) + data.getItemCount(2) + data.getItemCount(4) + data.getItemCount(5);
	}

	@Test
	public void winningPaysMoneyExperienceAndItemsThenPlayResumes() throws Exception {
		GameCanvas canvas = startBattle(999);
		GameData data = GameData.getInstance();
		int money = data.getMoney();
		int items = held(data);
		PartyMember leader = data.getMember(0);
		int level = leader.getLevel();
		// The first command is the item: 止血草 from the popup.
		TestGame.frames(12);
		TestGame.press(TestGame.DOWN);
		TestGame.press(TestGame.DOWN);
		TestGame.press(TestGame.FIRE);
		TestGame.press(TestGame.FIRE);
		assertEquals(items - 1, held(data));
		assertEquals(7, fight(canvas, 0));
		assertEquals(1, canvas.state);
		assertEquals(money + 60 + 90, data.getMoney());
		assertEquals(level + 1, leader.getLevel());
		assertEquals(30 - 20 * level, leader.getExp());
		assertEquals(items + 1, held(data));
		// The monster has gone for good, and its event with it: acting at its tile again pays nothing.
		for (int i = 0; i < 40; i++) {
			TestGame.press(TestGame.FIRE);
		}
		assertTrue(Actor.isHidden(4));
		assertEquals(1, canvas.state);
		assertEquals(money + 60 + 90, data.getMoney());
	}

	@Test
	public void losingRestoresThePartyAndReturnsToTheField() throws Exception {
		GameCanvas canvas = startBattle(1);
		GameData data = GameData.getInstance();
		int money = data.getMoney();
		fight(canvas, 1);
		assertEquals(1, canvas.state);
		assertEquals(money, data.getMoney());
		assertEquals(data.getMember(0).getAttributes()[4], data.getMember(0).getHp());
		// The script stopped at the battle: the monster stays, and acting again fights it again.
		assertFalse(Actor.isHidden(4));
		for (int i = 0; i < 40 && canvas.state != 2; i++) {
			TestGame.press(TestGame.FIRE);
		}
		assertEquals(2, canvas.state);
	}
}
