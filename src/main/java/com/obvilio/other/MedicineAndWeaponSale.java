package com.obvilio.other;

/**
 * What shops 1 and 2 buy: medicines and weapons.
 */
public class MedicineAndWeaponSale extends ShopList {
	public MedicineAndWeaponSale() {
		super(new int[] { 1, 2, 3, 7 }, true);
	}
}
