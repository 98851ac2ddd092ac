package com.obvilio.game;

import java.util.Hashtable;

/**
 * The values recorded for one stage, each under an int key.
 */
public class CacheEntry {
    private Hashtable values = new Hashtable();

    /** Records value under key; a later set with the same key replaces it. */
    public void set(int key, int value) {
        values.put(new Integer(key), new Integer(value));
    }

    /** Returns the value recorded under key, or null when none was. */
    public Integer get(int key) {
        return (Integer) values.get(new Integer(key));
    }
}
