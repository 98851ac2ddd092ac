package com.obvilio.other;

import com.obvilio.db.GameDatabase;
import com.obvilio.db.Item;
import com.obvilio.game.GameData;

/**
 * A shop list: a buy list offers its goods for the money held, a sell list takes those of its goods
 * the party holds. Both trade at the item's price.
 */
public abstract class ShopList implements DataSource {
	private final int[] goods;
	private final boolean selling;
	private int[] itemIds = new int[0];

	protected ShopList(int[] goods, boolean selling) {
		this.goods = goods;
		this.selling = selling;
	}

	public void load() {
		GameData gameData = GameData.getInstance();
		int count = 0;
		int[] ids = new int[goods.length];
		for (int i = 0; i < goods.length; i++) {
			// A sell list shows only what the party holds.
			if (!selling || gameData.getItemCount(goods[i]) > 0) {
				ids[count++] = goods[i];
			}
		}
		itemIds = new int[count];
		System.arraycopy(ids, 0, itemIds, 0, count);
	}

	public int getCount() {
		return itemIds.length;
	}

	private Item getItem(int index) {
		return GameDatabase.getInstance().getItem(itemIds[index]);
	}

	public String[] getRow(int index) {
		return new String[] { getItem(index).getName(), Integer.toString(getItem(index).getPrice()) };
	}

	public String getDescription(int index) {
		return getItem(index).getDescription();
	}

	/** 1, or 0 when not even one can be traded. */
	public int getMinQuantity(int index) {
		return Math.min(1, getMaxQuantity(index));
	}

	/** Selling is bounded by the stock held, buying by what the money pays for. */
	public int getMaxQuantity(int index) {
		if (selling) {
			return GameData.getInstance().getItemCount(itemIds[index]);
		}
		return GameData.getInstance().getMoney() / getItem(index).getPrice();
	}

	public String perform(int index, int quantity) {
		if (quantity <= 0) {
			return null;
		}
		GameData gameData = GameData.getInstance();
		int total = quantity * getItem(index).getPrice();
		String name = getItem(index).getName() + "×" + quantity;
		if (selling) {
			gameData.removeItem(itemIds[index], quantity);
			gameData.setMoney(gameData.getMoney() + total);
			return "卖出" + name;
		}
		gameData.setMoney(gameData.getMoney() - total);
		gameData.addItem(itemIds[index], quantity);
		return "买入" + name;
	}

	public String[] getQuantityLines(int index, int quantity) {
		return new String[] { getItem(index).getName() + " 持有" + GameData.getInstance().getItemCount(itemIds[index]),
				"总价：" + quantity * getItem(index).getPrice(), "数量：" + quantity };
	}
}
