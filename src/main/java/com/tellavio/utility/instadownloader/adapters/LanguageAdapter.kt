/*
 * Adapter for a RecyclerView that lists languages, one row per LanguageData. Each row shows two
 * names and a check mark on the active language. Every row shares one click listener, which finds
 * out which language was tapped from the row's tag.
 */
package com.tellavio.utility.instadownloader.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.utility.instadownloader.R
import com.tellavio.utility.instadownloader.dialogs.LanguageListDialog.LanguageData

// The languages to choose from, the active one marked; a row's tag is its LanguageData
class LanguageAdapter(
    private val languages: ArrayList<LanguageData>,
    private val activeLanguageCode: String,
    private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    override fun getItemCount(): Int {
        return languages.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is passed
        // only so the row's layout parameters are resolved.
        return LanguageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_language_item, parent, false))
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = languages[position]
        holder.nameText.text = language.languageName
        holder.nativeText.text = language.language
        // Visibility is set in both cases because rows are recycled. A row that showed the check
        // for the active language must hide it when it is rebound to another language.
        holder.selectedIcon.visibility = if (language.code == activeLanguageCode) View.VISIBLE else View.GONE
        // The tag is replaced on every bind, so the shared listener always reads the language the
        // row shows right now, not the one it showed before recycling.
        holder.itemView.tag = language
    }

    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.tvLanguageName)
        val nativeText: TextView = itemView.findViewById(R.id.tvLanguageNative)
        val selectedIcon: ImageView = itemView.findViewById(R.id.ivSelected)

        init {
            // The listener is attached once, when the holder is created, not on each bind. It is
            // an inner class so it can reach the adapter's clickListener.
            itemView.setOnClickListener(clickListener)
        }
    }
}
