package com.obvilio.other;

/**
 * The buy list of shop 0.
 */
public class EffectSlide extends Effect {
	public EffectSlide() {
		super(new int[] { 4, 5 }, false);
	}
}
