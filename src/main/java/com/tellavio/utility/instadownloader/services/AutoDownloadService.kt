/*
 * Runs as a sticky foreground service that watches the clipboard and, while the network is
 * available, hands each new link accepted by ClipboardUtils to a PostLoader, whose parsed post is
 * passed to the DownloadManager singleton to download. onCreate attaches the fetch listener and
 * the clipboard listener. onStartCommand promotes the service to the foreground and sets
 * AutoDownloadManager's isAutoDownloadEnabled flag, and onDestroy undoes all of these. Fetch
 * callbacks for start, completion, cancel, delete and removal request the DOWNLOADING list
 * asynchronously, and its size is shown in the notification with id 47, which the running message
 * also reuses. pendingUrl is the only state the listeners share, and it stops the same clipboard
 * text from being loaded twice in a row.
 */
package com.tellavio.utility.instadownloader.services

import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import com.tonyodev.fetch2core.DownloadBlock
import com.tellavio.utility.instadownloader.R
import com.tellavio.utility.instadownloader.download2.DownloadManager
import com.tellavio.utility.instadownloader.model.DownloadItem
import com.tellavio.utility.instadownloader.settings.AnalyticsTracker
import com.tellavio.utility.instadownloader.settings.AutoDownloadManager
import com.tellavio.utility.instadownloader.settings.NotificationHelper
import com.tellavio.utility.instadownloader.task.PostLoader
import com.tellavio.utility.instadownloader.utils.ClipboardUtils
import com.tellavio.utility.instadownloader.utils.Logger
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Status

class AutoDownloadService : Service(), PostLoader.OnPostLoadedListener {

    /**
     * Last clipboard text handed to a PostLoader, or null before the first one. It is only ever
     * overwritten, so the same link stays ignored until another accepted link replaces it.
     */
    private var pendingUrl: String? = null

    /**
     * Attached in onCreate and detached in onDestroy. Only the started, deleted, cancelled,
     * completed and removed events refresh the notification; the other overrides just call super.
     */
    private val downloadListener = object : AbstractFetchListener() {
        override fun onAdded(download: Download) {
            super.onAdded(download)
        }

        override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
            super.onProgress(download, etaInMilliSeconds, downloadedBytesPerSecond)
        }

        override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {
            super.onDownloadBlockUpdated(download, downloadBlock, totalBlocks)
        }

        override fun onError(download: Download, error: Error, throwable: Throwable?) {
            super.onError(download, error, throwable)
        }

        override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {
            super.onStarted(download, downloadBlocks, totalBlocks)
            // The refresh does not update the notification directly; the DOWNLOADING list comes
            // back later through downloadListListener.
            updateProgressNotification()
        }

