/*
 * Lists the image or video files of one folder in a two-column grid. A background ScanMediaTask
 * does the scanning, and MediaAdapter draws the result straight from the shared mediaFiles list. A
 * tap opens a viewer or shares or saves one item; a long press adds the item to selectedFiles, and
 * the hosting StatusListActivity is told whether any selection exists. Batch save and delete run
 * on SaveMediaTask and DeleteMediaTask behind one ProgressDialog whose button cancels the task.
 * Task callbacks check isAdded and then post their UI work with runOnUiThread.
 */
package com.tellavio.utility.instadownloader.download

import android.os.Bundle
import android.os.Environment
import android.os.FileObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mlsdev.animatedrv.AnimatedRecyclerView
import com.tellavio.utility.instadownloader.R
import com.tellavio.utility.instadownloader.StatusListActivity
import com.tellavio.utility.instadownloader.ViewIds
import com.tellavio.utility.instadownloader.adapters.MediaAdapter
import com.tellavio.utility.instadownloader.dialogs.ChoiceDialog
import com.tellavio.utility.instadownloader.dialogs.ProgressDialog
import com.tellavio.utility.instadownloader.dialogs.TextDialog
import com.tellavio.utility.instadownloader.model.MediaData
import com.tellavio.utility.instadownloader.model.MediaFileData
import com.tellavio.utility.instadownloader.model.StatusList
import com.tellavio.utility.instadownloader.settings.GeneralPreferences
import com.tellavio.utility.instadownloader.task.DeleteMediaTask
import com.tellavio.utility.instadownloader.task.SaveMediaTask
import com.tellavio.utility.instadownloader.task.ScanMediaTask
import com.tellavio.utility.instadownloader.utils.ActivityLauncher
import com.tellavio.utility.instadownloader.utils.FileWatcher
import com.tellavio.utility.instadownloader.utils.IntentHelper
import com.tellavio.utility.instadownloader.utils.MediaHelper
import com.tellavio.utility.instadownloader.utils.StatusFolderPaths
import com.tellavio.utility.instadownloader.utils.WrapContentGridLayoutManager
import com.tellavio.utility.instadownloader.views.fam.FloatingActionsMenu
import com.tellavio.utility.instadownloader.views.fam.MenuClickListener
import java.io.File
import java.lang.ref.WeakReference

class MediaListFragment : Fragment(), View.OnClickListener, ScanMediaTask.ScanListener, SwipeRefreshLayout.OnRefreshListener, View.OnLongClickListener, SaveMediaTask.SaveListener, ProgressDialog.ActionListener, DeleteMediaTask.DeleteListener {
    /**
     * Picks the IMAGE or VIDEO filter, the matching preference timestamp and the image or video
     * viewer. It is read from the "IS_IMAGES" argument.
     */
    private var isImages: Boolean = false
    private var adapter: MediaAdapter? = null


    /**
     * Folder passed to ScanMediaTask. When it is null, loadFolder starts no scan.
     */
    private var folderPath: String? = null
    /**
     * Set by folderObserver while the fragment is paused, and read in onResume to decide whether
     * to rescan.
     */
    private var pendingRefresh = false
    /**
     * Kept so that a new scan can cancel the previous one before starting.
     */
    private var loadTask: ScanMediaTask? = null
    private var saveTask: SaveMediaTask? = null
    private var deleteTask: DeleteMediaTask? = null

    /**
     * Shared by save and delete. Request id 600 or 601 tells onResult which task its button should
     * cancel.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Newest file timestamp from the last scan. It becomes null if a scan reported no StatusList.
     * Hiding stores this value as the threshold.
     */
    private var lastModified: Long? = 0
    /**
     * The same list instance is handed to MediaAdapter in setupRecyclerView. It must be changed in
     * place with clear and addAll, never reassigned, and each change needs a notify call on the
     * adapter or RecyclerView.
     */
    private val mediaFiles = ArrayList<MediaFileData>()
    /**
     * Subset of mediaFiles whose isSelected flag is true. Any non-empty content means the fragment
     * is in selection mode.
     */
    private val selectedFiles = ArrayList<MediaFileData>()

