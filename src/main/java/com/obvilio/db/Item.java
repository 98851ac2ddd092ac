package com.obvilio.db;

/**
 * An item of the game's database. Category is 1-based, matching GameText.itemCategoryNames + 1.
 * Price is what a shop asks, cost the MP a skill needs, count the item's own worth (a piece of
 * equipment's bonus), shown when it has neither; effect is the HP a use restores, and target type
 * 2 means the whole party.
 */
public class Item {
	private final String name;
	private final String description;
	private final int category;
	private final int price;
	private final int cost;
	private final int count;
	private final int effect;
	private final int targetType;

	Item(String name, String description, int category, int price, int cost, int count, int effect,
			int targetType) {
		this.name = name;
		this.description = description;
		this.category = category;
		this.price = price;
		this.cost = cost;
		this.count = count;
		this.effect = effect;
		this.targetType = targetType;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getCategory() {
		return category;
	}

	public int getPrice() {
		return price;
	}

	public int getCost() {
		return cost;
	}

	public int getCount() {
		return count;
	}

	public int getEffect() {
		return effect;
	}

	public int getTargetType() {
		return targetType;
	}
}
