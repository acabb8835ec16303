/*
 * Wraps one Fetch download client behind a lazily created shared instance. Callers run initFetch
 * first. Then downloadPostMedia or downloadMedia build a Request for each media file under DCIM,
 * attach the item's text as extras, enqueue it and record its id on the DownloadFile. Pause,
 * resume, retry, cancel and remove calls pass ids on to Fetch and do nothing while it is unset.
 * Listing calls give Fetch's lists to a DownloadListCallback through StatusListAdapter or
 * SuccessListAdapter, and scheduleCleanup uses that path on its own thread to drop completed
 * records whose files are gone.
 */
package com.tellavio.utility.instadownloader.download2;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.tonyodev.fetch2core.MutableExtras;

import com.tellavio.utility.instadownloader.R;
import com.tellavio.utility.instadownloader.model.DownloadFile;
import com.tellavio.utility.instadownloader.model.DownloadItem;
import com.tellavio.utility.instadownloader.utils.Logger;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DownloadManager {
   /**
    * Entry point for the shared instance; enqueueDownload, downloadPostMedia and downloadMedia
    * route their Fetch calls through it rather than through this.
    */
   public static final DownloadManager.Companion companion = new DownloadManager.Companion((DefaultConstructorMarker) null);
   /**
    * Runs cleanup off the caller's thread; set once in the constructor.
    */
   private ThreadPoolExecutor executor;
   /**
    * Stays null until initFetch runs, and every wrapper below checks it, so calls made before then
    * are silently ignored.
    */
   private Fetch fetch;
   /**
    * Volatile so that the double-checked read in Companion.getInstance sees a fully constructed
    * object.
    */
   private static volatile DownloadManager instance;

   public static final DownloadManager getInstance() {
      return instance;
   }

   public static final void setInstance(DownloadManager newInstance) {
      instance = newInstance;
   }

   private DownloadManager() {
      // One thread and a SynchronousQueue with no capacity, so a task submitted while cleanup is
      // still running is dropped by DiscardPolicy instead of queued.
      ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 100L, TimeUnit.SECONDS, new SynchronousQueue(), new ThreadPoolExecutor.DiscardPolicy());
      this.executor = pool;
   }

   /**
    * The marker argument is ignored; this only gives Companion access to the private constructor.
    */
   public DownloadManager(DefaultConstructorMarker constructorMarker) {
      this();
   }

   /**
    * Builds and enqueues one Fetch request that saves downloadUrl to destinationPath, and returns
    * its id so the caller can store it on the DownloadFile.
    */
   private final int enqueueDownload(String destinationPath, String downloadUrl, DownloadItem item, DownloadFile downloadFile) {
      boolean isVideo = downloadFile.getMediaType() == DownloadFile.FileMediaType.VIDEO;
      Request request = new Request(downloadUrl, destinationPath);
      request.setNetworkType(NetworkType.ALL);
      request.setPriority(Priority.HIGH);
      MutableExtras extras = new MutableExtras();
      // Extras travel with the stored download, so listeners can later tell videos from images and
      // show the post text without the DownloadItem.
      extras.putBoolean("DOWNLOAD_EXTRA_IS_VIDEO", isVideo);
      // Videos are shown by their display url, images by the download url itself
      String displayUrl = downloadUrl;
      if (isVideo) {
         displayUrl = downloadFile.getDisplayUrl();
         // A video with no display url gets an empty string, so the extra is always present.
         if (displayUrl == null) {
            displayUrl = "";
         }
      }
      extras.putString("DOWNLOAD_EXTRA_DISPLAY_URL", displayUrl);
      // Each null text field is stored as an empty string for the same reason.
      String originalUrl = item.getOriginalUrl();
      extras.putString("DOWNLOAD_EXTRA_ORIGINAL_URL", originalUrl == null ? "" : originalUrl);
      String description = item.getDescription();
      extras.putString("DOWNLOAD_EXTRA_DESCRIPTION", description == null ? "" : description);
      String fullName = item.getFullName();
      extras.putString("DOWNLOAD_EXTRA_FULL_NAME", fullName == null ? "" : fullName);
      String tags = item.getTagsText();
      extras.putString("DOWNLOAD_EXTRA_TAGS", tags == null ? "" : tags);
      String fullDescription = item.getFullDescription();
      extras.putString("DOWNLOAD_EXTRA_FULL_DESCRIPTION", fullDescription == null ? "" : fullDescription);
      request.setExtras(extras);
      // Enqueues through the shared instance's Fetch, so nothing is enqueued if initFetch was
      // never called on it.
      companion.getInstance().enqueueRequest(request);
      // The id is read from the request itself, so it is known even though Fetch processes the
      // request asynchronously.
      return request.getId();
   }

   // Removes completed downloads whose files no longer exist on disk
   private final synchronized void cleanup() {
      try {
         Logger.Companion.logDebug("Cleanup started");
         // The list arrives through a callback, so the latch holds this synchronized method until
         // the callback has counted it down, which keeps cleanups from overlapping.
         final CountDownLatch latch = new CountDownLatch(1);
         getDownloadsByStatus(Status.COMPLETED, (DownloadManager.DownloadListCallback) (new DownloadManager.DownloadListCallback() {
            @Override
            public void onDownloadsReceived(List<? extends Download> downloadList) {
               Intrinsics.checkParameterIsNotNull(downloadList, "downloadList");

               try {
                  if (!downloadList.isEmpty()) {
                     ArrayList<Integer> ids = new ArrayList<>();
                     Iterator<? extends Download> iterator = downloadList.iterator();

                     while(iterator.hasNext()) {
                        Download download = iterator.next();
                        // Only records whose target file is missing are collected; files still on
                        // disk keep their completed entry.
                        if (!(new File(download.getFile())).exists()) {
                           ids.add(download.getId());
                        }
                     }

                     if (!ids.isEmpty()) {
                        // With true, Fetch deletes the records, and with them any file that
                        // remains.
                        DownloadManager.this.removeDownloads(ids, true);
                        Logger.Companion.logDebug("Cleanup removed " + ids.size() + " files");
                     }
                  }
               } catch (Exception e) {
                  // Errors are swallowed here so that the countDown below still runs and the
                  // waiting thread is released.
                  ;
               }

               latch.countDown();
            }
         })
         );
         Logger.Companion.logDebug("Cleanup await");
         // Blocks the executor thread, not the caller of scheduleCleanup.
         latch.await();
         Logger.Companion.logDebug("Cleanup complete");
      } catch (Throwable throwable) {
         // Passes an InterruptedException or any other throwable on unchanged, without wrapping it
         // or declaring it.
         throw sneakyThrow(throwable);
      }
   }

   /**
    * Returns at once; if a cleanup is already running, the executor discards this one instead of
    * running it later.
    */
   public final void scheduleCleanup() {
      this.executor.execute((Runnable) (new Runnable() {
         public final void run() {
            DownloadManager.this.cleanup();
         }
      }));
   }

   public final void stopDownload(int downloadId) {
      Fetch currentFetch = this.fetch;
      if (currentFetch != null) {
         currentFetch.cancel(downloadId);
      }

   }

   /**
    * Cancels first so an active transfer stops, then either deletes the record and its file or
    * removes only the record and keeps the file.
    */
   public final void removeDownload(int downloadId, boolean deleteFile) {
      this.stopDownload(downloadId);
      Fetch currentFetch;
      if (deleteFile) {
         currentFetch = this.fetch;
         if (currentFetch != null) {
            currentFetch.delete(downloadId);
         }
      } else {
         currentFetch = this.fetch;
         if (currentFetch != null) {
            currentFetch.remove(downloadId);
         }
      }

   }

   /**
    * Must run before any other call has an effect; progress is reported every 100 ms, and at most
    * maxConcurrentDownloads transfers run at once.
    */
   public final void initFetch(Context context, int maxConcurrentDownloads) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      FetchConfiguration.Builder builder = new FetchConfiguration.Builder(context);
      builder.setDownloadConcurrentLimit(maxConcurrentDownloads);
      builder.setProgressReportingInterval(100L);
      FetchConfiguration config = builder.build();
      this.fetch = Fetch.Impl.getInstance(config);
   }

   /**
    * Starts or continues every file of a post. A null context does nothing, and a null item still
    * creates the folders and then stops.
    */
   public final void downloadPostMedia(Context context, DownloadItem item) {
      if (context == null) {
         return;
      }

      // Images and videos go to separate folders under DCIM, created here if they are missing.
      String imagePath = "SocialStack" + File.separator + "InstagramPost" + File.separator + "Images";
      File imageMediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), imagePath);
      if (!imageMediaStorageDir.exists()) {
         imageMediaStorageDir.mkdirs();
      }

      String videoPath = "SocialStack" + File.separator + "InstagramPost" + File.separator + "Videos";
      File videoMediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), videoPath);
      if (!videoMediaStorageDir.exists()) {
         videoMediaStorageDir.mkdirs();
      }

      if (item != null) {
         ArrayList<DownloadFile> files = item.getFiles();
         if (files != null) {
            for (DownloadFile downloadFile : files) {
               String downloadUrl = downloadFile.getUrl();
               if (downloadUrl != null) {
                  // Only VIDEO counts as video; every other media type is saved as a .jpg image.
                  File storageDir = downloadFile.getMediaType() == DownloadFile.FileMediaType.VIDEO ? videoMediaStorageDir : imageMediaStorageDir;
                  String suffix = downloadFile.getMediaType() == DownloadFile.FileMediaType.VIDEO ? ".mp4" : ".jpg";

                  // Example: a video file with id 42 goes to
                  // DCIM/SocialStack/InstagramPost/Videos/42.mp4.
                  String path = storageDir.getAbsolutePath() + File.separator + downloadFile.getId() + suffix;
                  // -1 marks a file never enqueued. A known id is resumed when PAUSED or reported
                  // with a toast when COMPLETED, and any other status is left alone, so nothing is
                  // enqueued twice.
                  if (downloadFile.getDownloadId() != -1) {
                     if (downloadFile.getStatus() == DownloadFile.FileStatus.PAUSED) {
                        companion.getInstance().resumeDownload(downloadFile.getDownloadId());
                     } else if (downloadFile.getStatus() == DownloadFile.FileStatus.COMPLETED) {
                        Logger.Companion.showToast(context, context.getString(R.string.download_completed));
                     }
                  } else {
                     // Storing the id here is what makes the next call for this file take the
                     // branch above instead of enqueuing again.
                     downloadFile.setDownloadId(this.enqueueDownload(path, downloadUrl, item, downloadFile));
                  }
               }
            }
         }
      }

   }

   /**
    * Same steps as downloadPostMedia for a single file; nothing happens unless both file and item
    * are non-null and the file has a url.
    */
   public final void downloadMedia(Context context, DownloadItem item, DownloadFile file) {
      if (context == null) {
         return;
      }

      String imagePath = "SocialStack" + File.separator + "InstagramPost" + File.separator + "Images";
      File imageMediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), imagePath);
      if (!imageMediaStorageDir.exists()) {
         imageMediaStorageDir.mkdirs();
      }

      String videoPath = "SocialStack" + File.separator + "InstagramPost" + File.separator + "Videos";
      File videoMediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), videoPath);
      if (!videoMediaStorageDir.exists()) {
         videoMediaStorageDir.mkdirs();
      }

      if (file != null && item != null) {
         String downloadUrl = file.getUrl();
         if (downloadUrl != null) {
            File storageDir;
            String suffix;
            if (file.getMediaType() == DownloadFile.FileMediaType.VIDEO) {
               storageDir = videoMediaStorageDir;
            } else {
               storageDir = imageMediaStorageDir;
            }

            if (file.getMediaType() == DownloadFile.FileMediaType.VIDEO) {
               suffix = ".mp4";
            } else {
               suffix = ".jpg";
            }

            String path = storageDir.getAbsolutePath() + File.separator + file.getId() + suffix;
            if (file.getDownloadId() != -1) {
               if (file.getStatus() == DownloadFile.FileStatus.PAUSED) {
                  companion.getInstance().resumeDownload(file.getDownloadId());
               } else if (file.getStatus() == DownloadFile.FileStatus.COMPLETED) {
                  Logger.Companion.showToast(context, context.getString(R.string.download_completed));
               }
            } else {
               file.setDownloadId(this.enqueueDownload(path, downloadUrl, item, file));
            }
         }
      }

   }

   /**
    * Asks the media scanner to index the finished file so that gallery apps can list it; failures
    * are ignored and a null context skips the scan.
    */
   public final void scanDownload(Context context, Download download) {
      Intrinsics.checkParameterIsNotNull(download, "download");
      if (context != null) {
         try {
            MediaScannerConnection.scanFile(context, new String[]{download.getFile()}, (String[]) null, (MediaScannerConnection.OnScanCompletedListener) null);
         } catch (Exception e) {
            ;
         }
      }

   }

   /**
    * Same as scanDownload, but for a raw path that may not belong to a Fetch download.
    */
   public final void scanFile(Context context, String filePath) {
      Intrinsics.checkParameterIsNotNull(filePath, "filePath");
      if (context != null) {
         try {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, (String[]) null, (MediaScannerConnection.OnScanCompletedListener) null);
         } catch (Exception e) {
            ;
         }
      }

   }

   /**
    * The callback receives every download Fetch knows about, on Fetch's callback thread; it is
    * never called while fetch is null.
    */
   public final void getDownloads(DownloadManager.DownloadListCallback callback) {
      Fetch currentFetch = this.fetch;
      if (currentFetch != null) {
         currentFetch.getDownloads(new SuccessListAdapter(callback));
      }

   }

   public final void addFetchListener(FetchListener fetchListener) {
      Intrinsics.checkParameterIsNotNull(fetchListener, "fetchListener");
      Fetch currentFetch = this.fetch;
      if (currentFetch != null) {
         currentFetch.addListener(fetchListener);
      }

   }

   /**
    * Passes notify on to Fetch, which uses it to decide whether the new listener is told at once
    * about existing downloads.
    */
   public final void addFetchListenerAndNotify(FetchListener fetchListener, boolean notify) {
      Intrinsics.checkParameterIsNotNull(fetchListener, "fetchListener");
      Fetch currentFetch = this.fetch;
      if (currentFetch != null) {
         currentFetch.addListener(fetchListener, notify);
      }

   }

   /**
    * No success or error listeners are passed, so failures of the enqueue itself are not reported
    * here.
    */
   public final void enqueueRequest(Request request) {
      Intrinsics.checkParameterIsNotNull(request, "request");
      Fetch currentFetch = this.fetch;
      if (currentFetch != null) {
         currentFetch.enqueue(request, null, null);
      }

   }

   /**
    * A null request is ignored; otherwise this behaves like removeDownload with the request's id.
    */
   public final void removeRequest(Request request, boolean deleteFile) {
      if (request != null) {
         this.removeDownload(request.getId(), deleteFile);
      }

   }

   /**
    * Used by cleanup with COMPLETED; a null callback is accepted and the result is then dropped by
    * the adapter.
    */
   public final void getDownloadsByStatus(Status status, DownloadManager.DownloadListCallback callback) {
      Intrinsics.checkParameterIsNotNull(status, "status");
      Fetch currentFetch = this.fetch;
      if (currentFetch != null) {
         currentFetch.getDownloadsWithStatus(status, new StatusListAdapter(callback));
      }

   }

   public final void cancelDownloads(List<Integer> ids) {
      Intrinsics.checkParameterIsNotNull(ids, "ids");
      Fetch currentFetch = this.fetch;
      if (currentFetch != null) {
         currentFetch.cancel(ids);
      }

   }

   /**
    * Batch form of removeDownload: it cancels all ids first, then deletes or removes them in one
    * Fetch call.
    */
   public final void removeDownloads(List<Integer> ids, boolean deleteFile) {
      Intrinsics.checkParameterIsNotNull(ids, "ids");
      this.cancelDownloads(ids);
      Fetch currentFetch;
      if (deleteFile) {
         currentFetch = this.fetch;
         if (currentFetch != null) {
            currentFetch.delete(ids);
         }
      } else {
         currentFetch = this.fetch;
         if (currentFetch != null) {
            currentFetch.remove(ids);
         }
      }

   }

   public final void pauseDownload(int downloadId) {
      Fetch currentFetch = this.fetch;
      if (currentFetch != null) {
         currentFetch.pause(downloadId);
      }

   }

   public final void removeFetchListener(FetchListener fetchListener) {
      Intrinsics.checkParameterIsNotNull(fetchListener, "fetchListener");
      Fetch currentFetch = this.fetch;
      if (currentFetch != null) {
         currentFetch.removeListener(fetchListener);
      }

   }

   /**
    * The pause, resume and retry request variants ignore a null request and forward only its id.
    */
   public final void pauseRequest(Request request) {
      if (request != null) {
         this.pauseDownload(request.getId());
      }

   }

   public final void resumeDownload(int downloadId) {
      Fetch currentFetch = this.fetch;
      if (currentFetch != null) {
         currentFetch.resume(downloadId);
      }

   }

   public final void resumeRequest(Request request) {
      if (request != null) {
         this.resumeDownload(request.getId());
      }

   }

   public final void retryDownload(int downloadId) {
      Fetch currentFetch = this.fetch;
      if (currentFetch != null) {
         currentFetch.retry(downloadId);
      }

   }

   public final void retryRequest(Request request) {
      if (request != null) {
         this.retryDownload(request.getId());
      }

   }

   // Rethrows the given throwable unchanged without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked, so the throwable leaves this method as it is and the declared
      // RuntimeException is never returned.
      throw (T) thrown;
   }

   /**
    * Receives the list from getDownloads or getDownloadsByStatus, on whichever thread Fetch
    * invokes its callbacks.
    */
   public interface DownloadListCallback {
      void onDownloadsReceived(List<? extends Download> downloads);
   }

   /**
    * Holds the lazy factory for the shared instance; the public field companion is the only
    * instance used in this code.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }

      private final DownloadManager createInstance() {
         return new DownloadManager(null);
      }

      // Lazily creates the shared instance with double-checked locking
      public final DownloadManager getInstance() {
         DownloadManager instance = DownloadManager.getInstance();
         if (instance == null) {
            synchronized(this) {
               // Read again under the lock so that two threads racing past the first check cannot
               // both create an instance.
               instance = DownloadManager.getInstance();
               if (instance == null) {
                  instance = createInstance();
                  DownloadManager.setInstance(instance);
               }
            }
         }

         return instance;
      }
   }
}
