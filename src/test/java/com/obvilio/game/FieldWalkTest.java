package com.obvilio.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The leader walks the map, the view follows and each block's actors appear. */
public class FieldWalkTest {

	@Test
	public void leaderWalksViewFollowsBlockActorsAppearByDepth() throws Exception {
		SceneScreen scene = FieldPlay.newGame();
		Actor leader = scene.player();
		assertEquals(5, leader.tileX());
		assertEquals(15, leader.tileY());
		assertEquals(0, scene.viewX);
		assertNull(scene.getActor(4));

		FieldPlay.walk(TestGame.RIGHT, 20);
		assertEquals(25, leader.tileX());
		TestGame.frames(10);
		// The view keeps the leader in the middle of the screen.
		assertEquals((leader.posX >> 10) - 160, scene.viewX >> 10);
		// The monster of the block now in view takes part, with its marker.
		assertTrue(scene.getActor(4).hasMarker());
		for (int i = 1; i < scene.actorCount; i++) {
			assertTrue(scene.actors[i - 1].posY <= scene.actors[i].posY);
		}
	}

	@Test
	public void blockedTilesAndActorsStopTheLeader() throws Exception {
		SceneScreen scene = FieldPlay.newGame();
		Actor leader = scene.player();
		// The map's edge.
		FieldPlay.walk(TestGame.LEFT, 8);
		assertEquals(1, leader.tileX());
		// The elder stands at 9,11.
		FieldPlay.walk(TestGame.RIGHT, 8);
		FieldPlay.walk(TestGame.UP, 6);
		assertEquals(9, leader.tileX());
		assertEquals(12, leader.tileY());
	}
}
