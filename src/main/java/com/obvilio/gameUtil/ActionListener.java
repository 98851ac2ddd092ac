package com.obvilio.gameUtil;

/**
 * Receives the choice made in a DialogScreen.
 */
public interface ActionListener {
	void clearDialog(int index);
}
