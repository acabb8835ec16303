/*
 * Saves each item of a media list on a background thread through MediaHelper.saveMedia, reporting
 * progress as (done, total) pairs to a weakly held listener. The context is also held weakly. If
 * that reference is null or cleared, saveMedia receives a null context. Cancellation stops the
 * loop. onCancelled then routes into onPostExecute, which calls onSaveCancelled instead of
 * onSaved. Callbacks are skipped when no listener was set or it has been collected.
 */
package com.tellavio.utility.instadownloader.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tellavio.utility.instadownloader.model.MediaFileData;
import com.tellavio.utility.instadownloader.utils.MediaHelper;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SaveMediaTask extends AsyncTask<Unit, Integer, ArrayList<MediaFileData>> {
    private final List<MediaFileData> mediaList;
    /**
     * Optional; may be null, and it does not keep the context alive while the task runs.
     */
    private final WeakReference<Context> context;
    /**
     * Null until setListener is called; every callback checks both the reference and its target.
     */
    private WeakReference<SaveListener> listener;

    public SaveMediaTask(List<MediaFileData> list, WeakReference<Context> weakReference) {
        Intrinsics.checkParameterIsNotNull(list, "mediaList");
        this.mediaList = list;
        this.context = weakReference;

    }

    @Override
    protected ArrayList<MediaFileData> doInBackground(Unit... param) {
        Intrinsics.checkParameterIsNotNull(param, "param");
        try {
            // Half-second pause before the first save; an interrupt is swallowed and saving
            // continues.
            Thread.sleep(500);
        } catch (Exception unused) {
        }
        ArrayList<MediaFileData> arrayList = new ArrayList<>();
        for (MediaFileData mediaDatax : this.mediaList) {
            if (!isCancelled()) {
                // saveMedia's boolean result is ignored, so every attempted item ends up in the
                // returned list, even if its save failed.
                MediaHelper.Companion.saveMedia(this.context != null ? this.context.get() : null, mediaDatax, false);
                arrayList.add(mediaDatax);
                // Example: with four items, progress arrives as (1, 4), (2, 4), (3, 4) and (4, 4).
                publishProgress(new Integer[]{Integer.valueOf(arrayList.size()), Integer.valueOf(this.mediaList.size())});
            } else {
                // Returns only the items handled before cancellation; AsyncTask passes them to
                // onCancelled.
                return arrayList;
            }
        }
        if (!isCancelled()) {
            try {
                // The trailing pause happens only after a full, uncancelled run.
                Thread.sleep(500);
            } catch (Exception unused2) {
            }
        }
        return arrayList;
    }

    public final void setListener(SaveListener saveListener) {
        Intrinsics.checkParameterIsNotNull(saveListener, "listener");
        this.listener = new WeakReference(saveListener);
    }

    @Override
    protected void onPostExecute(ArrayList<MediaFileData> arrayList) {
        Intrinsics.checkParameterIsNotNull(arrayList, "savedList");
        super.onPostExecute(arrayList);
        // isCancelled is true here only when called from onCancelled, so a cancelled run never
        // reaches onSaved.
        if (!isCancelled()) {
            WeakReference<SaveListener> weakReference = this.listener;
            if (weakReference != null) {
                SaveListener saveListener = (SaveListener) weakReference.get();
                if (saveListener != null) {
                    saveListener.onSaved(arrayList);
                }
            }
        } else {
            WeakReference<SaveListener> weakReference2 = this.listener;
            if (weakReference2 != null) {
                SaveListener saveListener2 = (SaveListener) weakReference2.get();
                if (saveListener2 != null) {
                    saveListener2.onSaveCancelled();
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
                    SaveListener saveListener = null;
                    WeakReference<SaveListener> weakReference = this.listener;
                    if (weakReference != null) {
                        saveListener = weakReference.get();
                    }
                    SaveListener saveListener2 = saveListener;
                    if (saveListener2 != null) {
                        saveListener2.onSaveProgress(intValue, intValue2);
                    }
                }
            }
        }
    }

    public interface SaveListener {
        void onSaveProgress(int progress, int total);

        void onSaved(ArrayList<MediaFileData> arrayList);

        void onSaveCancelled();
    }
}
