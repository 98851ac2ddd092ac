package com.obvilio.other;

/**
 * The goods of shop 1, the apothecary: medicines.
 */
public class ApothecaryGoods extends ShopList {
	public ApothecaryGoods() {
		super(new int[] { 1, 2, 3 }, false);
	}
}
