package com.obvilio.other;

/**
 * The goods of shop 2, the weaponsmith.
 */
public class WeaponsmithGoods extends ShopList {
	public WeaponsmithGoods() {
		super(new int[] { 7 }, false);
	}
}