    // event mask handed to the folder watcher
    private val eventMask = FileObserver.MOVED_TO

    /**
     * Watches the status folder under the external storage root, resolved from StatusFolderPaths
     * rather than folderPath, for MOVED_TO events only.
     */
    private val folderObserver = object : FileWatcher(File(Environment.getExternalStorageDirectory(), StatusFolderPaths.INSTANCE.statusFolderPath).absolutePath, eventMask) {
        override fun onFileEvent(event: Int, path: String?) {
            // Only records the change. The rescan waits until onResume.
            pendingRefresh = true
        }
    }


    override fun onDestroy() {
        loadTask = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The watcher runs only while the fragment is paused, so files that arrive while the user
        // is away get noticed.
        folderObserver.startWatching()
    }

    override fun onResume() {
        super.onResume()
        // Stop watching while visible. One recorded event triggers a single rescan here.
        folderObserver.stopWatching()
        if (pendingRefresh)
            loadFolder()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_media_list, container, false)
    }

    /**
     * Forwards current and max to whichever progress dialog is open. Once detached, it returns
     * early and touches no UI.
     */
    override fun onProgress(current: Int, max: Int) {
        if (!isAdded)
            return
        activity?.runOnUiThread {
            progressDialog?.updateProgress(current, max)
        }

    }

    override fun onSaveProgress(current: Int, max: Int) {
        if (!isAdded)
            return
        activity?.runOnUiThread {
            progressDialog?.updateProgress(current, max)
        }
    }

    /**
     * saveTask is cleared before the isAdded check, so the reference is dropped even after
     * detaching. finishSelection(false) keeps the saved items in the list and only ends the
     * selection.
     */
    override fun onSaved(savedList: ArrayList<MediaFileData>) {
        saveTask = null
        if (!isAdded)
            return
        activity?.runOnUiThread {
            progressDialog?.dismiss()
            finishSelection(false)
            Toast.makeText(context, context?.getString(R.string.files_saved), Toast.LENGTH_LONG).show()
        }
    }

    override fun onSaveCancelled() {
        saveTask = null
        if (!isAdded)
            return
        activity?.runOnUiThread {
            finishSelection(false)
            progressDialog?.dismiss()
        }
    }


    /**
     * Handles a cancelled delete by rescanning the folder rather than editing mediaFiles, so the
     * list is rebuilt from disk.
     */
    override fun onCancelled() {
        deleteTask = null
        if (!isAdded)
            return
        activity?.runOnUiThread {
            loadFolder()
        }
    }

    /**
     * Handles the ProgressDialog button. Id 600 comes from startSave and 601 from startDelete:
     * with 600 the save task is cancelled and the dialog dismissed. Any other id returns and
     * leaves the dialog open.
     */
    override fun onResult(requestId: Int, dialogId: Int) {
        when (requestId) {
            600 -> saveTask?.cancel(true)
            601 -> deleteTask?.cancel(true)
            else -> return
        }
        progressDialog?.dismiss()
    }

    /**
     * Rebuilds the list by rescanning instead of calling finishSelection(true).
     * updateFolderContent then clears selectedFiles.
     */
    override fun onDeleted(deletedList: ArrayList<MediaFileData>) {
        deleteTask = null
        if (!isAdded)
            return
        activity?.runOnUiThread {
            progressDialog?.dismiss()
            loadFolder()
        }
    }

    /**
     * An item root carries its adapter position under the R.id.position tag and its MediaFileData
     * as the plain tag. If either is missing, false is returned and the long press is not
     * consumed.
     */
    override fun onLongClick(view: View?): Boolean {
        if (view == null)
            return false
        when (view.id) {
            R.id.rlDownloadItemRoot -> {
                if (view.getTag(R.id.position) is Int) {
                    val index = view.getTag(R.id.position) as Int
                    if (view.tag is MediaFileData) {
                        toggleSelection(view.tag as MediaFileData, index)
                        return true
                    }
                }
            }
        }
        return false
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivForward -> {
                if (view.tag is MediaFileData) {
                    val fileData = view.tag as MediaFileData
                    // An item with no path does nothing. Only IMAGE and VIDEO items have a share
                    // target.
                    fileData.path?.let {
                        when (fileData.mediaFilter) {
                            MediaFileData.MediaFilter.IMAGE -> {
                                IntentHelper.INSTANCE.shareImageToWhatsApp(activity, it)
                            }

                            MediaFileData.MediaFilter.VIDEO -> {
                                IntentHelper.INSTANCE.shareVideoToWhatsApp(activity, it)
                            }

                            else -> {
                            }
                        }
                    }
                }
            }

            R.id.ivSave -> {
                if (view.tag is MediaFileData) {
                    val fileData = view.getTag() as MediaFileData
                    MediaHelper.Companion.saveMedia(activity, fileData, true)
                }
            }

            R.id.ivShare -> {
                if (view.tag is MediaFileData) {
                    val fileData = view.getTag() as MediaFileData
                    fileData.path?.let {
                        when (fileData.mediaFilter) {
                            MediaFileData.MediaFilter.IMAGE -> {
                                IntentHelper.INSTANCE.shareImage(activity, it)
                            }

                            MediaFileData.MediaFilter.VIDEO -> {
                                IntentHelper.INSTANCE.shareVideo(activity, it)
                            }

                            else -> {
                            }
                        }
                    }
                }
            }

            R.id.rlDownloadItemRoot -> {

                if (view.getTag(R.id.position) is Int) {
                    val index = view.getTag(R.id.position) as Int
                    if (view.tag is MediaFileData) {
                        // While any item is selected, a tap toggles that item instead of opening
                        // the viewer.
                        if (selectedFiles.isNotEmpty()) {
                            toggleSelection(view.tag as MediaFileData, index)
                        } else {
                            // The viewer gets a MediaData for every file that has a path, and
                            // index is the tapped item's adapter position.
                            val mediaDataList: java.util.ArrayList<MediaData> = java.util.ArrayList<MediaData>()
                            mediaFiles.forEach {
                                it.path?.let {
                                    mediaDataList.add(MediaData(null, it))
                                }
                            }
                            if (isImages)
                                ActivityLauncher.INSTANCE.openImageViewer(activity, mediaDataList, index)
                            else
                                ActivityLauncher.INSTANCE.openVideoViewer(activity, mediaDataList, index, true)
                        }

                    }
                }
            }

            // These buttons do not act here. Their id goes to collapseMenuWithAction, and the work
            // is dispatched by the MenuClickListener set in setupFloatingMenu.
            R.id.fabSaveAll, R.id.fabUnHideAll, R.id.fabHideAll -> {
                collapseMenuWithAction(view.id)
            }

            R.id.rlNoStatus -> {
                showHowToDialog()
            }

            // A tap on the overlay while the menu is expanded collapses it. The overlay id has no
            // branch in onMenuItemClick.
            R.id.rlTouchOverlay -> {
                collapseMenuWithAction(view.id)
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // If the menu setup throws, the stack trace is printed and the list still works without
        // the menu.
        try {
            setupFloatingMenu()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ignores results once the fragment is detached. Otherwise it stops the swipe spinner,
     * replaces the content, and refreshes selection mode because updateFolderContent clears the
     * selection.
     */
    override fun onScanned(statusList: StatusList?) {
        if (activity == null || !isAdded)
            return
        activity?.runOnUiThread {
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setRefreshing(false)
            updateFolderContent(statusList)
            updateSelectionMode()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first scan starts here, and only when arguments were set, as newInstance does.
        arguments?.let {
            isImages = it.getBoolean("IS_IMAGES")
            folderPath = it.getString("FOLDER_PATH")
            loadFolder()
        }
    }

    /**
     * invoke this function to finish selection
     *
     * @param isDelete specifies if the selected files are removed from the list
     */
    fun finishSelection(isDelete: Boolean) {
        // The flags must be cleared before selectedFiles is emptied, because setFilesSelected only
        // walks selectedFiles. With isDelete the same items are also removed from mediaFiles.
        setFilesSelected(false)
        if (isDelete)
            selectedFiles.forEach {
                mediaFiles.remove(it)
            }
        selectedFiles.clear()
        updateSelectionMode()
        requireView().findViewById<AnimatedRecyclerView>(ViewIds.rvMedia).notifyDataSetChanged()

    }

    /**
     * Shows the confirmation only when something is selected. Option 201 from the dialog starts
     * the delete, and any other option does nothing. The selectedFiles list itself is handed to
     * the task.
     */
    fun confirmDelete() {

        if (selectedFiles.isNotEmpty()) {
            ActivityLauncher.INSTANCE.showChoiceDialog(activity, 1, R.string.delete_selected, R.string.delete_status_alert, arrayOf<String>(getString(R.string.ok), getString(R.string.cancel)), object : ChoiceDialog.ButtonClickListener {
                override fun onButtonClick(requestId: Int, option: Int) {
                    if (option == 201) {
                        startDelete(selectedFiles)
                    }
                }
            })
        }
    }

    /**
     * Only a StatusListActivity host is told about the mode, which is on while selectedFiles is
     * non-empty.
     */
    private fun updateSelectionMode() {
        if (activity is StatusListActivity) {
            (activity as StatusListActivity).setMultiSelectionMode(selectedFiles.isNotEmpty())
        }
    }

    /**
     * set the selected flag for all selected files
     *
     * @param selected the value the selected flag is set to
     */
    private fun setFilesSelected(selected: Boolean) {
        selectedFiles.forEach {
            it.isSelected = selected
        }
    }

    /**
     * Like finishSelection(false), but it redraws through the adapter and swallows any exception.
     * It does nothing when nothing is selected.
     */
    fun deselectAll() {
        try {
            if (selectedFiles.isNotEmpty()) {
                selectedFiles.forEach {
                    it.isSelected = false
                }
                selectedFiles.clear()
                updateSelectionMode()
                adapter?.notifyDataSetChanged()
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Flips the flag, redraws just that row and keeps selectedFiles free of duplicates. For
     * example, long-pressing the same item twice adds it and then removes it, leaving selection
     * mode if it was the only one.
     */
    private fun toggleSelection(media: MediaFileData, index: Int) {
        media.isSelected = !media.isSelected
        adapter?.notifyItemChanged(index)
        if (media.isSelected) {
            if (!selectedFiles.contains(media)) {
                selectedFiles.add(media)
            }
        } else {
            selectedFiles.remove(media)
        }
        updateSelectionMode()
    }

    private fun bindClickListener(view: View?) {
        view?.setOnClickListener(this)
    }

    /**
     * Replaces the list with a scan result. Both lists are cleared first. A null StatusList or a
     * null file list leaves mediaFiles empty, and then rlNoStatus is shown. For example, a scan
     * with 0 files hides the progress bar and shows the empty view.
     */
    private fun updateFolderContent(statusList: StatusList?) {
        mediaFiles.clear()
        selectedFiles.clear()
        statusList?.mediaFileDataList?.let {
            mediaFiles.addAll(it)
            view?.findViewById<AnimatedRecyclerView>(ViewIds.rvMedia)?.notifyDataSetChanged()
        }
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE

        if (mediaFiles.size > 0) {
            requireView().findViewById<RelativeLayout>(ViewIds.rlNoStatus).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.rlNoStatus).visibility = View.VISIBLE
        }

        lastModified = statusList?.latestFileTimeStamp
        // Covers the null or empty case, where the notify inside the let block above was skipped,
        // so stale rows are removed.
        if (statusList?.mediaFileDataList.isNullOrEmpty()) {
            view?.findViewById<AnimatedRecyclerView>(ViewIds.rvMedia)?.notifyDataSetChanged()
        }
    }

    /**
     * Does nothing without a context or with an empty list. Any running save is cancelled first.
     * The task holds only a WeakReference to the application context. If no fragment manager
     * exists, the task runs with no dialog.
     */
    private fun startSave(files: List<MediaFileData>) {
        val context = context?.applicationContext
        if (context != null && files.isNotEmpty()) {
            saveTask?.cancel(true)
            saveTask = SaveMediaTask(files, WeakReference(context))
            saveTask?.setListener(this)
            saveTask?.execute()
            progressDialog = ProgressDialog.factory.newInstance(600, getString(R.string.saving), files.size, this)
            progressDialog?.isCancelable = false
            progressDialog?.setPositiveText(getString(R.string.cancel))
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                progressDialog?.show(fragmentManager, ProgressDialog::class.java.simpleName)
            }
        }
    }

    /**
     * Cancels a running delete and dismisses any open dialog, ignoring errors, before showing a
     * new one with id 601 so onResult can cancel this task.
     */
    private fun startDelete(files: java.util.ArrayList<MediaFileData>?) {
        if (!files.isNullOrEmpty()) {
            deleteTask?.cancel(true)
            deleteTask = DeleteMediaTask(files)
            deleteTask?.setListener(this)
            deleteTask?.execute()
            try {
                progressDialog?.dismiss()
            } catch (ignore: Exception) {
            }
            progressDialog = ProgressDialog.factory.newInstance(601, getString(R.string.saving), files.size, this)
            progressDialog?.isCancelable = false
            progressDialog?.setPositiveText(getString(R.string.cancel))
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                progressDialog?.show(fragmentManager, ProgressDialog::class.java.simpleName)
            }
        }
    }

    /**
     * Acts only while the menu is expanded: it stores the clicked id on the menu and collapses it.
     * A tap on a collapsed menu is ignored.
     */
    private fun collapseMenuWithAction(viewId: Int) {
        val fabMenu = view?.findViewById<FloatingActionsMenu>(ViewIds.floatingActionsMenu)
        if (fabMenu != null && fabMenu.isExpanded()) {
            fabMenu.setClickedButtonId(viewId)
            fabMenu.collapse()
        }
    }

    /**
     * Hiding stores lastModified as the image or video timestamp preference, which loadFolder
     * later passes to ScanMediaTask, then empties the list. Unhiding stores 0 and rescans. For
     * example, with a newest timestamp T, hide saves T and unhide resets it to 0.
     */
    private fun applyHiddenState(hide: Boolean) {
        val statusTimeStamp = if (hide) lastModified else 0L
        if (isImages) {
            GeneralPreferences.companion.getInstance().setImageStatusLastTimeStamp(statusTimeStamp)
        } else {
            GeneralPreferences.companion.getInstance().setVideoStatusLastTimeStamp(statusTimeStamp)
        }
        if (hide) {
            mediaFiles.clear()
            view?.findViewById<AnimatedRecyclerView>(ViewIds.rvMedia)?.notifyDataSetChanged()
        } else {
            loadFolder()
        }
    }

    fun saveSelected() {
        if (selectedFiles.isNotEmpty()) {
            startSave(selectedFiles)
        }
    }

    /**
     * Compares counts to decide. With 5 of 5 selected, everything is cleared. With 3 of 5, all 5
     * are selected. Two empty lists count as equal and take the clearing branch.
     */
    fun toggleSelectAll() {
        if (selectedFiles.size == mediaFiles.size) {
            setFilesSelected(false)
            selectedFiles.clear()
            requireView().findViewById<AnimatedRecyclerView>(ViewIds.rvMedia).notifyDataSetChanged()
        } else {
            selectedFiles.clear()
            selectedFiles.addAll(mediaFiles)
            setFilesSelected(true)
            adapter?.notifyDataSetChanged()
        }
        updateSelectionMode()
    }

    /**
     * The touch overlay is clickable only while the menu is expanded, so a tap outside the menu
     * collapses it instead of reaching the list.
     */
    private fun setupFloatingMenu() {
        val fabSupport = requireView().findViewById<FloatingActionButton>(ViewIds.fabSupport)

        requireView().findViewById<FloatingActionsMenu>(ViewIds.floatingActionsMenu).setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.MenuUpdateListener {
            override fun onMenuCollapsed() {
                val touchRL = requireView().findViewById<RelativeLayout>(ViewIds.rlTouchOverlay)
                touchRL.isClickable = false
            }

            override fun onMenuExpanded() {
                val touchRL = requireView().findViewById<RelativeLayout>(ViewIds.rlTouchOverlay)
                touchRL.isClickable = true
            }

        })

        requireView().findViewById<FloatingActionsMenu>(ViewIds.floatingActionsMenu).setFloatingMenuListener(object : MenuClickListener {
            override fun onMenuItemClick(viewId: Int) {
                when (viewId) {
                    R.id.fabUnHideAll -> applyHiddenState(false)
                    R.id.fabHideAll -> applyHiddenState(true)
                    R.id.fabSaveAll -> saveAll()
                }
            }
        })
        fabSupport.setOnClickListener(this)
        bindClickListener(requireView().findViewById(ViewIds.fabSaveAll))
        bindClickListener(requireView().findViewById(ViewIds.fabHideAll))
        bindClickListener(requireView().findViewById(ViewIds.fabUnHideAll))
        val touchOverlay = requireView().findViewById<RelativeLayout>(ViewIds.rlTouchOverlay)
        touchOverlay.setOnClickListener(this)
        touchOverlay.isClickable = false
    }

    /**
     * Uses a two-column grid. The adapter shares mediaFiles and gets this fragment for both its
     * click and long-click listeners.
     */
    private fun setupRecyclerView() {
        requireView().findViewById<AnimatedRecyclerView>(ViewIds.rvMedia).layoutManager = WrapContentGridLayoutManager(activity, 2)
        adapter = MediaAdapter(mediaFiles, this, this)
        requireView().findViewById<AnimatedRecyclerView>(ViewIds.rvMedia).adapter = adapter
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener(this)

        //we use this view for how-to when no items have been loaded
        requireView().findViewById<RelativeLayout>(ViewIds.rlNoStatus).setOnClickListener(this)
    }

    /**
     * Pull to refresh rescans. The spinner is stopped in onScanned.
     */
    override fun onRefresh() {
        loadFolder()
    }

    private fun saveAll() {
        if (mediaFiles.isNotEmpty()) {
            startSave(mediaFiles)
        }
    }

    /**
     * The dialog is shown only when a fragment manager is available.
     */
    private fun showHowToDialog() {
        val fragmentManager = fragmentManager
        val textDialog = TextDialog.factory.newInstance(1, getString(R.string.how_to), getString(R.string.whats_app_how_to), null)
        textDialog.setPositiveText(getString(R.string.ok))
        textDialog.isCancelable = true
        if (fragmentManager != null) {
            textDialog.show(fragmentManager, TextDialog::class.java.simpleName)
        }
    }

    /**
     * Cancels any previous scan, then scans folderPath with the filter and the stored hide
     * timestamp that match isImages. With no folderPath, the old task is still cancelled and
     * loadTask keeps its reference.
     */
    private fun loadFolder() {
        loadTask?.cancel(true)
        folderPath?.let {
            val scanTask: ScanMediaTask
            if (isImages) {
                scanTask = ScanMediaTask(it, MediaFileData.MediaFilter.IMAGE, GeneralPreferences.companion.getInstance().getImageStatusLastTimeStamp())
            } else
                scanTask = ScanMediaTask(it, MediaFileData.MediaFilter.VIDEO, GeneralPreferences.companion.getInstance().getVideoStatusLastTimeStamp())
            scanTask.setListener(this)
            scanTask.execute()
            loadTask = scanTask
        }
    }


    companion object {
        /**
         * The bundle keys must match the ones read in onCreate, or the fragment starts without a
         * folder and never scans.
         */
        fun newInstance(folderPath: String, isImages: Boolean): MediaListFragment {
            val mediaListFragment = MediaListFragment()
            val bundle = Bundle()
            bundle.putString("FOLDER_PATH", folderPath)
            bundle.putBoolean("IS_IMAGES", isImages)
            mediaListFragment.arguments = bundle
            return mediaListFragment
        }
    }
}
