package com.obvilio.other;

/**
 * The sell list of shop 0.
 */
public class EffectBlink extends Effect {
	public EffectBlink() {
		super(new int[] { 4, 5 }, true);
	}
}
