/*
 * Shows a list of MediaFileData rows, loading each thumbnail and marking selection, video type and
 * an expandable button row from the item's flags. onCreateViewHolder inflates a row and attaches
 * the caller's click and long-click listeners. onBindViewHolder copies item state into the row and
 * tags the row and its four buttons with the item and its position. The caller's listeners and the
 * expand handler use those tags to find the clicked item. Because holders are reused, every bind
 * must rewrite them.
 */
package com.tellavio.utility.instadownloader.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.utility.instadownloader.R
import com.tellavio.utility.instadownloader.model.MediaFileData
import com.tellavio.utility.instadownloader.utils.MediaHelper
import java.util.ArrayList

/**
 * items may be null; the count is then zero and nothing is bound. The same two listeners are
 * shared by every row.
 */
class MediaAdapter(
    private val items: ArrayList<MediaFileData>?,
    private val clickListener: View.OnClickListener,
    private val longClickListener: View.OnLongClickListener
) : RecyclerView.Adapter<MediaAdapter.MediaViewHolder>() {

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(
        holder: MediaViewHolder,
        position: Int
    ) {
        // Any exception while binding is printed and the rest of this row's setup is skipped, so
        // the row can keep visibility and tags from a previous item.
        try {
            items?.let {
                val data: MediaFileData = it.get(position)
                val url = data.path
                if (!TextUtils.isEmpty(url)) {
                    // The load is posted to the thumbnail's message queue, so it runs after the
                    // current pass. It requests a fixed 200 by 200 size and shows the placeholder
                    // meanwhile.
                    holder.thumbnail.post(
                        object : Runnable {
                            override fun run() {
                                MediaHelper.Companion.loadImageWithSize(
                                    url!!,
                                    R.drawable.image_placeholder,
                                    holder.thumbnail,
                                    200,
                                    200
                                )
                            }
                        }
                    )
                }

                if (data.isSelected()) {
                    holder.selectedLayout.visibility = View.VISIBLE;
                } else {
                    holder.selectedLayout.visibility = View.GONE;
                }

                if (data.getMediaFilter() == MediaFileData.MediaFilter.VIDEO) {
                    holder.videoPlayLayout.visibility = View.VISIBLE;
                } else {
                    holder.videoPlayLayout.visibility = View.GONE;
                }

                // The downloaded flag drives the expanded state. When it is true, the button row
                // is shown and the expand icon is turned 45 degrees; when false, the row is hidden
                // and the rotation reset. Toggling the flag and rebinding is what opens and closes
                // the row.
                if (data.isDownloaded()) {
                    holder.buttonContainer.visibility = View.VISIBLE;
                    holder.expandButton.rotation = 45F
                } else {
                    holder.buttonContainer.visibility = View.GONE;
                    holder.expandButton.rotation = 0F
                }

                // Each button and the row get the item as their plain tag and the adapter position
                // under R.id.position. The expand handler reads both, and the caller's listeners
                // receive these same views.
                holder.expandButton.tag = data;

                holder.expandButton.setTag(R.id.position, position);
                holder.saveButton.tag = data;

                holder.saveButton.setTag(R.id.position, position);
                holder.forwardButton.tag = data;

                holder.forwardButton.setTag(R.id.position, position);
                holder.shareButton.tag = data;

                holder.shareButton.setTag(R.id.position, position);
                holder.itemView.tag = data;

                holder.itemView.setTag(R.id.position, position);
            }

        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MediaViewHolder {
        val instaPostItemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_media_item, parent, false)
        instaPostItemView.setOnClickListener(clickListener);
        instaPostItemView.setOnLongClickListener(longClickListener);
        return MediaViewHolder(instaPostItemView, clickListener)
    }

    /**
     * Declared inner so the click handlers can call the adapter's notifyItemChanged.
     */
    inner class MediaViewHolder(
        itemView: View,
        onClickListener: View.OnClickListener
    ) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById<ImageView>(R.id.ivImage)
        val expandButton: ImageView = itemView.findViewById<ImageView>(R.id.ivExpand)
        val saveButton: ImageView = itemView.findViewById<ImageView>(R.id.ivSave)
        val forwardButton: ImageView = itemView.findViewById<ImageView>(R.id.ivForward)
        val shareButton: ImageView = itemView.findViewById<ImageView>(R.id.ivShare)
        val buttonContainer: LinearLayout = itemView.findViewById<LinearLayout>(R.id.llButtonContainer)
        val videoPlayLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rlVideoPlay)
        val selectedLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rlSelected)

        init {
            itemView.setOnClickListener(onClickListener)
            expandButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        // Reads the tags written during binding. A view without them throws a cast
                        // exception, which is swallowed, so the click then does nothing.
                        val pos = v?.getTag(R.id.position) as Int;
                        val data: MediaFileData = v?.getTag() as MediaFileData
                        data.setDownloaded(!data.isDownloaded())
                        // Rebinding this row applies the flipped flag to the button row's
                        // visibility and the icon's rotation.
                        notifyItemChanged(pos);

                    } catch (ignore: Exception) {

                    }
                }
            });

            // The expand click runs first, flipping the item's flag and rebinding the row. The
            // caller's listener then receives the forward button itself, whose tags still hold the
            // item and position.
            forwardButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    expandButton.performClick();
                    onClickListener.onClick(v);
                }
            });

            saveButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    expandButton.performClick();
                    onClickListener.onClick(v);
                }
            });

            shareButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    expandButton.performClick();
                    onClickListener.onClick(v);
                }
            });

        }


    }
}
