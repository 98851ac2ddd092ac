package com.obvilio.db;

/**
 * A crafting recipe: two materials with the count of each, and the result. Type 2 makes an item,
 * type 5 a piece of equipment.
 */
public class Recipe {
	private final String name;
	private final String description;
	private final int[] materials;
	private final int[] materialCounts;
	private final int type;
	private final int resultId;

	Recipe(String name, String description, int[] materials, int[] materialCounts, int type,
			int resultId) {
		this.name = name;
		this.description = description;
		this.materials = materials;
		this.materialCounts = materialCounts;
		this.type = type;
		this.resultId = resultId;
	}

	public String getName() {
		return name;
	}

	/** Holds its notes between full-width parentheses. */
	public String getDescription() {
		return description;
	}

	public int[] getMaterials() {
		return materials;
	}

	public int[] getMaterialCounts() {
		return materialCounts;
	}

	public int getType() {
		return type;
	}

	public int getResultId() {
		return resultId;
	}
}
