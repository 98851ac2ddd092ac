package com.obvilio.game;

/**
 * The game clock and the guards every screen checks before it acts. Nothing in the game raises a
 * guard, so in play each of them answers false.
 */
public final class GameFlags {

	private GameFlags() {
	}

	public static long currentMillis() {
		return System.currentTimeMillis();
	}

	public static boolean primaryGuard() {
		return false;
	}

	public static boolean secondaryGuard() {
		return false;
	}

	public static boolean isBlocked() {
		return false;
	}

	public static boolean isInputBlocked() {
		return false;
	}

	public static boolean isInputLocked() {
		return false;
	}

	public static boolean isPaused() {
		return false;
	}

	public static boolean isLocked() {
		return false;
	}

	public static boolean isBusy() {
		return false;
	}

	public static boolean isPopupDisabled() {
		return false;
	}

	public static boolean isUseLocked() {
		return false;
	}
}
