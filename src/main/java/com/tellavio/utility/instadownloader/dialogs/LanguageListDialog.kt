/*
 * Non-fullscreen dialog that lists the languages from LanguageCatalog and reports the one the user
 * taps. newInstance stores the request code and listener before the fragment is shown.
 * onViewCreated sets a layout manager on the list, then binds a LanguageAdapter built with the
 * current language code from LocaleHelper, using the dialog itself as the click listener. A valid
 * tap hands the row's LanguageData to the listener and dismisses the dialog.
 */
package com.tellavio.utility.instadownloader.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.utility.instadownloader.R
import com.tellavio.utility.instadownloader.ViewIds
import com.tellavio.utility.instadownloader.adapters.LanguageAdapter
import com.tellavio.utility.instadownloader.utils.LanguageCatalog
import com.tellavio.utility.instadownloader.utils.LocaleHelper
import com.tellavio.utility.instadownloader.utils.WrapContentLinearLayoutManager

class LanguageListDialog : BaseDialog(), View.OnClickListener {

    private var adapter: LanguageAdapter? = null
    /**
     * Set only through newInstance and held in memory. If it is null, taps are ignored and the
     * dialog stays open.
     */
    private var listener: OnLanguageSelectedListener? = null

    companion object Factory {
        fun newInstance(
            requestCode: Int,
            listener: OnLanguageSelectedListener
        ): LanguageListDialog {
            val fragment = LanguageListDialog()
            fragment.openWithListener(
                requestCode,
                listener
            )
            return fragment
        }
    }

    private fun openWithListener(requestCode: Int, listener: OnLanguageSelectedListener) {
        setRequestCode(requestCode)
        this.listener = listener;
        setFullscreen(false);
    }

    private fun setupRecyclerView(view: View) {
        // Does nothing unless attached to an activity. The layout manager has to be in place
        // before loadLanguages attaches the adapter.
        activity?.let {
            val rvLanguage: RecyclerView = requireView().findViewById<RecyclerView>(ViewIds.rvLanguage)
            val mLayoutManager: RecyclerView.LayoutManager = WrapContentLinearLayoutManager(it)
            rvLanguage.layoutManager = mLayoutManager
        }
    }

    private fun loadLanguages() {
        try {
            context?.let {
                var languages: ArrayList<LanguageData> = LanguageCatalog.INSTANCE.languages
                var activeLanguageCode: String = LocaleHelper.INSTANCE.getLanguage(it);

                // The dialog is passed as the adapter's click listener, so row taps arrive in
                // onClick below.
                adapter = LanguageAdapter(languages, activeLanguageCode, this)
                val rvLanguage: RecyclerView = requireView().findViewById<RecyclerView>(ViewIds.rvLanguage)
                rvLanguage.adapter = adapter;
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace();
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // BaseDialog.onDestroyView calls this; the dialog keeps no cached views
    override fun clearFindViewByIdCache() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_language_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView(view);
        loadLanguages()
    }

    /**
     * Only clicks from a view with id rlLanguageRoot whose tag is a LanguageData are handled;
     * anything else is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rlLanguageRoot -> {
                if (v.tag is LanguageData) {
                    listener?.let {
                        it.onLanguageSelected(v.tag as LanguageData)
                        dismiss();
                    }
                }
            }
        }
    }

    interface OnLanguageSelectedListener {
        fun onLanguageSelected(selectedLanguage: LanguageData);
    }

    /**
     * Every field is nullable and defaults to null, so an entry can be created without any of
     * them.
     */
    data class LanguageData(
        val languageName: String? = null,
        val language: String? = null,
        val code: String? = null
    )
}
