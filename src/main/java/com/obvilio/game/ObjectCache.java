package com.obvilio.game;

import java.util.Hashtable;

/**
 * Objects kept under int keys. GameCanvas keeps its level records here, one CacheEntry per stage id.
 */
public class ObjectCache {
    private Hashtable table = new Hashtable();

    /** Returns the object stored under key, or null when there is none. */
    public Object get(int key) {
        return table.get(new Integer(key));
    }

    /** Stores value under key, replacing what was there. */
    public void put(int key, Object value) {
        table.put(new Integer(key), value);
    }
}
