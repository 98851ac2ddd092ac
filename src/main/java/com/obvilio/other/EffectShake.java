package com.obvilio.other;

/**
 * The sell list of shops 1 and 2.
 */
public class EffectShake extends Effect {
	public EffectShake() {
		super(new int[] { 5, 6, 7 }, true);
	}
}
