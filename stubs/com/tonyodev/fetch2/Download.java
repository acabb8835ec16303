// Stand-in for Fetch 2's Download (com.tonyodev.fetch2), not served by any registry: only the members this app calls.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

/** A download as seen by callers: a snapshot taken when it was handed out. */
public interface Download {
    int getId();
    String getUrl();
    String getFile();
    Status getStatus();
    /** 0..100, or -1 while the total size is unknown. */
    int getProgress();
    Extras getExtras();
    Request getRequest();
    long getDownloadedBytesPerSecond();
    long getDownloaded();
    /** Total size in bytes, or -1 when unknown. */
    long getTotal();
    Error getError();
}
