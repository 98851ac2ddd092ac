package com.obvilio.other;

/**
 * The rows a ShopScreen shows and what choosing one of them does. Each row is picked with a
 * quantity between getMinIndex and getMaxIndex.
 */
public interface DataSource {
	/** Rebuilds the rows from the current game state. */
	void load();

	int getCount();

	/** The row's name and value columns. */
	String[] getRow(int index);

	/** The row's description. */
	String getTitle(int index);

	int getMinIndex(int index);

	int getMaxIndex(int index);

	/** Carries out the choice; the message to show, or null to return to the list. */
	String getAction(int index, int quantity);

	/** The three lines the quantity popup shows. */
	String[] getLabels(int index, int quantity);
}
