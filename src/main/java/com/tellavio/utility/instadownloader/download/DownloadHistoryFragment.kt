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
import androidx.recyclerview.widget.SimpleItemAnimator

import c.d.a.c_2
import com.tellavio.utility.instadownloader.InstagramDownloaderActivity
import com.tellavio.utility.instadownloader.R
import com.tellavio.utility.instadownloader.adapters.DownloadRecyclerAdapter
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
import kotlinx.android.synthetic.main.fragment_download_history.*

class DownloadHistoryFragment : Fragment(), View.OnClickListener, DownloadManager.DownloadListCallback {

    private var adapter: DownloadRecyclerAdapter? = null
    private var selectionMode = false
    private val selectedItems = ArrayList<DownloadRecyclerAdapter.DownloadData>()

    companion object {
        private var UNKNOWN_TOTAL = -1L
        private val ZERO_PROGRESS = 0L

        fun newInstance(title: String): DownloadHistoryFragment {
            val fragment = DownloadHistoryFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    // Mirrors Fetch download events into the list while the fragment is attached
    private val downloadListener = object: AbstractFetchListener() {

        override fun a(download: Download) {
            if(isAdded) {
                super.a(download)
                try {
                    rvDownloads.post {
                        rlNoDownloads.visibility = View.GONE
                        adapter?.addDownload(download, userVisibleHint)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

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

        override fun onDownloadBlockUpdated(download: Download, downloadBlock: c_2, totalBlocks: Int) {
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

        override fun onStarted(download: Download, downloadBlocks: List<c_2>, totalBlocks: Int) {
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

        override fun b(download: Download) {
            super.b(download)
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

        override fun c(download: Download) {
            super.c(download)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        override fun d(download: Download) {
            super.d(download)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        override fun e(download: Download) {
            super.e(download)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        override fun f(download: Download) {
            super.f(download)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        override fun g(download: Download) {
            super.g(download)
            if(isAdded) {
                if(userVisibleHint) {
                    try {
                        rvDownloads.post {
                            adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                        }
                    } catch (ignored: Exception) {
                    }
                }
                DownloadManager.getInstance().scanDownload(activity, download)
            }
        }

        override fun h(download: Download) {
            super.h(download)
            if(isAdded && userVisibleHint) {
                try {
                    rvDownloads.post {
                        adapter?.updateDownload(download, UNKNOWN_TOTAL, ZERO_PROGRESS)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_download_history, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        DownloadManager.getInstance().addFetchListener(downloadListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    override fun onDownloadsReceived(downloadList: List<Download>) {
        if(!isAdded) return
        try {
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

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUserVisibleHint(false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            try {
                rvDownloads.post {
                    DownloadManager.getInstance().addListener(this@DownloadHistoryFragment)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    private fun setupRecyclerView() {
        context?.run {
            rvDownloads.layoutManager = WrapContentLinearLayoutManager(this)
            (rvDownloads.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            adapter = DownloadRecyclerAdapter(selectionMode, this@DownloadHistoryFragment)
            rvDownloads.adapter = adapter
        }
        registerListener()
    }

    private fun registerListener() {
        DownloadManager.getInstance().addListener(this)
    }

    fun setSelectionMode(enable: Boolean) {
        selectionMode = enable
        if (!enable) {
            selectedItems.forEach { it.isSelected = false }
            selectedItems.clear()
        } else {
            updateSelectionUi()
        }
        adapter?.run {
            setMultiSelect(selectionMode)
            notifyDataSetChanged()
        }
    }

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
                    openDownloadedFile(this.request)
                }
            }
            R.id.tvDelete -> {
                (view.tag as? Download)?.run {
                    showDeleteDialog(this)
                }
            }
            R.id.ivStatusButton -> {
                (view.tag as? Download)?.run {
                    if(this.status == Status.PAUSED || this.status == Status.ADDED)
                        DownloadManager.getInstance().resumeRequest(this.request)
                    else if (this.status == Status.FAILED || this.status == Status.CANCELLED) DownloadManager.getInstance().retryRequest(this.request)
                }
            }
            R.id.rlImageContainer -> {
                (view.tag as? Download)?.run {
                    if(this.status == Status.COMPLETED) {
                        if(extras.a("DOWNLOAD_EXTRA_IS_VIDEO", false))
                            ActivityLauncher.openVideoViewer(activity, arrayListOf(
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
                            ActivityLauncher.openImageViewer(activity, mediaList, 0)
                        }
                    }

                }
            }
            R.id.cpbDownloadProgress -> {
                (view.tag as? Download)?.run {
                    DownloadManager.getInstance().pauseRequest(this.request)
                }
            }
            R.id.rlDownloadItemRoot, R.id.rlMarkOverlay -> {
                activity?.let {
                    if((it as InstagramDownloaderActivity).isSelectionMode() && view.tag is DownloadRecyclerAdapter.DownloadData) {
                        val item: DownloadRecyclerAdapter.DownloadData = view.tag as DownloadRecyclerAdapter.DownloadData
                        val position = view.getTag(R.id.position) as Int
                        if(item.isSelected) {
                            item.isSelected = false
                            selectedItems.remove(item)
                        } else {
                            item.isSelected = true
                            selectedItems.add(item)
                        }
                        adapter?.notifyItemChanged(position)
                        updateSelectionUi()
                    }
                }
            }
        }
    }

    private fun showDownloadMenu(view: View, request: Request) {
        context?.run {
            try {
                val extras = request.extras
                val tags = extras.a("DOWNLOAD_EXTRA_TAGS", "")
                val fullDescription = extras.a("DOWNLOAD_EXTRA_FULL_DESCRIPTION", "")
                val url = request.url
                val originalUrl = extras.a("DOWNLOAD_EXTRA_ORIGINAL_URL", "")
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
                        DownloadManager.getInstance().removeRequest(download.request, deleteFile)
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

    private fun openDownloadedFile(request: Request) {
        try {
            val extras = request.extras
            if (extras == null) return
            val isVideo = extras.a("DOWNLOAD_EXTRA_IS_VIDEO", false)
            val file = request.file
            if (isVideo) IntentHelper.shareVideoToInstagram(activity, file) else IntentHelper.shareImageToInstagram(activity, file)
        } catch (ignored: Exception) {
        }
    }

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

    private fun deleteSelectedDownloads(deleteFile: Boolean) {
        val ids = ArrayList<Int>()
        val deletedIds = ArrayList<Int>()
        for(item in selectedItems) {
            val download = item.download
            val status = download?.status
            if(status == Status.COMPLETED)
                ids.add(item.id)
            else
                deletedIds.add(item.id)
        }
        if(ids.isNotEmpty()) DownloadManager.getInstance().removeDownloads(ids, deleteFile)
        if(deletedIds.isNotEmpty()) DownloadManager.getInstance().removeDownloads(deletedIds, true)

        activity?.let {
            (it as InstagramDownloaderActivity).setSelectionMode(false)
        }
    }

    fun toggleSelectAll() {
        if((adapter?.itemCount ?: 0) == selectedItems.size) {
            deselectAll()
        } else {
            selectAll()
        }
        updateSelectionUi()
    }

    private fun selectAll() {
        val items:List<DownloadRecyclerAdapter.DownloadData>? = adapter?.getDownloads()
        selectedItems.clear()
        if (items != null) {
            for (item in items) {
                item.isSelected = true
                selectedItems.add(item)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun deselectAll() {
        for(item in selectedItems) {
            item.isSelected = false
        }
        selectedItems.clear()
        adapter?.notifyDataSetChanged()
    }

    private fun updateSelectionUi() {
        activity?.let {
            (it as InstagramDownloaderActivity).updateSelectionActions(selectedItems.isNotEmpty())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.getInstance().removeFetchListener(downloadListener)
    }

}
