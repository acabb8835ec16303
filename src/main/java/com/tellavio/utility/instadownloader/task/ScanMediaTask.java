/*
 * Lists the media in a folder through MediaFolder, using the given type filter and time, and finds
 * the newest modification time among the results. It returns a StatusList of the files and that
 * time, or null when nothing is found. The listener, held weakly, is called only when the scan was
 * not cancelled. No onCancelled override exists, so a cancelled scan reports nothing.
 */
package com.tellavio.utility.instadownloader.task;

import android.os.AsyncTask;

import com.tellavio.utility.instadownloader.model.MediaFileData;
import com.tellavio.utility.instadownloader.model.StatusList;
import com.tellavio.utility.instadownloader.utils.MediaFolder;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ScanMediaTask extends AsyncTask<Unit, Integer, StatusList> {
    private final String path;
    private final MediaFileData.MediaFilter mediaFilter;
    /**
     * Passed unchanged to MediaFolder, which applies it when listing.
     */
    private final long sinceTime;
    private WeakReference<ScanListener> listener;

    public ScanMediaTask(String path, MediaFileData.MediaFilter mediaFilter, long sinceTime) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(mediaFilter, "mediaFilter");
        this.path = path;
        this.mediaFilter = mediaFilter;
        this.sinceTime = sinceTime;
    }

    @Override
    protected StatusList doInBackground(Unit... param) {
        StatusList statusList;
        Intrinsics.checkParameterIsNotNull(param, "param");
        ArrayList<MediaFileData> listMedia = new MediaFolder(this.path, this.mediaFilter, this.sinceTime).listMedia();
        // An empty listing yields null, so onScanned must accept a null StatusList.
        if (!listMedia.isEmpty()) {
            // Starts at 0; for files modified at 1000, 3000 and 2000, the loop ends with 3000.
            long latestModified = 0L;
            for (MediaFileData mediaFileData : listMedia) {
                try {
                    // After cancellation the remaining files are skipped, but the loop still runs
                    // to the end and a StatusList is built, which AsyncTask then does not deliver
                    // to onPostExecute.
                    if (!isCancelled()) {
                        long lastModified = new File(mediaFileData.getPath()).lastModified();
                        if (lastModified > latestModified) {
                            latestModified = lastModified;
                        }
                    }
                } catch (Exception unused) {
                }
            }
            statusList = new StatusList(listMedia, latestModified);
        } else {
            statusList = null;
        }
        return statusList;
    }

    @Override
    protected void onPostExecute(StatusList statusList) {
        super.onPostExecute(statusList);
        // Guards against a cancel that arrives between the background work and delivery.
        if (!isCancelled()) {
            WeakReference<ScanListener> weakReference = this.listener;
            if (weakReference != null) {
                ScanListener scanListener = (ScanListener) weakReference.get();
                if (scanListener != null) {
                    scanListener.onScanned(statusList);
                }
            }
        }
    }

    public final void setListener(ScanListener scanListener) {
        Intrinsics.checkParameterIsNotNull(scanListener, "listener");
        this.listener = new WeakReference<>(scanListener);
    }

    public interface ScanListener {
        void onScanned(StatusList statusList);
    }
}
