package com.tellavio.utility.instadownloader.download

import android.content.Context
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.m0
import com.tellavio.utility.instadownloader.R
import com.tellavio.utility.instadownloader.utils.ClipboardUtils
import com.tellavio.utility.instadownloader.utils.IntentHelper
import com.tellavio.utility.instadownloader.utils.Logger
import com.tonyodev.fetch2.s

class MenuItemClickListener internal constructor(private val context: Context, private val tags: String, private val allText: String, private val url: String, private val postUrl: String, private val downloadHistoryFragment: DownloadHistoryFragment, private val download: s, view: View?) :
    m0.d_2 {
    // Every branch reports the click as not consumed
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == R.id.optShare) {
            IntentHelper.shareText(downloadHistoryFragment.activity, download.url)
        } else if (id == R.id.optCopyTags) {
            if (ClipboardUtils.PermissionChecker.check(context, tags)) {
                Logger.showToast(downloadHistoryFragment.context, downloadHistoryFragment.context?.getString(R.string.tags_copied))
            } else {
                return false
            }
        } else if (id == R.id.optCopyAll) {
            if (ClipboardUtils.PermissionChecker.check(context, allText)) {
                Logger.showToast(downloadHistoryFragment.context, downloadHistoryFragment.context?.getString(R.string.copied))
            } else {
                return false
            }
        } else if (id == R.id.optCopyUrl) {
            if (ClipboardUtils.PermissionChecker.check(context, url)) {
                Logger.showToast(downloadHistoryFragment.context, downloadHistoryFragment.context?.getString(R.string.copied))
            } else {
                return false
            }
        } else if (id == R.id.optCopyPostUrl) {
            if (ClipboardUtils.PermissionChecker.check(context, postUrl)) {
                Logger.showToast(downloadHistoryFragment.context, downloadHistoryFragment.context?.getString(R.string.copied))
            } else {
                return false
            }
        }
        return false
    }

}
