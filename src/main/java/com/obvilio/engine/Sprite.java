package com.obvilio.engine;

/**
 * An engine sprite as GameConfig.engineCache holds it, keyed by entity id.
 */
public class Sprite {
}
