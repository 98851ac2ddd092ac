package com.obvilio.other;

/**
 * The goods of shop 0, the general store: herbs, ore, hides and cloth.
 */
public class EffectSlide extends Effect {
	public EffectSlide() {
		super(new int[] { 1, 4, 5, 15 }, false);
	}
}
