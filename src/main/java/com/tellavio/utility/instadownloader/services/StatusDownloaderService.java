/*
 * Runs a foreground service that watches a status folder under external storage for files moved
 * into it. Each moved-in image or video is copied through MediaHelper.saveMedia, and a summary
 * notification is refreshed with running image and video counts. onStartCommand promotes the
 * service to the foreground with zero counts and marks the saver active, onCreate starts the
 * FileWatcher, and onDestroy stops it. A failure while starting reports the exception's class name
 * to analytics, shows a toast and stops the service. The counts are fields of the service
 * instance, so each new instance starts again from zero.
 */
package com.tellavio.utility.instadownloader.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

import com.tellavio.utility.instadownloader.R;
import com.tellavio.utility.instadownloader.model.MediaFileData;
import com.tellavio.utility.instadownloader.settings.AnalyticsTracker;
import com.tellavio.utility.instadownloader.settings.AutoDownloadManager;
import com.tellavio.utility.instadownloader.settings.NotificationHelper;
import com.tellavio.utility.instadownloader.utils.FileWatcher;
import com.tellavio.utility.instadownloader.utils.Logger;
import com.tellavio.utility.instadownloader.utils.MediaFolder;
import com.tellavio.utility.instadownloader.utils.MediaHelper;
import com.tellavio.utility.instadownloader.utils.StatusFolderPaths;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class StatusDownloaderService extends Service {
    /**
     * Built in the constructor from rootFile and eventMask, so both must be assigned before it;
     * onCreate and onDestroy start and stop it.
     */
    private final FileWatcher observer;
    /**
     * Raised only when saveMedia returns true, and passed into every notification refresh; they
     * never decrease while this instance lives.
     */
    private int imageCount;
    private int videoCount;
    /**
     * With only MOVED_TO, events fire for files renamed or moved into the folder, not for files
     * created and written in place.
     */
    private final int eventMask;

    /**
     * Resolved against the external storage root; event paths are names relative to this folder.
     */
    private File rootFile;

    static {
        new Companion(null);
    }

    public StatusDownloaderService() {
        // Runs at construction, before onCreate, so the path is fixed for this instance's whole
        // life.
        this.rootFile = new File(Environment.getExternalStorageDirectory(), StatusFolderPaths.INSTANCE.getStatusFolderPath());
        this.eventMask = FileObserver.MOVED_TO;

        String absolutePath = this.rootFile.getAbsolutePath();

        Intrinsics.checkExpressionValueIsNotNull((Object) absolutePath, "rootFile.absolutePath");

        this.observer = new FileWatcher(absolutePath, this.eventMask) {
            @Override
            public void onFileEvent(int event, String path) {
                // Events with no file name are dropped entirely, without even a notification
                // refresh.
                if (path != null) {
                    MediaFileData mediaFileData = null;
                    if (MediaFolder.Companion.isImageFile(path)) {
                        // The event name is joined to rootFile for the full source path, while
                        // getName of the bare name gives the file name.
                        mediaFileData = new MediaFileData(new File(StatusDownloaderService.this.rootFile, path).getAbsolutePath(), new File(path).getName(), false, MediaFileData.MediaFilter.IMAGE, false, 20, null);
                    } else if (MediaFolder.Companion.isVideoFile(path)) {
                        mediaFileData = new MediaFileData(new File(StatusDownloaderService.this.rootFile, path).getAbsolutePath(), new File(path).getName(), false, MediaFileData.MediaFilter.VIDEO, false, 20, null);
                    }
                    // Files that are neither image nor video stay null here and are not saved, but
                    // the notification is still refreshed below with unchanged counts.
                    if (mediaFileData != null) {
                        if (MediaHelper.Companion.saveMedia(StatusDownloaderService.this.getApplicationContext(), mediaFileData, false)) {
                            // Uses the same test as above; mediaFileData is only built for images
                            // or videos, so the else branch always counts a video.
                            if (MediaFolder.Companion.isImageFile(path)) {
                                StatusDownloaderService.this.imageCount = StatusDownloaderService.this.imageCount + 1;
                            } else {
                                StatusDownloaderService.this.videoCount = StatusDownloaderService.this.videoCount + 1;
                            }
                        }
                    }
                    // Example: after two saved images and one video whose save returned false, the
                    // notification shows 2 images and 0 videos.
                    StatusDownloaderService.this.showNotification(StatusDownloaderService.this.imageCount, StatusDownloaderService.this.videoCount);
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Analytics reports the downloader as enabled only if startWatching returned without
            // throwing.
            startWatching();
            AnalyticsTracker.companion.getInstance().sendAutoDownloadStateAnalytics(true);
        } catch (Exception e) {
            handleStartError(e);
        }
    }

    @Override
    public void onDestroy() {
        Logger.Companion.showToast(getApplicationContext(), getString(R.string.status_downloader_stopped));
        stopWatching();
        AnalyticsTracker.companion.getInstance().sendAutoDownloadStateAnalytics(false);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Uses the same notification id as showNotification, so each later notify replaces
            // this notification instead of adding a new one.
            startForeground(48, NotificationHelper.Companion.getInstance().buildStatusSummaryNotification(this, "com.tellavio.utility.instadownloader.status_download", 0, 0));
            Logger.Companion.showToast(getApplicationContext(), getString(R.string.whatsapp_status_downloader_started));
            AutoDownloadManager.companion.getInstance().setStatusSaverActive(true);
        } catch (Exception e) {
            handleStartError(e);
        }
        // Returned whether or not the try block succeeded; sticky services are recreated by the
        // system after being killed, with counts back at zero.
        return START_STICKY;
    }

    private void startWatching() {
        this.observer.startWatching();
    }

    private void stopWatching() {
        this.observer.stopWatching();
    }

    private void showNotification(int imageCount, int videoCount) {
        Notification notification = NotificationHelper.Companion.getInstance().buildStatusSummaryNotification(this, "com.tellavio.utility.instadownloader.status_download", imageCount, videoCount);
        NotificationManagerCompat.from(getApplicationContext()).notify(48, notification);
    }

    /**
     * A null exception is reported as "Exception".
     */
    private void handleStartError(Exception e) {
        String msg = e != null ? e.getClass().getSimpleName() : null;
        if (msg == null) {
            msg = "Exception";
        }
        AnalyticsTracker.companion.getInstance().sendAutoDownloadFailedAnalytics(msg);
        Logger.Companion.showToast(getApplicationContext(), getString(R.string.failed_to_start_status_downloader));
        stopSelf();
    }

    /**
     * Has no members; the static initializer creates a single instance that nothing reads.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
