/*
 * A LinearLayoutManager that lays out a RecyclerView like the stock one but catches any exception
 * from the layout pass and logs a fixed debug line instead of letting it propagate.
 */
package com.tellavio.utility.instadownloader.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
        // The null check runs after super(context) returns, so the superclass constructor has
        // already received the value.
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // This overload rejects a null attribute set, even though the superclass constructor has
        // already accepted it.
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    }

    // Layout failures are logged instead of crashing the list.
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A null state throws here, outside the try, so that case is not swallowed.
        Intrinsics.checkParameterIsNotNull(state, "state");
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // The message is fixed, and the exception's type and stack trace are dropped.
            Logger.Companion.logDebug("onLayoutChildren exception.....");
        }
    }
}
