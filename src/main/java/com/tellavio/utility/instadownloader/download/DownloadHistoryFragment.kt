/*
 * Shows the download history list and keeps it in step with the Fetch download engine. A listener
 * is registered with the DownloadManager singleton in onAttach and removed in onDestroy. The full
 * list is loaded through getDownloads, which calls back onDownloadsReceived to refill the adapter.
 * Individual Fetch events then update single rows, mostly only while the fragment is visible. Row
 * clicks arrive in onClick with the row's Download or DownloadItem in the view tag. The
 * selectedItems list is shared with the host InstagramDownloaderActivity, which is told whether
 * anything is selected and ends selection mode after a bulk delete.
 */
package com.tellavio.utility.instadownloader.download

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.tonyodev.fetch2core.DownloadBlock
import com.tellavio.utility.instadownloader.InstagramDownloaderActivity
import com.tellavio.utility.instadownloader.R
import com.tellavio.utility.instadownloader.adapters.DownloadListAdapter
import com.tellavio.utility.instadownloader.download2.DownloadManager
import com.tellavio.utility.instadownloader.model.MediaData
import com.tellavio.utility.instadownloader.utils.ActivityLauncher
import com.tellavio.utility.instadownloader.utils.IntentHelper
import com.tellavio.utility.instadownloader.utils.WrapContentLinearLayoutManager
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status

/**
 * Serves as the click listener for every row control and as the callback that receives the whole
 * download list from DownloadManager.
 */
class DownloadHistoryFragment : Fragment(), View.OnClickListener, DownloadManager.DownloadListCallback {

    /**
     * Stays null until setupRecyclerView runs with a context. Every use is null-safe, so events
     * arriving before then are dropped.
     */
    private var adapter: DownloadListAdapter? = null
    /**
     * Read once when the adapter is built and changed afterwards only through setSelectionMode.
     */
    private var selectionMode = false
    /**
     * An item's selected flag is set exactly when it is in this list. toggleSelectAll compares its
     * size with the adapter's item count.
     */
    private val selectedItems = ArrayList<DownloadListAdapter.DownloadItem>()
    /**
     * Looked up through requireView on every access, so it throws IllegalStateException when no
     * view exists. The try blocks around each use swallow that.
     */
    private val rvDownloads: RecyclerView get() = requireView().findViewById(R.id.rvDownloads)
    private val rlNoDownloads: View get() = requireView().findViewById(R.id.rlNoDownloads)

