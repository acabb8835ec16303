package com.tellavio.utility.instadownloader.services

import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import c.d.a.c_2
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

    private var pendingUrl: String? = null

    private val downloadListener = object : AbstractFetchListener() {
        override fun a(download: Download) {
            super.a(download)
        }

        override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
            super.onProgress(download, etaInMilliSeconds, downloadedBytesPerSecond)
        }

        override fun onDownloadBlockUpdated(download: Download, downloadBlock: c_2, totalBlocks: Int) {
            super.onDownloadBlockUpdated(download, downloadBlock, totalBlocks)
        }

        override fun onError(download: Download, error: Error, throwable: Throwable?) {
            super.onError(download, error, throwable)
        }

        override fun onStarted(download: Download, downloadBlocks: List<c_2>, totalBlocks: Int) {
            super.onStarted(download, downloadBlocks, totalBlocks)
            startDownloadMonitor()
        }

        override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
            super.onQueued(download, waitingOnNetwork)
        }

        override fun b(download: Download) {
            super.b(download)
            startDownloadMonitor()
        }

        override fun c(download: Download) {
            super.c(download)
            startDownloadMonitor()
        }

        override fun d(download: Download) {
            super.d(download)
        }

        override fun e(download: Download) {
            super.e(download)
        }

        override fun f(download: Download) {
            super.f(download)
        }

        override fun g(download: Download) {
            super.g(download)
            showCompletedNotification(download)
            startDownloadMonitor()
            DownloadManager.getInstance().scanDownload(this@AutoDownloadService, download)
        }

        override fun h(download: Download) {
            super.h(download)
            startDownloadMonitor()
        }
    }

    private val downloadListListener = object : DownloadManager.DownloadListCallback {
        override fun onDownloadsReceived(downloadList: List<Download>) {
            showQueuedNotification(downloadList)
        }
    }

    private val clipboardListener = ClipboardManager.OnPrimaryClipChangedListener {
        if (ClipboardUtils.PermissionChecker.hasPermission(applicationContext)) {
            showRunningNotification()

            val clipboardText = ClipboardUtils.PermissionChecker.getClipboardText(applicationContext)
            if (ClipboardUtils.PermissionChecker.isInstagramUrl(clipboardText) && clipboardText != pendingUrl) {
                val postLader = PostLoader()
                postLader.setListener(this@AutoDownloadService)
                postLader.execute(clipboardText)

                pendingUrl = clipboardText
            }
        }
    }

    private fun startDownloadMonitor() {
        try {
            if (AutoDownloadManager.getInstance().isAutoDownloadEnabled) {
                DownloadManager.getInstance().getDownloadsByStatus(Status.DOWNLOADING, downloadListListener)
            }
        } catch (e: Exception) {
        }
    }

    private fun showCompletedNotification(download: Download) {
        try {
            //Notify that download has completed
            val notification = NotificationHelper.getInstance().buildDownloadCompleteNotification(this, "com.tellavio.utility.instadownloader.auto_download", "com.tellavio.utility.instadownloader.downloaded_group", download)
            NotificationManagerCompat.from(applicationContext).notify(NotificationHelper.getInstance().nextNotificationId(), notification)

            val groupNotification = NotificationHelper.getInstance().buildGroupSummaryNotification(this, "com.tellavio.utility.instadownloader.auto_download", "com.tellavio.utility.instadownloader.downloaded_group")
            NotificationManagerCompat.from(applicationContext).notify(60, groupNotification)
        } catch (e: Exception) {
        }
    }

    private fun showStartFailure(e: Exception?) {
        val errorText:String
        if (e != null) {
            errorText = e.javaClass.simpleName
        } else {
            errorText = "Exception"
        }

        val analyticsTracker = AnalyticsTracker.getInstance()
        analyticsTracker.sendAutoDownloadFailedAnalytics(errorText)

        Logger.Toaster.show(applicationContext, getString(R.string.failed_to_start_auto_download))
        stopSelf()
    }

    private fun showQueuedNotification(list: List<Download>?) {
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

    private fun unregisterClipboardListener() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.removePrimaryClipChangedListener(clipboardListener)
    }

    override fun onPostLoaded(post: DownloadItem?) {
        try {
            DownloadManager.getInstance().downloadPostMedia(applicationContext, post)
        } catch (e: Exception) {
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        try {
            DownloadManager.getInstance().addFetchListener(downloadListener)
            registerClipboardListener()

            val analyticsTracker = AnalyticsTracker.getInstance()
            analyticsTracker.sendAutoDownloadStateAnalytics(true)
        } catch (e: Exception) {
            showStartFailure(e)
        }
    }

    override fun onDestroy() {
        Logger.Toaster.show(applicationContext, getString(R.string.auto_downloader_stopped))

        DownloadManager.getInstance().removeFetchListener(downloadListener)
        unregisterClipboardListener()
        AutoDownloadManager.getInstance().isAutoDownloadEnabled = false

        val analyticsTracker = AnalyticsTracker.getInstance()
        analyticsTracker.sendAutoDownloadStateAnalytics(false)

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            //Start service as foreground service with a notification
            val notification = NotificationHelper.getInstance().buildProgressNotification(this, "com.tellavio.utility.instadownloader.auto_download", null)
            startForeground(AUTO_DOWNLOAD_SERVICE_ID, notification)

            Logger.Toaster.show(applicationContext, getString(R.string.auto_downloader_started))
            AutoDownloadManager.getInstance().isAutoDownloadEnabled = true

        } catch (e: Exception) {
            showStartFailure(e)
        }
        return Service.START_STICKY
    }

    companion object {
        private const val AUTO_DOWNLOAD_SERVICE_ID = 47
    }
}
