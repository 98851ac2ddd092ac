package com.obvilio.other;

/**
 * The buy list of shop 2.
 */
public class EffectWipe extends Effect {
	public EffectWipe() {
		super(new int[] { 6, 7 }, false);
	}
}
