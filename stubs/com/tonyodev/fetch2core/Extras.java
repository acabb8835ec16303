// Stand-in for Fetch 2's Extras (com.tonyodev.fetch2core), not served by any registry: only the members this app calls.
package com.tonyodev.fetch2core;

import java.util.HashMap;
import java.util.Map;

/** String key/value data attached to a request. */
public class Extras {
    protected final Map<String, String> map;

    public Extras() { this.map = new HashMap<>(); }
    public Extras(Map<String, String> map) { this.map = new HashMap<>(map); }

    public synchronized String getString(String key, String defaultValue) {
        String value = map.get(key);
        return value == null ? defaultValue : value;
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        String value = map.get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /** A copy of the data. */
    public synchronized Map<String, String> getMap() { return new HashMap<>(map); }
}
