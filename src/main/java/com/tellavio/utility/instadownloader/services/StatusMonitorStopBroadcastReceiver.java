package com.tellavio.utility.instadownloader.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellavio.utility.instadownloader.utils.ClipboardUtils;

import e.n.b.Intrinsics;

public final class StatusMonitorStopBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.b(context, "context");
        Intrinsics.b(intent, "intent");
        ClipboardUtils.permissionChecker.stopStatusMonitor(context);
    }
}
