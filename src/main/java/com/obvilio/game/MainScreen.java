package com.obvilio.game;

import javax.microedition.lcdui.Image;

/**
 * The state of a challenge game and the pictures the story unlocks.
 *
 * <p>challengeData: 0 the challenge's number, 1 the scene it starts in, 2 the answer key (taken
 * as % 3), 3 the party (% 7: 0 the first member, 1 the second, 2 both), 4 the counter (ticks until
 * time is up), 5 the members' level, 6 experience in tens, 7 money in hundreds.
 */
public class MainScreen {

	public static boolean	challengeMode;

	public static boolean	challengeStarted;

	public static int[]		challengeData	= new int[8];

	public static Image[]	images			= new Image[7];
}
