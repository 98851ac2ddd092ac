package com.obvilio.other;

/**
 * The buy list of shop 3.
 */
public class EffectPulse extends Effect {
	public EffectPulse() {
		super(new int[] { 4, 7 }, false);
	}
}
