/*
 * Holds the process-wide map from each watched File to its FileWatcher set; FileWatcher locks on
 * this map.
 */
package com.tellavio.utility.instadownloader.utils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class WatcherRegistry
{
    private static Map<File, Set<FileWatcher>> watchers = new LinkedHashMap<>();
    
    public static final Map<File, Set<FileWatcher>> getWatchers() {
        return WatcherRegistry.watchers;
    }
}
