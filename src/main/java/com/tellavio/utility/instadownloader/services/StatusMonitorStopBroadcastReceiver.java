/*
 * Receives a broadcast and passes its context to ClipboardUtils.stopStatusDownloader. The intent's
 * action and extras are never read, so any intent delivered to this receiver triggers the stop.
 */
package com.tellavio.utility.instadownloader.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellavio.utility.instadownloader.utils.ClipboardUtils;

import kotlin.jvm.internal.Intrinsics;

public final class StatusMonitorStopBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        ClipboardUtils.INSTANCE.stopStatusDownloader(context);
    }
}
