/*
 * Maps each Fetch download status, by its ordinal, to a small case number so callers can switch
 * over statuses with plain integers; the table is filled once, when the class loads.
 */
package com.tellavio.utility.instadownloader.download;

import com.tonyodev.fetch2.Status;

/**
 * Ordinal lookup table used when switching over Fetch download statuses.
 */
public final class FetchStatusMapper {

    /**
     * Sized to the number of statuses, so every ordinal is a valid index; any status not set below
     * keeps the default 0.
     */
    public static final int[] $SwitchMap$com$tonyodev$fetch2$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$tonyodev$fetch2$Status[Status.COMPLETED.ordinal()] = 1;
        $SwitchMap$com$tonyodev$fetch2$Status[Status.FAILED.ordinal()] = 2;
        $SwitchMap$com$tonyodev$fetch2$Status[Status.CANCELLED.ordinal()] = 3;
        $SwitchMap$com$tonyodev$fetch2$Status[Status.DELETED.ordinal()] = 4;
        $SwitchMap$com$tonyodev$fetch2$Status[Status.REMOVED.ordinal()] = 5;
        $SwitchMap$com$tonyodev$fetch2$Status[Status.PAUSED.ordinal()] = 6;
        $SwitchMap$com$tonyodev$fetch2$Status[Status.DOWNLOADING.ordinal()] = 7;
    }

 }
