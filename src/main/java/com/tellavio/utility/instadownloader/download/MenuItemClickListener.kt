/*
 * Handles clicks in a download entry's popup menu. It shares the request's URL, or it copies the
 * tags, the full description, the media URL or the post URL to the clipboard and shows a toast
 * through the hosting fragment. Every value is fixed at construction, so each listener serves one
 * entry.
 */
package com.tellavio.utility.instadownloader.download

import android.content.Context
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.tellavio.utility.instadownloader.R
import com.tellavio.utility.instadownloader.utils.ClipboardUtils
import com.tellavio.utility.instadownloader.utils.IntentHelper
import com.tellavio.utility.instadownloader.utils.Logger
import com.tonyodev.fetch2.Request

class MenuItemClickListener internal constructor(private val context: Context, private val tags: String, private val fullDescription: String, private val url: String, private val postUrl: String, private val downloadHistoryFragment: DownloadHistoryFragment, private val download: Request, view: View?) :
    PopupMenu.OnMenuItemClickListener {
    // Every branch reports the click as not consumed
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // A null item gives a null id, which matches no option, so nothing happens and the method
        // returns false.
        val id = item?.itemId
        if (id == R.id.optShare) {
            // Shares the URL held by the request, not the separate url value that optCopyUrl
            // copies.
            IntentHelper.INSTANCE.shareText(downloadHistoryFragment.activity, download.url)
        } else if (id == R.id.optCopyTags) {
            // The clipboard uses the constructor's context, but the toast text is read through the
            // fragment's context, which is null once the fragment is detached. A failed copy
            // returns at once and shows no toast.
            if (ClipboardUtils.copyToClipboard(context, tags)) {
                Logger.Companion.showToast(downloadHistoryFragment.context, downloadHistoryFragment.context?.getString(R.string.tags_copied))
            } else {
                return false
            }
        } else if (id == R.id.optCopyAll) {
            if (ClipboardUtils.copyToClipboard(context, fullDescription)) {
                Logger.Companion.showToast(downloadHistoryFragment.context, downloadHistoryFragment.context?.getString(R.string.copied))
            } else {
                return false
            }
        } else if (id == R.id.optCopyUrl) {
            if (ClipboardUtils.copyToClipboard(context, url)) {
                Logger.Companion.showToast(downloadHistoryFragment.context, downloadHistoryFragment.context?.getString(R.string.copied))
            } else {
                return false
            }
        } else if (id == R.id.optCopyPostUrl) {
            if (ClipboardUtils.copyToClipboard(context, postUrl)) {
                Logger.Companion.showToast(downloadHistoryFragment.context, downloadHistoryFragment.context?.getString(R.string.copied))
            } else {
                return false
            }
        }
        return false
    }

}
