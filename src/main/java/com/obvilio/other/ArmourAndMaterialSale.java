package com.obvilio.other;

/**
 * What shops 3 and 4 and any later shop buy: armour and materials.
 */
public class ArmourAndMaterialSale extends ShopList {
	public ArmourAndMaterialSale() {
		super(new int[] { 4, 5, 6, 9, 11, 15 }, true);
	}
}
