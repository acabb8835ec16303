// Stand-in for Fetch 2's NetworkType (com.tonyodev.fetch2), not served by any registry: only the members this app calls.
package com.tonyodev.fetch2;

/** Networks a request may use (stored only; this stand-in does not check connectivity). */
public enum NetworkType {
    GLOBAL_OFF, ALL, WIFI_ONLY
}
