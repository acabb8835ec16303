/*
 * A GridLayoutManager that lays out a RecyclerView like the stock one but catches any exception
 * from the layout pass, logs a fixed debug line and carries on.
 */
package com.tellavio.utility.instadownloader.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class WrapContentGridLayoutManager extends GridLayoutManager {
    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WrapContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Layout failures are logged instead of crashing the list.
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A null state throws here, before the guarded call, so this case is not caught.
        Intrinsics.checkParameterIsNotNull(state, "state");
        try {
            // If the superclass throws partway through, the pass ends with whatever views it had
            // placed by then.
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // Only a fixed message is logged, not the exception itself.
            Logger.Companion.logDebug("onLayoutChildren exception.....");
        }
    }
}