    companion object {
        // Passed in place of updateDownload's ETA and speed arguments for every event that reports
        // neither.
        private var UNKNOWN_TOTAL = -1L
        private val ZERO_PROGRESS = 0L

        // Gives the fragment an empty arguments Bundle.
        fun newInstance(title: String): DownloadHistoryFragment {
            val fragment = DownloadHistoryFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    // Mirrors Fetch download events into the list while the fragment is attached
    private val downloadListener = object: AbstractFetchListener() {

        // Unlike the other row handlers, this checks only isAdded, so new downloads are inserted
        // even while hidden. Visibility is passed to the adapter instead, and the empty
        // placeholder is hidden.
        override fun onAdded(download: Download) {
            if(isAdded) {
                super.onAdded(download)
                try {
                    // post queues the block on the view's UI thread, since Fetch callbacks may
                    // arrive on another thread.
                    rvDownloads.post {
                        rlNoDownloads.visibility = View.GONE
                        adapter?.addDownload(download, userVisibleHint)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        // The only handler that forwards real ETA and bytes-per-second values to the row.
        override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
            super.onProgress(download, etaInMilliSeconds, downloadedBytesPerSecond)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, etaInMilliSeconds, downloadedBytesPerSecond)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        // This and the following status handlers share one pattern. They run only while attached
        // and visible, and refresh the row with placeholder ETA and speed. Events skipped while
        // hidden are recovered by the full reload in setUserVisibleHint.
        override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {
            super.onDownloadBlockUpdated(download, downloadBlock, totalBlocks)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        override fun onError(download: Download, error: Error, throwable: Throwable?) {
            super.onError(download, error, throwable)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {
            super.onStarted(download, downloadBlocks, totalBlocks)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
            super.onQueued(download, waitingOnNetwork)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        // After the row update, the placeholder is shown again if the adapter has no items left.
        override fun onDeleted(download: Download) {
            super.onDeleted(download)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                        if(adapter?.itemCount == 0) {
                            rlNoDownloads.visibility = View.VISIBLE
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        override fun onCancelled(download: Download) {
            super.onCancelled(download)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        override fun onPaused(download: Download) {
            super.onPaused(download)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        override fun onWaitingNetwork(download: Download) {
            super.onWaitingNetwork(download)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        override fun onResumed(download: Download) {
            super.onResumed(download)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        // The row refresh needs visibility, but the scan below runs whenever the fragment is
        // attached. So a download that completes while the tab is hidden is still passed to
        // scanDownload.
        override fun onCompleted(download: Download) {
            super.onCompleted(download)
            if(isAdded) {
                if(userVisibleHint) {
                    try {
                        rvDownloads.post {
                            adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                        }
                    } catch (ignored: Exception) {
                    }
                }
                DownloadManager.companion.getInstance().scanDownload(activity, download)
            }
        }

        override fun onRemoved(download: Download) {
            super.onRemoved(download)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                        if(adapter?.itemCount == 0) {
                            rlNoDownloads.visibility = View.VISIBLE
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }

    }

    /**
     * Inflates the layout that must contain rvDownloads and rlNoDownloads for the getters above.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_download_history, container, false)
    }

    /**
     * Registering here pairs with removal in onDestroy, so events can reach the listener before
     * the view exists. The isAdded and try guards cover that gap.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        DownloadManager.companion.getInstance().addFetchListener(downloadListener)
    }

    /**
     * The adapter is created only once the view exists, because setupRecyclerView reads
     * rvDownloads.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    /**
     * Replaces the adapter contents wholesale. For example, a list of three downloads clears the
     * rows, adds three and hides the placeholder, while an empty list shows it.
     */
    override fun onDownloadsReceived(downloadList: List<Download>) {
        if(!isAdded) return
        try {
            // The outer try covers the view lookup now. The inner try covers failures when the
            // posted block runs later.
            rvDownloads.post {
                try {
                    adapter?.clearDownloads()
                    for(download in downloadList) {
                        adapter?.addDownload(download, userVisibleHint)
                    }
                    rlNoDownloads.visibility = if (downloadList.isEmpty())
                        View.VISIBLE
                    else
                        View.GONE
                } catch (ignored:Exception) {
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Starts hidden, so the visibility-gated listener handlers skip row updates until the host
     * marks this page visible.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUserVisibleHint(false)
    }

    /**
     * Becoming visible triggers a full reload through getDownloads and onDownloadsReceived,
     * catching up on events skipped while hidden. Calls made before the view exists fail in
     * rvDownloads and are ignored.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            try {
                rvDownloads.post {
                    DownloadManager.companion.getInstance().getDownloads(this@DownloadHistoryFragment)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Change animations are turned off so the frequent notifyItemChanged calls from progress
     * updates redraw rows without a cross-fade. The cast requires the RecyclerView's animator to
     * be a SimpleItemAnimator.
     */
    private fun setupRecyclerView() {
        context?.run {
            rvDownloads.layoutManager = WrapContentLinearLayoutManager(this)
            (rvDownloads.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            adapter = DownloadListAdapter(selectionMode, this@DownloadHistoryFragment)
            rvDownloads.adapter = adapter
        }
        // Runs even when context is null. The results are then dropped by the null adapter.
        loadDownloads()
    }

    private fun loadDownloads() {
        DownloadManager.companion.getInstance().getDownloads(this)
    }

    /**
     * Disabling clears every flag and empties the list. Enabling reports the current selection to
     * the activity. In both cases the adapter switches mode and redraws every row.
     */
    fun setSelectionMode(enable: Boolean) {
        selectionMode = enable
        if (!enable) {
            selectedItems.forEach { it.selected = false }
            selectedItems.clear()
        } else {
            updateSelectionUi()
        }
        adapter?.run {
            setMultiSelect(selectionMode)
            notifyDataSetChanged()
        }
    }

    /**
     * Dispatches by view id. Each row control carries its Download in the tag, and a tag of any
     * other type is ignored through the safe cast.
     */
    override fun onClick(view: View?) {
        if (view == null) return
        when(view.id) {
            R.id.ivMore -> {
                (view.tag as? Download)?.run {
                    showDownloadMenu(view, this.request)
                }
            }
            R.id.tvRepost -> {
                (view.tag as? Download)?.run {
                    repostDownload(this.request)
                }
            }
            R.id.tvDelete -> {
                (view.tag as? Download)?.run {
                    showDeleteDialog(this)
                }
            }
            R.id.ivStatusButton -> {
                (view.tag as? Download)?.run {
                    // Paused or added downloads resume, and failed or cancelled ones retry. Any
                    // other status does nothing here; pausing happens through the progress control
                    // below.
                    if(this.status == Status.PAUSED || this.status == Status.ADDED)
                        DownloadManager.companion.getInstance().resumeRequest(this.request)
                    else if (this.status == Status.FAILED || this.status == Status.CANCELLED) DownloadManager.companion.getInstance().retryRequest(this.request)
                }
            }
            R.id.rlImageContainer -> {
                (view.tag as? Download)?.run {
                    if(this.status == Status.COMPLETED) {
                        // Acts only on completed downloads. The extras flag chooses the video or
                        // image viewer, each opened on a one-item list at index 0.
                        if(extras.getBoolean("DOWNLOAD_EXTRA_IS_VIDEO", false))
                            ActivityLauncher.INSTANCE.openVideoViewer(activity, arrayListOf(
                                MediaData(
                                    this.url,
                                    this.file
                                )
                            ), 0, false)
                        else {
                            val mediaList = ArrayList<MediaData>()
                            mediaList.add(
                                MediaData(
                                    this.url,
                                    this.file
                                )
                            )
                            ActivityLauncher.INSTANCE.openImageViewer(activity, mediaList, 0)
                        }
                    }

                }
            }
            R.id.cpbDownloadProgress -> {
                (view.tag as? Download)?.run {
                    DownloadManager.companion.getInstance().pauseRequest(this.request)
                }
            }
            // Toggles selection only when the host activity is in selection mode and the tag is a
            // DownloadItem. The row position comes from a second tag keyed R.id.position. The cast
            // requires the host to be InstagramDownloaderActivity.
            R.id.rlDownloadItemRoot, R.id.rlMarkOverlay -> {
                activity?.let {
                    if((it as InstagramDownloaderActivity).isSelectionMode() && view.tag is DownloadListAdapter.DownloadItem) {
                        val item: DownloadListAdapter.DownloadItem = view.tag as DownloadListAdapter.DownloadItem
                        val position = view.getTag(R.id.position) as Int
                        if(item.selected) {
                            item.selected = false
                            selectedItems.remove(item)
                        } else {
                            item.selected = true
                            selectedItems.add(item)
                        }
                        adapter?.notifyItemChanged(position)
                        updateSelectionUi()
                    }
                }
            }
        }
    }

    /**
     * Missing tags or description default to empty, which hides the matching copy option. All
     * values go to MenuItemClickListener, which handles the chosen item.
     */
    private fun showDownloadMenu(view: View, request: Request) {
        context?.run {
            try {
                val extras = request.extras
                val tags = extras.getString("DOWNLOAD_EXTRA_TAGS", "")
                val fullDescription = extras.getString("DOWNLOAD_EXTRA_FULL_DESCRIPTION", "")
                val url = request.url
                val originalUrl = extras.getString("DOWNLOAD_EXTRA_ORIGINAL_URL", "")
                val popup = PopupMenu(this, view)
                popup.inflate(R.menu.downloaded_options_menu)
                if(TextUtils.isEmpty(tags))
                    popup.menu.findItem(R.id.optCopyTags).isVisible = false
                if(TextUtils.isEmpty(fullDescription))
                    popup.menu.findItem(R.id.optCopyAll).isVisible = false
                popup.setOnMenuItemClickListener(
                    MenuItemClickListener(
                        this,
                        tags,
                        fullDescription,
                        url,
                        originalUrl,
                        this@DownloadHistoryFragment,
                        request,
                        view
                    )
                )
                popup.show()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The keep-file checkbox is added only for completed downloads. For any other status checkBox
     * stays null and deleteFile stays true, so removeRequest is told to delete the file.
     */
    private fun showDeleteDialog(download: Download) {
        var checkBox:CheckBox? = null
        val builder = AlertDialog.Builder(context)
            .setCancelable(true)
            .setTitle(R.string.delete)
            .setPositiveButton(R.string.delete, {dialog, which ->
                try {
                    rvDownloads.post{
                        var deleteFile = true
                        checkBox?.run {
                            deleteFile = isChecked
                        }
                        DownloadManager.companion.getInstance().removeRequest(download.request, deleteFile)
                    }
                } catch (ignored: Exception) {
                }
            })
            .setNegativeButton(R.string.cancel, {dialog, which -> })

        if(download.status == Status.COMPLETED) {
            val view = View.inflate(activity, R.layout.layout_checkbox, null)
            checkBox = view.findViewById<View>(R.id.checkbox) as CheckBox
            checkBox.isChecked = true
            checkBox.text = getString(R.string.delete_file)
            builder.setView(view)
        }

        builder.show()
    }

    /**
     * Returns without sharing when the request has no extras. Otherwise the video flag picks the
     * video or image share intent for the request's file.
     */
    private fun repostDownload(request: Request) {
        try {
            val extras = request.extras
            if (extras == null) return
            val isVideo = extras.getBoolean("DOWNLOAD_EXTRA_IS_VIDEO", false)
            val file = request.file
            if (isVideo) IntentHelper.INSTANCE.shareVideoToInstagram(activity, file) else IntentHelper.INSTANCE.shareImageToInstagram(activity, file)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Unlike the single-item dialog, the checkbox is always shown here, checked by default. Its
     * state at confirm time decides whether completed files are deleted.
     */
    fun deleteSelectedDownloadsDialog() {
        var checkBox:CheckBox? = null
        val builder = AlertDialog.Builder(context)
            .setCancelable(true)
            .setTitle(R.string.delete_selected)
            .setPositiveButton(R.string.delete, {dialog, which ->
                try {
                    rvDownloads.post{
                        var deleteFile = true
                        checkBox?.run {
                            deleteFile = isChecked
                        }
                        deleteSelectedDownloads(deleteFile)
                    }
                } catch (ignored: Exception) {
                }
            })
            .setNegativeButton(R.string.cancel, {dialog, which -> dialog.dismiss()})

        val view = View.inflate(activity, R.layout.layout_checkbox, null)
        checkBox = view.findViewById<View>(R.id.checkbox) as CheckBox
        checkBox.isChecked = true
        checkBox.text = getString(R.string.delete_file)
        builder.setView(view)

        builder.show()
    }

    /**
     * Only completed items honour the checkbox. Unfinished ones, including items whose download is
     * null, are always removed with their files. For example, two completed items and one running
     * item with the box unchecked give removeDownloads([a, b], false) and removeDownloads([c],
     * true). Selection mode is then ended through the activity.
     */
    private fun deleteSelectedDownloads(deleteFile: Boolean) {
        val completedIds = ArrayList<Int>()
        val unfinishedIds = ArrayList<Int>()
        for(item in selectedItems) {
            val download = item.download
            val status = download?.status
            if(status == Status.COMPLETED)
                completedIds.add(item.id)
            else
                unfinishedIds.add(item.id)
        }
        if(completedIds.isNotEmpty()) DownloadManager.companion.getInstance().removeDownloads(completedIds, deleteFile)
        if(unfinishedIds.isNotEmpty()) DownloadManager.companion.getInstance().removeDownloads(unfinishedIds, true)

        activity?.let {
            (it as InstagramDownloaderActivity).setSelectionMode(false)
        }
    }

    /**
     * Deselects when every row is already selected, otherwise selects all. With 5 rows, 5 selected
     * clears the selection, while 3 selected selects all 5. With 0 rows and 0 selected, the
     * deselect path runs.
     */
    fun toggleSelectAll() {
        if((adapter?.itemCount ?: 0) == selectedItems.size) {
            deselectAll()
        } else {
            selectAll()
        }
        updateSelectionUi()
    }

    /**
     * Clearing first prevents duplicates when some items were already selected. Items come from
     * the adapter's current list.
     */
    private fun selectAll() {
        val items:List<DownloadListAdapter.DownloadItem>? = adapter?.getDownloads()
        selectedItems.clear()
        if (items != null) {
            for (item in items) {
                item.selected = true
                selectedItems.add(item)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun deselectAll() {
        for(item in selectedItems) {
            item.selected = false
        }
        selectedItems.clear()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Tells the host whether at least one item is selected, so it can enable or disable its
     * selection actions.
     */
    private fun updateSelectionUi() {
        activity?.let {
            (it as InstagramDownloaderActivity).updateSelectionActions(selectedItems.isNotEmpty())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Unregisters the listener added in onAttach, so Fetch stops calling into this fragment once
     * it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.companion.getInstance().removeFetchListener(downloadListener)
    }

}
