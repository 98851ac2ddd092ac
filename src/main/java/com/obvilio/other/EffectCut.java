package com.obvilio.other;

/**
 * The sell list of the other shops.
 */
public class EffectCut extends Effect {
	public EffectCut() {
		super(new int[] { 4, 5, 6, 7 }, true);
	}
}
