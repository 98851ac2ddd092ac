package com.obvilio.other;

/**
 * The rows a ShopScreen shows and what choosing one of them does. Each row is picked with a
 * quantity between getMinQuantity and getMaxQuantity.
 */
public interface DataSource {
	/** Rebuilds the rows from the current game state. */
	void load();

	int getCount();

	/** The row's name and value columns. */
	String[] getRow(int index);

	/** The row's description. */
	String getDescription(int index);

	int getMinQuantity(int index);

	int getMaxQuantity(int index);

	/** Carries out the choice; the message to show, or null to return to the list. */
	String perform(int index, int quantity);

	/** The three lines the quantity popup shows. */
	String[] getQuantityLines(int index, int quantity);
}
