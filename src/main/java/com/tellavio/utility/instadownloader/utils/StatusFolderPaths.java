/*
 * Provides one fixed relative folder path through a shared singleton.
 */
package com.tellavio.utility.instadownloader.utils;

import java.io.File;

public final class StatusFolderPaths {
    public static final StatusFolderPaths INSTANCE;
    
    public final String getStatusFolderPath() {
        return statusFolderPath;
    }
    
    /**
     * The path is relative with no storage root, so callers must prepend one. It is joined with
     * File.separator, which is "/" on Android.
     */
    private static final String statusFolderPath = "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses";

    private StatusFolderPaths() {
    }

    static {
        INSTANCE = new StatusFolderPaths();
    }
}