        override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
            super.onQueued(download, waitingOnNetwork)
        }

        override fun onDeleted(download: Download) {
            super.onDeleted(download)
            updateProgressNotification()
        }

        override fun onCancelled(download: Download) {
            super.onCancelled(download)
            updateProgressNotification()
        }

        override fun onPaused(download: Download) {
            super.onPaused(download)
        }

        override fun onWaitingNetwork(download: Download) {
            super.onWaitingNetwork(download)
        }

        override fun onResumed(download: Download) {
            super.onResumed(download)
        }

        override fun onCompleted(download: Download) {
            super.onCompleted(download)
            // The completion notification is posted before the refresh, so the progress count
            // drops only afterwards; scanDownload is then run for the finished download.
            showCompletedNotification(download)
            updateProgressNotification()
            DownloadManager.companion.getInstance().scanDownload(this@AutoDownloadService, download)
        }

        override fun onRemoved(download: Download) {
            super.onRemoved(download)
            updateProgressNotification()
        }
    }

    /**
     * Receives the list requested by updateProgressNotification and turns it into the progress
     * notification.
     */
    private val downloadListListener = object : DownloadManager.DownloadListCallback {
        override fun onDownloadsReceived(downloadList: List<Download>) {
            showProgressNotification(downloadList)
        }
    }

    /**
     * Runs on every primary clip change. The running notification is posted before the text is
     * checked, so any copy made while online replaces the progress notification with the
     * "preparing" message, even if the copied text is not a link.
     */
    private val clipboardListener = ClipboardManager.OnPrimaryClipChangedListener {
        if (ClipboardUtils.isNetworkAvailable(applicationContext)) {
            showRunningNotification()

            val clipboardText = ClipboardUtils.getClipboardText(applicationContext)
            // Compared with the last link already sent. Copying A then A again starts one load;
            // copying A, B, A starts three.
            if (ClipboardUtils.isInstagramUrl(clipboardText) && clipboardText != pendingUrl) {
                val postLoader = PostLoader()
                postLoader.setListener(this@AutoDownloadService)
                // The loader holds this service only weakly, and its result returns through
                // onPostLoaded on the main thread.
                postLoader.execute(clipboardText)

                pendingUrl = clipboardText
            }
        }
    }

    private fun updateProgressNotification() {
        try {
            // No query is made once onDestroy has cleared the flag; any exception from the query
            // is swallowed.
            if (AutoDownloadManager.companion.getInstance().isAutoDownloadEnabled) {
                DownloadManager.companion.getInstance().getDownloadsByStatus(Status.DOWNLOADING, downloadListListener)
            }
        } catch (e: Exception) {
        }
    }

    private fun showCompletedNotification(download: Download) {
        try {
            //Notify that download has completed
            val notification = NotificationHelper.getInstance().buildDownloadCompleteNotification(this, "com.tellavio.utility.instadownloader.auto_download", "com.tellavio.utility.instadownloader.downloaded_group", download)
            // Each completion uses a fresh id from nextNotificationId, so earlier completion
            // notifications remain. The group summary always reuses id 60 and replaces itself.
            NotificationManagerCompat.from(applicationContext).notify(NotificationHelper.getInstance().nextNotificationId(), notification)

            val groupNotification = NotificationHelper.getInstance().buildGroupSummaryNotification(this, "com.tellavio.utility.instadownloader.auto_download", "com.tellavio.utility.instadownloader.downloaded_group")
            NotificationManagerCompat.from(applicationContext).notify(60, groupNotification)
        } catch (e: Exception) {
        }
    }

    /**
     * Called when onCreate or onStartCommand throws. It reports the exception's simple class name
     * (or "Exception" for null) to analytics, shows a toast, and stops the service, which then
     * runs onDestroy.
     */
    private fun showStartFailure(e: Exception?) {
        val errorText:String
        if (e != null) {
            errorText = e.javaClass.simpleName
        } else {
            errorText = "Exception"
        }

        val analyticsTracker = AnalyticsTracker.companion.getInstance()
        analyticsTracker.sendAutoDownloadFailedAnalytics(errorText)

        Logger.Companion.showToast(applicationContext, getString(R.string.failed_to_start_auto_download))
        stopSelf()
    }

    /**
     * A null list is ignored. Using the foreground id updates the service's own notification in
     * place.
     */
    private fun showProgressNotification(list: List<Download>?) {
        if (list != null) {
            val notification = NotificationHelper.getInstance().buildProgressNotification(this, "com.tellavio.utility.instadownloader.auto_download", list.size)
            NotificationManagerCompat.from(applicationContext).notify(AUTO_DOWNLOAD_SERVICE_ID, notification)
        }
    }

    private fun showRunningNotification() {
        val notification = NotificationHelper.getInstance().buildMessageNotification(this,
                "com.tellavio.utility.instadownloader.auto_download",
                "com.tellavio.utility.instadownloader.downloaded_group",
                getString(R.string.auto_downloader_running),
                getString(R.string.preparing_download))
        NotificationManagerCompat.from(applicationContext).notify(AUTO_DOWNLOAD_SERVICE_ID, notification)
    }

    private fun registerClipboardListener() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.addPrimaryClipChangedListener(clipboardListener)
    }

    /**
     * Removal works only because the same clipboardListener instance that was added is passed
     * here.
     */
    private fun unregisterClipboardListener() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.removePrimaryClipChangedListener(clipboardListener)
    }

    /**
     * post is null when the loader found nothing; it is forwarded unchanged, and any exception is
     * swallowed so one bad post does not end the service.
     */
    override fun onPostLoaded(post: DownloadItem?) {
        try {
            DownloadManager.companion.getInstance().downloadPostMedia(applicationContext, post)
        } catch (e: Exception) {
        }
    }

    /**
     * The service is started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? = null

    /**
     * Runs once, before the first onStartCommand; a failure in either registration stops the
     * service through showStartFailure.
     */
    override fun onCreate() {
        super.onCreate()
        try {
            DownloadManager.companion.getInstance().addFetchListener(downloadListener)
            registerClipboardListener()

            val analyticsTracker = AnalyticsTracker.companion.getInstance()
            analyticsTracker.sendAutoDownloadStateAnalytics(true)
        } catch (e: Exception) {
            showStartFailure(e)
        }
    }

    /**
     * Clearing isAutoDownloadEnabled turns any later updateProgressNotification call into a no-op.
     */
    override fun onDestroy() {
        Logger.Companion.showToast(applicationContext, getString(R.string.auto_downloader_stopped))

        DownloadManager.companion.getInstance().removeFetchListener(downloadListener)
        unregisterClipboardListener()
        AutoDownloadManager.companion.getInstance().isAutoDownloadEnabled = false

        val analyticsTracker = AnalyticsTracker.companion.getInstance()
        analyticsTracker.sendAutoDownloadStateAnalytics(false)

        super.onDestroy()
    }

    /**
     * Runs on every start request, including a sticky restart where intent is null. The first
     * notification is built with a null count. START_STICKY is returned even after a failure, but
     * stopSelf has already been requested by then.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            //Start service as foreground service with a notification
            val notification = NotificationHelper.getInstance().buildProgressNotification(this, "com.tellavio.utility.instadownloader.auto_download", null)
            startForeground(AUTO_DOWNLOAD_SERVICE_ID, notification)

            Logger.Companion.showToast(applicationContext, getString(R.string.auto_downloader_started))
            AutoDownloadManager.companion.getInstance().isAutoDownloadEnabled = true

        } catch (e: Exception) {
            showStartFailure(e)
        }
        return Service.START_STICKY
    }

    companion object {
        /**
         * Shared by the foreground, progress and running notifications, so each replaces whichever
         * of them was last shown.
         */
        private const val AUTO_DOWNLOAD_SERVICE_ID = 47
    }
}
