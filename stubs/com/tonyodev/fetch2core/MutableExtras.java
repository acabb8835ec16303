// Stand-in for Fetch 2's MutableExtras (com.tonyodev.fetch2core), not served by any registry: only the members this app calls.
package com.tonyodev.fetch2core;

/** Extras that can be filled in. */
public class MutableExtras extends Extras {
    public MutableExtras() { super(); }
    public synchronized void putString(String key, String value) { map.put(key, value); }
    public synchronized void putBoolean(String key, boolean value) { map.put(key, String.valueOf(value)); }
}
