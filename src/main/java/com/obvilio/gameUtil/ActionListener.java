package com.obvilio.gameUtil;

/**
 * Receives the choice made in a DialogScreen.
 */
public interface ActionListener {
	void onDialogClosed(int index);
}
