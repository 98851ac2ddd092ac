package com.obvilio.other;

/**
 * The goods of shop 4 and any later shop: materials.
 */
public class MaterialShopGoods extends ShopList {
	public MaterialShopGoods() {
		super(new int[] { 4, 5, 6 }, false);
	}
}
