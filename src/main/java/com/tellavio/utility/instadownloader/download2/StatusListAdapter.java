package com.tellavio.utility.instadownloader.download2;

import c.d.a.Func;

import com.tonyodev.fetch2.Download;

import e.n.b.Intrinsics;

import java.util.List;

final class StatusListAdapter<R> implements Func<List<? extends Download>> {
   final DownloadManager.DownloadListCallback callback;

   StatusListAdapter(DownloadManager.DownloadListCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void call(List<? extends Download> it) {
      Intrinsics.b(it, "it");

      DownloadManager.DownloadListCallback listCallback = this.callback;
      if (listCallback != null) {
         listCallback.onDownloadsReceived(it);
      }

   }
}
