package com.obvilio.other;

/**
 * The goods of shop 2, the weaponsmith.
 */
public class EffectWipe extends Effect {
	public EffectWipe() {
		super(new int[] { 7 }, false);
	}
}
