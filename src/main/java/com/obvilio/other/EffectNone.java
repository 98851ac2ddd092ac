package com.obvilio.other;

/**
 * The goods of shop 4 and any later shop: materials.
 */
public class EffectNone extends Effect {
	public EffectNone() {
		super(new int[] { 4, 5, 6 }, false);
	}
}
