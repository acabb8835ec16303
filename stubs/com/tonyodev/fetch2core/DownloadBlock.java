// Stand-in for Fetch 2's DownloadBlock (com.tonyodev.fetch2core), not served by any registry: only the members this app calls.
package com.tonyodev.fetch2core;

/** One byte range of a download (this stand-in always uses a single block). */
public interface DownloadBlock {
    int getDownloadId();
    int getBlockPosition();
    long getDownloadedBytes();
}
