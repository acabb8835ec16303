/*
 * Builds the app's notifications: an ongoing progress notice for the downloader, an ongoing
 * summary for the status monitor, a group summary, a notice for each finished download, and plain
 * messages. The single instance comes from getInstance, and nextNotificationId gives callers
 * increasing ids to post under. On API 26 and later each builder first registers its channel
 * through createChannel, because notifications there need a channel. Older versions use the
 * builder without a channel. Each notification's tap action opens an activity through a
 * TaskStackBuilder, which adds that activity's parent stack.
 */
package com.tellavio.utility.instadownloader.settings

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.tellavio.utility.instadownloader.ImageViewActivity
import com.tellavio.utility.instadownloader.InstagramDownloaderActivity
import com.tellavio.utility.instadownloader.R
import com.tellavio.utility.instadownloader.StatusListActivity
import com.tellavio.utility.instadownloader.VideoViewActivity
import com.tellavio.utility.instadownloader.model.MediaData
import com.tellavio.utility.instadownloader.services.InstaDownloaderStopBroadcastReceiver
import com.tellavio.utility.instadownloader.services.StatusMonitorStopBroadcastReceiver
import com.tellavio.utility.instadownloader.utils.StatusFolderPaths
import com.tonyodev.fetch2.Download
import java.util.concurrent.atomic.AtomicInteger

class NotificationHelper private constructor() {
    private val counter = AtomicInteger(0)
    /**
     * The counter starts at 0, so the first id is 1. incrementAndGet is atomic, so concurrent
     * callers get distinct ids.
     */
    fun nextNotificationId(): Int {
        return counter.incrementAndGet()
    }

    /**
     * It is called before every build on API 26 and later, and creating a channel that already
     * exists does not add a second one.
     */
    private fun createChannel(context: Context, channelId: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            val notificationChannel = NotificationChannel(channelId, "Insta Downloader",
                NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = ""
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * A null progress means "active" and 0 means "completed". Any other value, negatives included,
     * shows the count; for example, 3 becomes "<downloading_files>: 3".
     */
    fun buildProgressNotification(context: Context, channelId: String, progress: Int?): Notification {
        val subTitle: String
        subTitle = if (progress == null) {
            context.getString(R.string.active)
        } else if (progress == 0) {
            context.getString(R.string.download_completed)
        } else {
            context.getString(R.string.downloading_files) + ": " + progress
        }
        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, channelId)
            builder = NotificationCompat.Builder(context, channelId)
        } else {
            builder = NotificationCompat.Builder(context)
        }
        // Any exception while adding the stop action is swallowed, so the notification is still
        // built, just without the stop button.
        try {
            val intent = Intent(context, InstaDownloaderStopBroadcastReceiver::class.java)
            intent.action = context.getString(R.string.stop_downloader)
            // The receiver matches on the action string, which is the stop_downloader label.
            // Request code 0 means every rebuild refers to the same PendingIntent.
            val stopDownloaderPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
            // API 20 and later take an Action object; older versions use the three-argument
            // addAction.
            if (Build.VERSION.SDK_INT >= 20) {
                builder.addAction(NotificationCompat.Action(R.drawable.ic_stat_notification, context.getString(R.string.stop_downloader), stopDownloaderPendingIntent))
            } else {
                builder.addAction(R.drawable.ic_stat_notification, context.getString(R.string.stop_downloader), stopDownloaderPendingIntent)
            }
        } catch (e: Exception) {
            // ignore
        }
        val resultIntent = Intent(context, InstagramDownloaderActivity::class.java)
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntentWithParentStack(resultIntent)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
        // each rebuild rather than creating a new one.
        val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentTitle(context.getString(R.string.auto_downloader_running))
        builder.setContentText(subTitle)
        builder.setSmallIcon(R.drawable.ic_stat_notification)
        builder.setContentIntent(resultPendingIntent)
        // An ongoing notification cannot be swiped away, so it stays while the downloader runs.
        builder.setOngoing(true)
        return builder.build()
    }

