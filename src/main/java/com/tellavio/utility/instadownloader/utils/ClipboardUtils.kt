/*
 * Static helpers for the downloader screens and services: reading the clipboard only when it holds
 * an Instagram link, copying text, formatting download speeds, hiding the keyboard, testing a
 * file's media type, checking connectivity, and shutting down the two background download
 * services. Each method takes nullable inputs and returns a neutral result (null, false, empty
 * string or no action) instead of throwing. The stop methods pair each service shutdown with
 * clearing its matching flag in AutoDownloadManager.
 */
package com.tellavio.utility.instadownloader.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.tellavio.utility.instadownloader.R
import com.tellavio.utility.instadownloader.model.DownloadFile
import com.tellavio.utility.instadownloader.model.DownloadItem
import com.tellavio.utility.instadownloader.services.AutoDownloadService
import com.tellavio.utility.instadownloader.services.StatusDownloaderService
import com.tellavio.utility.instadownloader.settings.AutoDownloadManager
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

object ClipboardUtils {
    private val FULL_MONTH_DATE_FORMAT = SimpleDateFormat(
        "MMMM dd, yyyy",
        Locale.getDefault()
    )
    /**
     * These shared formatters are built once, when the object is first used, with the device
     * locale in effect at that moment.
     */
    val MONTH_WITH_YEAR_FORMAT = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
    val FULL_MONTH_WITH_TIME_FORMAT = SimpleDateFormat("MMMM dd, hh:mm a", Locale.getDefault())
    val FULL_TIME_FORMAT = SimpleDateFormat("HH:mm", Locale.getDefault())
    val SHORT_TIME_FORMAT = SimpleDateFormat("hh:mm a", Locale.getDefault())
    val DAY_OF_WEEK_FORMAT = SimpleDateFormat("EEE", Locale.getDefault())
    val SUPER_SHORT_MONTH_FORMAT = SimpleDateFormat("MMM", Locale.getDefault())
    val FULL_TIME_FULL_YEAR_FORMAT =
        SimpleDateFormat("MMM dd yy, hh:mm", Locale.getDefault())
    val MONTH_WITHOUT_YEAR_FORMAT = SimpleDateFormat("dd MMMM", Locale.getDefault())
    /**
     * The constants build on each other: 60 seconds per minute, 3600 per hour, 86400 per day.
     */
    private val SECONDS_PER_MINUTE = 60
    private val SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60
    private val SECONDS_PER_DAY = SECONDS_PER_HOUR * 24

    /**
     * Returns text only when it passes isInstagramUrl. It returns null for a null context, a clip
     * that is not plain text, non-Instagram text, or any exception.
     */
    fun getClipboardText(context: Context?): String? {
        var clipboardText: String? = null
        if (context == null) {
            return null
        }
        try {
            // Get the system clipboard manager
            val clipboard: ClipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Check if the clipboard holds plain text
            if (clipboard.getPrimaryClipDescription() != null && clipboard.getPrimaryClipDescription()!!
                    .hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
            ) {
                // Only the first item of the clip is read. If the clip disappears after the
                // description check, the !! throws, and the catch turns that into a null result.
                val clipItem: ClipData.Item = clipboard.getPrimaryClip()!!.getItemAt(0)

                // Get the content of the clipboard
                clipboardText = clipItem.getText().toString()
                if (isInstagramUrl(clipboardText)) {
                    return clipboardText
                }
                return null
            }
        } catch (ignored: Exception) {
        }

        return null
    }

    /**
     * Uses decimal units (1000, not 1024). For example, 2,345,678 bytes gives k = 2345.678 and m ≈
     * 2.35, so the MB string is used. 850 bytes gives k = 0.85, so the raw byte count is shown. A
     * negative speed yields an empty string.
     */
    fun formatDownloadSpeed(context: Context, downloadSpeedBytes: Long): String {
        if (downloadSpeedBytes < 0) return ""

        val k = downloadSpeedBytes.toDouble() / 1000
        val m = k / 1000

        // The pattern keeps at most two fraction digits, so 2.345678 is shown as 2.35.
        val format = DecimalFormat(".##")
        return if (m >= 1) context.getString(R.string.download_speed_mb, format.format(m)) else k.let {
            if (it >= 1) context.getString(
                R.string.download_speed_kb,
                format.format(k)
            ) else context.getString(R.string.download_speed_bytes, downloadSpeedBytes)
        }
    }

    /**
     * Does nothing unless both the activity and the view are given. The view only supplies the
     * window token.
     */
    fun hideKeyboard(activity: Activity?, view: View?) {
        if (activity != null && view != null) {
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun copyToClipboard(context: Context?, text: String?): Boolean {
        if (TextUtils.isEmpty(text)) return false
        if (context != null) {
            try {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
                        as ClipboardManager
                // The same text is used as both the clip label and its content.
                clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
                return true
            } catch (ignored: Exception) {
            }
        }
        return false
    }

    /**
     * Returns false for a null item, null files, an index past the end, or a null entry at that
     * index.
     */
    fun isVideoItem(item: DownloadItem?, index: Int): Boolean {
        val files = item?.files ?: return false
        if (index < files.size) {
            val selectedFile = files[index]
            return selectedFile?.mediaType == DownloadFile.FileMediaType.VIDEO
        }
        return false
    }

    fun isInstagramUrl(url: String?): Boolean {
        return (url != null && url.startsWith("https://www.instagram.com"))
    }

    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false
        try {
            val cm: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.getActiveNetworkInfo()
            // Reports true whenever any active network exists. It does not check that the network
            // actually reaches the internet.
            return activeNetwork != null
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun stopAutoDownload(context: Context?) {
        if (context == null) return
        try {
            // The service is stopped first. If stopService throws, the auto-download flag is left
            // unchanged.
            context.stopService(Intent(context, AutoDownloadService::class.java))
            AutoDownloadManager.companion.getInstance().setAutoDownloadEnabled(false)
        } catch (ignored: Exception) {
        }
    }

    fun stopStatusDownloader(context: Context?) {
        if (context == null) return
        try {
            // Same order as stopAutoDownload. The status-saver flag is cleared only after the
            // service stop call returns.
            context.stopService(Intent(context, StatusDownloaderService::class.java))
            AutoDownloadManager.companion.getInstance().setStatusSaverActive(false)
        } catch (ignored: Exception) {
        }
    }
}
