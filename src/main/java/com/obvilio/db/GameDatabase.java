package com.obvilio.db;

/**
 * The game's fixed data: items and recipes by id (id 0 is no item), and the battle stages.
 */
public class GameDatabase {
	private static GameDatabase instance;

	private final Item[] items = {
		null,
		// ITEMS (id 1..): name, description, category, price, cost, count, effect, target type
		new Item("止血草", "常见的草药，恢复一名队员三十点生命。", 2, 20, 0, 0, 30, 1),
		new Item("金创药", "治外伤的良药，恢复一名队员八十点生命。", 2, 60, 0, 0, 80, 1),
		new Item("行军丹", "行军常备的丹药，恢复全队五十点生命。", 2, 150, 0, 0, 50, 2),
		new Item("铁矿石", "打造兵器用的矿石。", 3, 15, 0, 0, 0, 0),
		new Item("兽皮", "结实的兽皮，可以入药，也能制甲。", 3, 10, 0, 0, 0, 0),
		new Item("灵木", "生有灵气的木材。", 3, 25, 0, 0, 0, 0),
		new Item("青铜剑", "寻常的青铜长剑，攻击加十。", 4, 200, 0, 10, 0, 0),
		new Item("回春术", "仙术，恢复一名队员三十点生命。", 1, 0, 4, 0, 30, 1),
		new Item("皮甲", "兽皮缝制的护甲，防御加六。", 4, 150, 0, 6, 0, 0),
		new Item("铁剑", "亲手打造的铁剑，攻击加十六。", 4, 0, 0, 16, 0, 0),
		new Item("护心镜", "护住心口的铜镜，防御加十。", 4, 300, 0, 10, 0, 0),
		new Item("疗伤诀", "仙术，恢复一名队员六十点生命。", 1, 0, 8, 0, 60, 1),
		new Item("甘霖咒", "仙术，恢复全队四十点生命。", 1, 0, 12, 0, 40, 2),
		new Item("回天诀", "仙术，恢复一名队员一百二十点生命。", 1, 0, 20, 0, 120, 1),
		new Item("布衣", "粗布缝的衣裳，防御加二。", 4, 50, 0, 2, 0, 0),
	};

	private final Recipe[] recipes = {
		null,
		// RECIPES (id 1..): name, description, materials, counts, type, result id
		new Recipe("金创药", "金创药（止血草×3　兽皮×1）恢复一名队员八十点生命。", new int[] { 1, 5 },
				new int[] { 3, 1 }, 2, 2),
		new Recipe("铁剑", "铁剑（铁矿石×3　灵木×1）比青铜剑更锋利的长剑。", new int[] { 4, 6 },
				new int[] { 3, 1 }, 5, 10),
	};

	private GameDatabase() {
	}

	public static GameDatabase getInstance() {
		if (instance == null) {
			instance = new GameDatabase();
		}
		return instance;
	}

	/** The tables live in memory once built, so nothing stays open after start-up. */
	public static void closeStore() {
		getInstance();
	}

	/** The item of the given id, or null when there is none. */
	public Item getItem(int id) {
		return id > 0 && id < items.length ? items[id] : null;
	}

	/** The recipe of the given id, or null when there is none. */
	public Recipe getRecipe(int id) {
		return id > 0 && id < recipes.length ? recipes[id] : null;
	}

	public StageData getStageData(int id) {
		return StageData.get(id);
	}
}
