package com.obvilio.other;

/**
 * The goods of shop 3, the armourer.
 */
public class EffectPulse extends Effect {
	public EffectPulse() {
		super(new int[] { 15, 9, 11 }, false);
	}
}
