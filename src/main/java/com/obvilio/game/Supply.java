package com.obvilio.game;

/**
 * A supply the party keeps: a rest fills the item back up to its count.
 */
public class Supply {

	private final int	itemId, count;

	public Supply(int itemId, int count) {
		this.itemId = itemId;
		this.count = count;
	}

	public void refresh() {
		GameData gameData = GameData.getInstance();
		int held = gameData.getItemCount(itemId);
		if (held < count)
			gameData.addItem(itemId, count - held);
	}
}
