package com.obvilio.other;

/**
 * The goods of shop 3, the armourer.
 */
public class ArmourerGoods extends ShopList {
	public ArmourerGoods() {
		super(new int[] { 15, 9, 11 }, false);
	}
}
