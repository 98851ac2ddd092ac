package com.obvilio.other;

/**
 * The buy list of the other shops.
 */
public class EffectNone extends Effect {
	public EffectNone() {
		super(new int[] { 4, 5, 6, 7 }, false);
	}
}
