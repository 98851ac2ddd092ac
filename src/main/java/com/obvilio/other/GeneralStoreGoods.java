package com.obvilio.other;

/**
 * The goods of shop 0, the general store: herbs, ore, hides, spirit wood and cloth.
 */
public class GeneralStoreGoods extends ShopList {
	public GeneralStoreGoods() {
		super(new int[] { 1, 4, 5, 6, 15 }, false);
	}
}
