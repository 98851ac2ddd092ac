package com.obvilio.other;

/**
 * The buy list of shop 1.
 */
public class EffectFade extends Effect {
	public EffectFade() {
		super(new int[] { 5, 6 }, false);
	}
}
