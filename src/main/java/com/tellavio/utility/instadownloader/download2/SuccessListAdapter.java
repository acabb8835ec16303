/*
 * Adapts the callback from getDownloads to DownloadListCallback, passing Fetch's list through
 * unchanged.
 */
package com.tellavio.utility.instadownloader.download2;

import com.tonyodev.fetch2core.Func;

import com.tonyodev.fetch2.Download;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

final class SuccessListAdapter<R> implements Func<List<? extends Download>> {
   final DownloadManager.DownloadListCallback callback;

   SuccessListAdapter(DownloadManager.DownloadListCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void call(List<? extends Download> it) {
      Intrinsics.checkParameterIsNotNull(it, "it");

      DownloadManager.DownloadListCallback listCallback = this.callback;
      // A null callback is allowed, and then the list is simply discarded.
      if (listCallback != null) {
         listCallback.onDownloadsReceived(it);
      }

   }
}
