/*
 * Keeps a list of Fetch download records wrapped in DownloadItem entries and binds each one to a
 * row. A row shows the name, thumbnail, progress, speed or status text, and selection state.
 * Callers feed records in through addDownload and updateDownload, which match entries by download
 * id, change the list in place and tell the RecyclerView which position changed; onBindViewHolder
 * then reads the entry at bind time. One click listener, given at construction, is attached to the
 * row and its buttons, and each clickable view is tagged with its DownloadItem or Download so the
 * listener can identify the record.
 */
package com.tellavio.utility.instadownloader.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tellavio.utility.instadownloader.R
import com.tellavio.utility.instadownloader.utils.ClipboardUtils
import com.tellavio.utility.instadownloader.utils.MediaHelper
import com.tellavio.utility.instadownloader.views.CircleProgressBar
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Status
import java.util.Locale

class DownloadListAdapter(private var multiSelect: Boolean, private val onClickListener: View.OnClickListener) : androidx.recyclerview.widget.RecyclerView.Adapter<DownloadListAdapter.DownloadViewHolder>() {
    /**
     * Backing list in insertion order from addDownload; an index here is the adapter position sent
     * in every notify call.
     */
    private val downloads = ArrayList<DownloadItem>()

    override fun getItemCount(): Int {
        return downloads.size
    }

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        try {
            val item = downloads[position]
            val download = item.download
            val extras = download?.request?.extras

            // The title falls back from the description extra to the full-name extra when the
            // description is missing or empty; if both are absent the name is null and the text is
            // cleared.
            var name = extras?.getString("DOWNLOAD_EXTRA_DESCRIPTION", "")
            if (TextUtils.isEmpty(name)) {
                name = extras?.getString("DOWNLOAD_EXTRA_FULL_NAME", "")
            }
            holder.nameText.text = name

            // A missing extras bundle counts as not a video, which hides the camera badge.
            val isVideo = extras?.getBoolean("DOWNLOAD_EXTRA_IS_VIDEO", false) ?: false
            if (isVideo) {
                holder.videoCamContainer.visibility = android.view.View.VISIBLE
            } else {
                holder.videoCamContainer.visibility = android.view.View.GONE
            }

            // Videos always keep the display URL. A non-video switches to its local file once its
            // status is COMPLETED, so a finished image shows the saved copy.
            var path = extras?.getString("DOWNLOAD_EXTRA_DISPLAY_URL", "")
            if ((!isVideo) && download?.status == Status.COMPLETED) {
                path = download.file
            }
            if (!path.isNullOrEmpty()) {
                // Loading is posted to the view's queue instead of running during binding. A null
                // or empty path skips loading and leaves whatever image the recycled row last
                // held.
                holder.thumbnail.post {
                    MediaHelper.Companion.loadThumbnail(path!!, R.drawable.image_placeholder, holder.thumbnail, true)
                }
            }

            val context = holder.itemView.context
            // A null download gives 0, and a progress of -1 is also drawn as 0 rather than passed
            // to the bar.
            var progress = download?.progress ?: 0
            if (progress == -1) {
                progress = 0
            }
            holder.progressBar.setProgress(progress)

            // Speed text is set for every status and then overwritten by the completed, waiting,
            // paused and failed branches. Only downloading and unmatched statuses keep it, and a
            // speed of 0 shows as blank.
            holder.speedText.text = if (item.speed != 0L)
                ClipboardUtils.formatDownloadSpeed(holder.speedText.context, item.speed) else ""

            // Reset before the status switch because holders are recycled; only the completed
            // branch shows repost again.
            holder.repostText.visibility = View.GONE

            // Each branch sets both the status container and the progress bar so a recycled row
            // drops its old state. The else branch, reached for example by a cancelled or null
            // download, leaves them and the text colour as they were.
            when (download?.status) {
                Status.COMPLETED -> {
                    holder.statusContainer.visibility = View.GONE
                    holder.progressBar.visibility = View.GONE

                    holder.statusButton.visibility = View.GONE
                    holder.speedText.setTextColor(ContextCompat.getColor(context, R.color.color_completed))
                    holder.speedText.text = context.getString(R.string.completed).uppercase(Locale.getDefault())
                    holder.repostText.visibility = View.VISIBLE
                }
                Status.ADDED, Status.QUEUED -> {
                    holder.statusContainer.visibility = View.VISIBLE
                    holder.progressBar.visibility = View.GONE

                    holder.statusButton.setImageResource(R.drawable.ic_access_time_black_24dp)

                    holder.statusButton.visibility = View.VISIBLE
                    holder.speedText.setTextColor(ContextCompat.getColor(context, R.color.color_queued))
                    holder.speedText.text = context.getString(R.string.waiting).uppercase(Locale.getDefault())
                }
                Status.DOWNLOADING -> {
                    holder.statusContainer.visibility = View.VISIBLE
                    holder.progressBar.visibility = View.VISIBLE

                    holder.statusButton.visibility = View.GONE
                    holder.speedText.setTextColor(ContextCompat.getColor(context, R.color.color_downloading))
                }
                Status.PAUSED -> {
                    holder.statusContainer.visibility = View.VISIBLE
                    holder.progressBar.visibility = View.GONE

                    holder.statusButton.setImageResource(R.drawable.ic_file_download_white_24dp)

                    holder.statusButton.visibility = View.VISIBLE
                    holder.speedText.setTextColor(ContextCompat.getColor(context, R.color.color_paused))
                    holder.speedText.text = context.getString(R.string.paused).uppercase(Locale.getDefault())
                }
                Status.FAILED -> {
                    holder.statusContainer.visibility = View.VISIBLE
                    holder.progressBar.visibility = View.GONE

                    holder.statusButton.setImageResource(R.drawable.ic_file_download_white_24dp)

                    holder.statusButton.visibility = View.VISIBLE
                    holder.speedText.setTextColor(ContextCompat.getColor(context, R.color.color_failed))
                    holder.speedText.text = context.getString(R.string.failed).uppercase(Locale.getDefault())
                }
                else -> {
                }
            }

            // In multi-select mode the selection overlay takes the place of the action buttons.
            // The buttons become INVISIBLE rather than GONE, so they still take up their space in
            // the layout.
            if (multiSelect) {
                if (item.selected) {
                    holder.markOverlay.visibility = View.VISIBLE
                } else {
                    holder.markOverlay.visibility = View.GONE
                }
                holder.buttonContainer.visibility = View.INVISIBLE
                holder.moreButton.visibility = View.INVISIBLE
            } else {
                holder.markOverlay.visibility = View.GONE
                holder.buttonContainer.visibility = View.VISIBLE
                holder.moreButton.visibility = View.VISIBLE
            }

            // The row and overlay carry the whole DownloadItem plus its position under
            // R.id.position, while the action views carry only the Download. The shared listener
            // therefore gets a different tag type depending on which view was clicked.
            holder.itemView.tag = item
            holder.itemView.setTag(R.id.position, position)

            holder.markOverlay.tag = item
            holder.markOverlay.setTag(R.id.position, position)

            holder.deleteText.tag = item.download
            holder.repostText.tag = item.download
            holder.moreButton.tag = item.download
            holder.progressBar.tag = item.download
            holder.statusButton.tag = item.download
            holder.imageContainer.tag = item.download

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Finds the entry with the same id by a linear scan and stops at the first match. A REMOVED or
     * DELETED status drops the entry and notifies its removal, so later positions shift down by
     * one. Any other status replaces the stored Download, ETA and speed, then rebinds that row. An
     * id not in the list is ignored.
     */
    fun updateDownload(download: Download, etaInMilliSeconds: Long, speed: Long) {
        for (i in 0 until downloads.size) {
            val item = downloads[i]

            if (item.id == download.id) {
                when (download.status) {
                    Status.REMOVED,
                    Status.DELETED -> {
                        downloads.removeAt(i)
                        notifyItemRemoved(i)
                    }
                    else -> {
                        item.apply {
                            this.download = download
                            this.etaInMilliSeconds = etaInMilliSeconds
                            this.speed = speed
                        }
                        notifyItemChanged(i)
                    }
                }

                break
            }
        }
    }

    /**
     * Only stores the flag and notifies nothing, so visible rows keep their old look until they
     * are next bound.
     */
    fun setMultiSelect(multiSelect: Boolean) {
        this.multiSelect = multiSelect
    }

    /**
     * Appends a new entry, or, if an entry with the same id exists, swaps in the new Download
     * while keeping its speed, ETA and selection. With notify false the list changes without
     * telling the RecyclerView, so the caller has to refresh the view itself.
     */
    fun addDownload(download: Download, notify: Boolean) {
        var exist = false
        var downloadIndex = -1
        var downloadItem: DownloadItem? = null

        val size = downloads.size
        for (i in 0 until size) {
            val item = downloads[i]

            if (item.id == download.id) {
                exist = true
                downloadIndex = i
                downloadItem = item
                break
            }
        }

        if (!exist) {
            val item = DownloadItem().apply {
                id = download.id
                this.download = download
            }
            downloads.add(item)

            // The new entry is at the last index; for example, a fourth entry is announced as
            // position 3.
            if (notify) notifyItemInserted(downloads.size - 1)
        } else {
            downloadItem?.download = download

            if (notify) {
                notifyItemChanged(downloadIndex)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_download_list, parent, false)
        itemView.setOnClickListener(onClickListener)
        return DownloadViewHolder(itemView, onClickListener)
    }

    /**
     * Empties the list and redraws every row; an exception from either step is swallowed.
     */
    fun clearDownloads() {
        try {
            downloads.clear()
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the live backing list, not a copy, so any change made through it skips the notify
     * calls.
     */
    fun getDownloads(): ArrayList<DownloadItem> {
        return downloads
    }

    /**
     * One entry per download. The id is the match key for addDownload and updateDownload, and
     * download holds the latest Fetch record. Speed and etaInMilliSeconds are set only by
     * updateDownload, and selected is read at bind time in multi-select mode but never set inside
     * the adapter.
     */
    class DownloadItem {
        var id: Int = 0
        var download: Download? = null
        var etaInMilliSeconds: Long = 0L

        var speed: Long = 0
        var selected: Boolean = false

        /**
         * Equality and hash use only id, so two entries for the same download are equal even when
         * their records, speed or selection differ.
         */
        override fun equals(other: Any?): Boolean {
            return (other === this) || ((other is DownloadItem) && (other.id == id))
        }

        override fun hashCode(): Int {
            return id
        }

        /**
         * Gives an empty string while no Download is attached.
         */
        override fun toString() = if (download != null) "$download" else ""
    }


    /**
     * Looks up each row view once per holder and wires the shared click listener to the row and
     * each clickable child, including the selection overlay.
     */
    inner class DownloadViewHolder(itemView: View, onClickListener: View.OnClickListener) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.tvName)
        val repostText: TextView = itemView.findViewById(R.id.tvRepost)
        val deleteText: TextView = itemView.findViewById(R.id.tvDelete)
        val speedText: TextView = itemView.findViewById(R.id.tvDownloadSpeed)
        val thumbnail: ImageView = itemView.findViewById(R.id.ivImage)
        val moreButton: ImageView = itemView.findViewById(R.id.ivMore)
        val progressBar: CircleProgressBar = itemView.findViewById(R.id.cpbDownloadProgress)
        val statusButton: ImageView = itemView.findViewById(R.id.ivStatusButton)
        val statusContainer: android.widget.RelativeLayout = itemView.findViewById(R.id.rlStatusContainer)
        val imageContainer: android.widget.RelativeLayout = itemView.findViewById(R.id.rlImageContainer)
        val videoCamContainer: android.widget.RelativeLayout = itemView.findViewById(R.id.rlVideoCam)
        val markOverlay: android.widget.RelativeLayout = itemView.findViewById(R.id.rlMarkOverlay)
        val buttonContainer: android.widget.LinearLayout = itemView.findViewById(R.id.llButtonContainer)

        init {
            itemView.setOnClickListener(onClickListener)
            moreButton.setOnClickListener(onClickListener)
            repostText.setOnClickListener(onClickListener)
            deleteText.setOnClickListener(onClickListener)
            progressBar.setOnClickListener(onClickListener)
            statusButton.setOnClickListener(onClickListener)
            imageContainer.setOnClickListener(onClickListener)
            markOverlay.setOnClickListener(onClickListener)
        }
    }
}
