// Stand-in for Fetch 2's Priority (com.tonyodev.fetch2), not served by any registry: only the members this app calls.
package com.tonyodev.fetch2;

/** Request priority (stored only; downloads start in the order they were queued). */
public enum Priority {
    LOW, NORMAL, HIGH
}
