// Stand-in for Fetch 2's Func (com.tonyodev.fetch2core), not served by any registry: only the members this app calls.
package com.tonyodev.fetch2core;

/** Callback receiving one result. */
public interface Func<R> {
    void call(R result);
}
