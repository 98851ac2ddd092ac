/*
 * Checks the rules behind an enemy's turn: cycling item slots, stun, the low-health critical
 * phase, the warning limit and per-turn events. setUp boots the game, seeds the shared random so
 * every roll repeats from run to run, resets GameData and loads a battle. It then takes the first
 * two enemies from the private enemies array by reflection. Each test drives an enemy with tick,
 * onHit, updateAnimation, rollCritical, tryTriggerEvent and nextTurn, and reads its public fields.
 */
package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** The rules an enemy turn rests on, on stages 1 (type 60) and 2 (type 67, a special stage). */
public class BattleRulesTest {
	private Battle ctx;
	private Enemy plain;
	private Enemy special;

	@Before
	public void setUp() throws Exception {
		TestGame.boot();
		// GameUi's random is a private static, read with get(null); seed 5 makes the loops below
		// that wait on a roll end at the same step each run.
		Field random = com.obvilio.util.GameUi.class.getDeclaredField("random");
		random.setAccessible(true);
		((java.util.Random) random.get(null)).setSeed(5);
		GameData.getInstance().reset();
		ctx = Battle.init();
		// With these ids and load(1, 1, true), enemies[0] is tested as the plain enemy and
		// enemies[1] as the special one.
		GameConfig.getInstance().setStageIds(new int[] { 1, -1, 2 });
		ctx.load(1, 1, true);
		Field f = Battle.class.getDeclaredField("enemies");
		f.setAccessible(true);
		plain = ((Enemy[]) f.get(ctx))[0];
		special = ((Enemy[]) f.get(ctx))[1];
	}

	/**
	 * Reads the private currentIndex, the item slot the enemy's last tick chose.
	 */
	private static int slot(Enemy e) throws Exception {
		Field f = Enemy.class.getDeclaredField("currentIndex");
		f.setAccessible(true);
		return f.getInt(e);
	}

	@Test
	public void itemSlotsCycleSkippingEmptyOnesAndAStunnedTurnUsesNone() throws Exception {
		// Stage 1 slots are {1, -1, 3}.
		plain.tick();
		assertEquals(0, slot(plain));
		// The hit stuns the enemy, so the next tick leaves the slot at 0 instead of advancing it.
		plain.onHit();
		plain.tick();
		assertEquals(0, slot(plain));
		// Stun only wears off through animation updates; ticks alone would stay stuck.
		while (plain.isStunned()) {
			plain.updateAnimation();
		}
		// From slot 0 the next tick skips the empty middle slot to 2; the index is then asserted
		// as -1 before it wraps to 0.
		int[] expected = { 2, -1, 0 };
		for (int i = 0; i < expected.length; i++) {
			plain.tick();
			assertEquals(expected[i], slot(plain));
		}
	}

	@Test
	public void criticalRollOnlyAtLowHealthStartsTheSpecialPhase() {
		// maxHealth 40: low health is 8 or less, inclusive.
		plain.health = 9;
		// 9 is one above the threshold, so none of 200 seeded rolls may succeed.
		for (int i = 0; i < 200; i++) {
			assertFalse(plain.rollCritical());
		}
		boolean phase = false;
		for (int i = 0; i < 200 && !phase; i++) {
			// Health is set back to 8 on each pass to keep the enemy at the boundary while
			// ticking.
			plain.health = 8;
			plain.tick();
			phase = plain.activeCount == 1 && plain.party[0] == plain;
		}
		assertTrue(phase);
		assertSame(plain, plain.party[0]);
	}

	@Test
	public void warningFixesTheLimitOnlyOnASpecialStageAtLowHealth() {
		// At 13 the special enemy is not low enough, and the plain one never warns, even at 1.
		special.health = 13;
		special.onHit();
		assertFalse(special.needsWarning());
		assertEquals(3, special.limit);
		plain.health = 1;
		assertFalse(plain.needsWarning());
		plain.tick();
		assertEquals(2, plain.limit);

		// At 12 the hit fixes the limit at 40; it outlasts the stun and a tick, and full health
		// lets a tick bring it to 1.
		special.health = 12;
		special.onHit();
		assertEquals(40, special.limit);
		while (special.isStunned()) {
			special.updateAnimation();
		}
		special.tick();
		assertEquals(40, special.limit);
		special.health = special.maxHealth;
		special.tick();
		assertEquals(1, special.limit);
	}

	@Test
	public void anEventFiresOncePerTurnWhileItsChancesLast() {
		// Stage 1: event ids 1 then 3, with chances 30 then 10.
		int fired = -1;
		for (int i = 0; i < 500 && fired < 0; i++) {
			// The first event may take many rolls to fire; it is asserted to be id 1, the first in
			// order.
			fired = plain.tryTriggerEvent();
		}
		assertEquals(1, fired);
		// Once an event has fired, no other fires in the same turn.
		for (int i = 0; i < 100; i++) {
			assertEquals(-1, plain.tryTriggerEvent());
		}
		plain.nextTurn();
		fired = -1;
		for (int i = 0; i < 2000 && fired < 0; i++) {
			fired = plain.tryTriggerEvent();
		}
		assertEquals(3, fired);
		plain.nextTurn();
		// Both events have been used, so none fires on any later roll.
		for (int i = 0; i < 200; i++) {
			assertEquals(-1, plain.tryTriggerEvent());
		}
	}
}
