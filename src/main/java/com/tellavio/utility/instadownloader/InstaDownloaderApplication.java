/*
 * Sets up the shared singletons once per process, before any activity is created. It starts
 * preferences, analytics and auto-download, then the download manager, which gets its fetcher set
 * up before its cleanup is scheduled.
 */
package com.tellavio.utility.instadownloader;

import android.app.Application;

import com.tellavio.utility.instadownloader.download2.DownloadManager;
import com.tellavio.utility.instadownloader.settings.AnalyticsTracker;
import com.tellavio.utility.instadownloader.settings.AutoDownloadManager;
import com.tellavio.utility.instadownloader.settings.GeneralPreferences;

/** Creates and initialises the singletons the code reads before use. */
public final class InstaDownloaderApplication extends Application {
    @Override
    public void onCreate() {
        // Application.onCreate runs before any activity's onCreate, so the singletons initialised
        // below are ready when the screens first read them.
        super.onCreate();
        GeneralPreferences.companion.getInstance().initialize(this);
        AnalyticsTracker.companion.getInstance().initialize(this);
        AutoDownloadManager.companion.getInstance().initialize();
        DownloadManager downloadManager = DownloadManager.companion.getInstance();
        downloadManager.initFetch(this, 2);
        downloadManager.scheduleCleanup();
    }
}