    fun buildStatusSummaryNotification(context: Context, channelId: String, imageCount: Int?, videoCount: Int?): Notification {
        val subTitle: String
        // The "no new status" text is used only when both counts are exactly 0. If either count is
        // null, the formatted branch runs instead.
        subTitle = if (imageCount != null && imageCount == 0 && videoCount != null && videoCount == 0) {
            context.getString(R.string.no_new_status)
        } else {
            val builder = StringBuilder()
            // A null count passes this test, and %d formats it as "null".
            if (imageCount == null || imageCount != 0) {
                builder.append(String.format("%d %s", imageCount, context.getString(R.string.images_saved)))
            }
            // For example, 3 images and 2 videos give "3 <images_saved> <and>\n2 <videos_saved>".
            // With 0 images and 2 videos the result is "2 <videos_saved>", and with 3 images and 0
            // videos it is "3 <images_saved>".
            if (videoCount == null || videoCount != 0) {
                if (imageCount == null || imageCount != 0) {
                    builder.append(String.format(" %s\n%d %s", context.getString(R.string.and), videoCount, context.getString(R.string.videos_saved)))
                } else {
                    builder.append(String.format("%d %s", videoCount, context.getString(R.string.videos_saved)))
                }
            }
            builder.toString()
        }
        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, channelId)
            builder = NotificationCompat.Builder(context, channelId)
        } else {
            builder = NotificationCompat.Builder(context)
        }
        try {
            // This action goes to the status monitor's receiver, not the downloader's, but it uses
            // the same action string and request code.
            val intent = Intent(context, StatusMonitorStopBroadcastReceiver::class.java)
            intent.action = context.getString(R.string.stop_downloader)
            val stopDownloaderPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
            if (Build.VERSION.SDK_INT >= 20) {
                builder.addAction(NotificationCompat.Action(R.drawable.ic_stat_notification, context.getString(R.string.stop_downloader), stopDownloaderPendingIntent))
            } else {
                builder.addAction(R.drawable.ic_stat_notification, context.getString(R.string.stop_downloader), stopDownloaderPendingIntent)
            }
        } catch (e: Exception) {
            // ignore
        }
        val resultIntent = Intent(context, StatusListActivity::class.java)
        // StatusListActivity receives the status folder path under the FOLDER_PATH key.
        resultIntent.putExtra("FOLDER_PATH", StatusFolderPaths.INSTANCE.statusFolderPath)
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntentWithParentStack(resultIntent)
        val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentTitle(context.getString(R.string.whatsapp_status_downloader_running))
        builder.setContentText(subTitle)
        builder.setSmallIcon(R.drawable.ic_stat_notification)
        builder.setContentIntent(resultPendingIntent)
        builder.setOngoing(true)
        return builder.build()
    }

    /**
     * Uses the platform Notification.Builder rather than the compat builder used by the two
     * ongoing notices.
     */
    fun buildGroupSummaryNotification(context: Context, channelId: String, groupKey: String): Notification {
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, channelId)
            builder = Notification.Builder(context, channelId)
        } else {
            builder = Notification.Builder(context)
        }
        val description = ""
        // description is the empty constant, so the text always resolves to the app name.
        val title = if (TextUtils.isEmpty(description)) {
            context.getString(R.string.app_name)
        } else {
            description
        }
        if (Build.VERSION.SDK_INT >= 20) {
            // Marking this as the group summary lets it collect the completion notices posted with
            // the same groupKey. This happens only on API 20 and later.
            builder.setGroup(groupKey)
            builder.setGroupSummary(true)
        }
        val resultIntent = Intent(context, InstagramDownloaderActivity::class.java)
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntentWithParentStack(resultIntent)
        val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        return builder.setContentTitle(context.getString(R.string.download_completed))
            .setContentText(title).setSmallIcon(R.drawable.ic_stat_notification)
            .setContentIntent(resultPendingIntent)
            .setAutoCancel(true)
            .build()
    }

    /**
     * One notice per finished download: the text comes from the download's extras, images get a
     * picture preview, and a tap opens the matching viewer.
     */
    fun buildDownloadCompleteNotification(context: Context, channelId: String, groupKey: String, download: Download): Notification {
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, channelId)
            builder = Notification.Builder(context, channelId)
        } else {
            builder = Notification.Builder(context)
        }
        val extras = download.extras
        // The text falls back from DOWNLOAD_EXTRA_DESCRIPTION to DOWNLOAD_EXTRA_FULL_NAME, and
        // then to the app name when both are empty.
        var description = ""
        if (extras != null) {
            description = extras.getString("DOWNLOAD_EXTRA_DESCRIPTION", "")
            if (TextUtils.isEmpty(description)) {
                description = extras.getString("DOWNLOAD_EXTRA_FULL_NAME", "")
            }
        }
        val title = if (TextUtils.isEmpty(description)) {
            context.getString(R.string.app_name)
        } else {
            description
        }
        val isVideo = extras.getBoolean("DOWNLOAD_EXTRA_IS_VIDEO", false)
        // Videos get no large icon. For an image, the file is decoded and used as both the large
        // icon and the expanded picture.
        if (!isVideo) {
            try {
                val bitmap = BitmapFactory.decodeFile(download.file)
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap)
                        .setStyle(Notification.BigPictureStyle().bigPicture(bitmap))
                } else {
                    // If the file cannot be decoded, decodeFile returns null and the launcher icon
                    // is used. Any exception leaves the notice without a large icon.
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                }
            } catch (e: Exception) {
                // ignore
            }
        }
        // The group is set but not the summary flag, so these notices sit under the notice from
        // buildGroupSummaryNotification.
        if (Build.VERSION.SDK_INT >= 20) {
            builder.setGroup(groupKey)
        }
        val resultIntent: Intent
        // Each viewer receives a one-item list of MediaData built from the download's URL and
        // local file path. The extra key depends on the viewer.
        resultIntent = if (isVideo) {
            val intent = Intent(context, VideoViewActivity::class.java)
            val videoPaths = ArrayList<MediaData>()
            videoPaths.add(MediaData(download.url, download.file))
            intent.putExtra("VIDEO_URL_LIST", videoPaths)
            intent
        } else {
            val intent = Intent(context, ImageViewActivity::class.java)
            val imageList = ArrayList<MediaData>()
            imageList.add(MediaData(download.url, download.file))
            intent.putExtra("IMAGES", imageList)
            intent
        }
        val stackBuilder = TaskStackBuilder.create(context)
        // The main activity's parent stack is added first, then the viewer's, so Back from the
        // viewer returns through the app rather than leaving it.
        stackBuilder.addParentStack(InstagramDownloaderActivity::class.java)
        stackBuilder.addParentStack(
            if (isVideo) VideoViewActivity::class.java else ImageViewActivity::class.java)
        stackBuilder.addNextIntentWithParentStack(resultIntent)
        // The download id is used as the request code so each notice keeps its own PendingIntent.
        // A shared code with FLAG_UPDATE_CURRENT would overwrite the extras of earlier notices.
        val resultPendingIntent = stackBuilder.getPendingIntent(download.id, PendingIntent.FLAG_UPDATE_CURRENT)
        return builder.setContentTitle(context.getString(R.string.download_completed))
            .setContentText(title).setSmallIcon(R.drawable.ic_stat_notification)
            .setContentIntent(resultPendingIntent)
            .setOnlyAlertOnce(true)
            .setAutoCancel(false)
            .build()
    }

    /**
     * Shows a given title and text in the group, and opens the main activity without a back stack.
     */
    fun buildMessageNotification(context: Context, channelId: String, groupKey: String, title: String, text: String): Notification {
        val intent = Intent(context, InstagramDownloaderActivity::class.java)
        // Request code 0 and flags 0 mean every message notice shares one PendingIntent to the
        // main activity.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, channelId)
            builder = Notification.Builder(context, channelId)
        } else {
            builder = Notification.Builder(context)
        }
        if (Build.VERSION.SDK_INT >= 20) {
            builder.setGroup(groupKey)
        }
        return builder.setContentTitle(title).setContentText(text)
            .setSmallIcon(R.drawable.ic_stat_notification).setContentIntent(pendingIntent)
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
            .build()
    }

    companion object {
        @Volatile
        private var instance: NotificationHelper? = null
        private fun newInstance(): NotificationHelper {
            return NotificationHelper()
        }

        /**
         * The field is read into a local once, and the lock is taken only while it is still null.
         */
        fun getInstance(): NotificationHelper {
            var localInstance = instance
            if (localInstance == null) {
                synchronized(this) {
                    // Re-reading inside the lock stops a second thread that was waiting on it from
                    // creating another instance.
                    localInstance = instance
                    if (localInstance == null) {
                        localInstance = newInstance()
                        instance = localInstance
                    }
                }
            }
            // Both paths assign localInstance before this line, so the assertion cannot fail.
            return localInstance!!
        }
    }
}
