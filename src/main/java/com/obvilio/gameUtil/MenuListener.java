package com.obvilio.gameUtil;

/**
 * Receives the outcome of a PagedListScreen popup list: the chosen index, or the cancel.
 */
public interface MenuListener {
	void onChosen(int index);

	void reset();
}
