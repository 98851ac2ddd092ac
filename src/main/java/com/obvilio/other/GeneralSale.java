package com.obvilio.other;

/**
 * What shop 0, the general store, buys: every item with a price.
 */
public class GeneralSale extends ShopList {
	public GeneralSale() {
		super(new int[] { 1, 2, 3, 4, 5, 6, 7, 9, 11, 15 }, true);
	}
}
