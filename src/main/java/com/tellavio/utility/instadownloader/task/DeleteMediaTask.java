/*
 * Deletes the files of a given media list on a background thread, reporting progress as (done,
 * total) pairs and handing the processed items to a listener. The listener is held weakly and must
 * be set before results arrive; if it was never set or has been collected, callbacks are skipped.
 * Cancellation ends the loop early. onCancelled then routes into onPostExecute, which sees
 * isCancelled and calls the listener's onCancelled instead of onDeleted.
 */
package com.tellavio.utility.instadownloader.task;

import android.os.AsyncTask;

import com.tellavio.utility.instadownloader.model.MediaFileData;
import com.tellavio.utility.instadownloader.utils.MediaHelper;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DeleteMediaTask extends AsyncTask<Unit, Integer, ArrayList<MediaFileData>> {
    private final List<MediaFileData> mediaList;
    /**
     * Weak so the task does not keep its listener, such as a screen, alive; null until setListener
     * is called.
     */
    private WeakReference<DeleteListener> listener;

    public DeleteMediaTask(List<MediaFileData> mediaList) {
        Intrinsics.checkParameterIsNotNull(mediaList, "mediaList");
        this.mediaList = mediaList;
    }

    @Override
    protected ArrayList<MediaFileData> doInBackground(Unit... param) {
        Intrinsics.checkParameterIsNotNull(param, "param");
        try {
            // Waits one second before the first deletion; an interrupt is swallowed and deletion
            // goes ahead.
            Thread.sleep(1000);
        } catch (Exception unused) {
        }
        ArrayList<MediaFileData> arrayList = new ArrayList<>();
        for (MediaFileData mediaFileData : this.mediaList) {
            if (!isCancelled()) {
                // deleteFile's result is not checked, so the returned list holds every item
                // attempted, not only the ones that were removed.
                MediaHelper.Companion.deleteFile(mediaFileData.getPath());
                arrayList.add(mediaFileData);
                // Example: for three items, the listener receives (1, 3), (2, 3) and then (3, 3).
                publishProgress(Integer.valueOf(arrayList.size()), Integer.valueOf(this.mediaList.size()));
            } else {
                // Returns the partial list; because the task is cancelled, AsyncTask delivers it
                // to onCancelled rather than onPostExecute.
                return arrayList;
            }
        }
        if (!isCancelled()) {
            try {
                // The closing half-second pause happens only when every item was processed without
                // cancellation.
                Thread.sleep(500);
            } catch (Exception unused2) {
            }
        }
        return arrayList;
    }

    public final void setListener(DeleteListener deleteListener) {
        Intrinsics.checkParameterIsNotNull(deleteListener, "listener");
        this.listener = new WeakReference(deleteListener);
    }

    @Override
    protected void onPostExecute(ArrayList<MediaFileData> arrayList) {
        Intrinsics.checkParameterIsNotNull(arrayList, "deletedList");
        super.onPostExecute(arrayList);
        // Reached with isCancelled true only via onCancelled, in which case the listener gets no
        // list.
        if (!isCancelled()) {
            WeakReference<DeleteListener> weakReference = this.listener;
            if (weakReference != null) {
                DeleteListener deleteListener = (DeleteListener) weakReference.get();
                if (deleteListener != null) {
                    deleteListener.onDeleted(arrayList);
                }
            }
        } else {
            WeakReference<DeleteListener> weakReference2 = this.listener;
            if (weakReference2 != null) {
                DeleteListener deleteListener2 = (DeleteListener) weakReference2.get();
                if (deleteListener2 != null) {
                    deleteListener2.onCancelled();
                }
            }
        }
    }

    // A cancelled task reports here instead of onPostExecute (with no list when it was cancelled before it ran)
    @Override
    protected void onCancelled(ArrayList<MediaFileData> arrayList) {
        onPostExecute(arrayList != null ? arrayList : new ArrayList<MediaFileData>());
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Intrinsics.checkParameterIsNotNull(values, "values");
        super.onProgressUpdate(Arrays.copyOf(values, values.length));
        // Only a pair of non-null values (done, total) is forwarded; any other shape is ignored.
        if (values.length == 2 && values[0] != null && values[1] != null) {
            Integer num = values[0];
            if (num != null) {
                int intValue = num;
                Integer num2 = values[1];
                if (num2 != null) {
                    int intValue2 = num2;
                    DeleteListener deleteListener = null;
                    WeakReference<DeleteListener> weakReference = this.listener;
                    if (weakReference != null) {
                        deleteListener = weakReference.get();
                    }
                    DeleteListener deleteListener2 = deleteListener;
                    if (deleteListener2 != null) {
                        deleteListener2.onProgress(intValue, intValue2);
                    }
                }
            }
        }
    }

    public interface DeleteListener {
        void onDeleted(ArrayList<MediaFileData> arrayList);

        void onProgress(int progress, int total);

        void onCancelled();
    }
}
