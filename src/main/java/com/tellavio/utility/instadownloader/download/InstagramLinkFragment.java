/*
 * Shows an Instagram post that the user loads from a typed or pasted link, and lets the user
 * download, view, share or copy its media and text while keeping the on-screen progress in step
 * with a shared download manager. A link goes from the text field through startLinkCheck to a
 * PostLoader. Its onPostLoaded result is posted to the UI thread and rendered by showDownloadItem,
 * which stores the post in currentItem and fills a ViewPager with one page per file. The pager's
 * current page decides, through getCurrentDownloadItem, which DownloadFile the progress panel and
 * buttons act on. Download events come from a Fetch listener registered in onAttach, and download
 * snapshots come through onDownloadsReceived. Both are matched to files by URL and update each
 * file's status, but only events for the current page's file change the progress views.
 */
package com.tellavio.utility.instadownloader.download;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputEditText;
import com.tellavio.utility.instadownloader.R;
import com.tellavio.utility.instadownloader.ViewIds;
import com.tellavio.utility.instadownloader.adapters.SmallImagePagerAdapter;
import com.tellavio.utility.instadownloader.dialogs.BaseDialog;
import com.tellavio.utility.instadownloader.dialogs.HowToDialog;
import com.tellavio.utility.instadownloader.download2.DownloadManager;
import com.tellavio.utility.instadownloader.model.DownloadFile;
import com.tellavio.utility.instadownloader.model.DownloadItem;
import com.tellavio.utility.instadownloader.model.MediaData;
import com.tellavio.utility.instadownloader.settings.GeneralPreferences;
import com.tellavio.utility.instadownloader.settings.StoragePermissionHelper;
import com.tellavio.utility.instadownloader.task.PostLoader;
import com.tellavio.utility.instadownloader.utils.ActivityLauncher;
import com.tellavio.utility.instadownloader.utils.ClipboardUtils;
import com.tellavio.utility.instadownloader.utils.IntentHelper;
import com.tellavio.utility.instadownloader.utils.Logger;
import com.tellavio.utility.instadownloader.utils.MediaHelper;
import com.tellavio.utility.instadownloader.views.CircleImageView;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import kotlin.collections.CollectionsKt;

/**
 * Acts as its own post-load listener and download-list callback, and as the click listener that
 * SmallImagePagerAdapter receives for the pager's images, so all three paths end in this class's
 * handlers.
 */
public final class InstagramLinkFragment extends Fragment
        implements PostLoader.OnPostLoadedListener, DownloadManager.DownloadListCallback, View.OnClickListener {

    public static final Companion Companion = new Companion();
    /**
     * Maps a view id to its looked-up View. It is created on first use in _$_findCachedViewById
     * and emptied in onDestroyView so that no View outlives its layout.
     */
    private HashMap _$_findViewCache;
    /**
     * The post now on screen, or null when nothing is loaded or the last load failed. Only
     * showDownloadItem assigns it, and every download handler does nothing while it is null.
     */
    private DownloadItem currentItem;
    /**
     * Sets up the arrows, the progress panel and the video icons for whichever page is selected.
     * showDownloadItem also calls it by hand with page 0 after setting a new adapter, so the first
     * page gets the same setup.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The left arrow is hidden on the first page. Here 8, 0 and 4 are Android's View.GONE,
            // VISIBLE and INVISIBLE.
            RelativeLayout relativeLayout = (RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlPagerLeft);
            if (position == 0) {
                relativeLayout.setVisibility(8);
            } else {
                relativeLayout.setVisibility(0);
            }
            ViewPager viewPager = (ViewPager) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.vpImagePager);
            PagerAdapter adapter = viewPager.getAdapter();
            // The right arrow is hidden on the last page, and a missing adapter counts as one
            // page, so page 0 is then the last. With 3 files, position 2 gives 2 == 3 - 1 and
            // hides the arrow, while position 1 takes the else branch and shows it because 3 > 1.
            if (position == (adapter != null ? adapter.getCount() : 1) - 1) {
                RelativeLayout relativeLayout2 = (RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlPagerRight);
                relativeLayout2.setVisibility(8);
            } else {
                ViewPager viewPager2 = (ViewPager) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.vpImagePager);
                PagerAdapter adapter2 = viewPager2.getAdapter();
                if ((adapter2 != null ? adapter2.getCount() : 1) > 1) {
                    RelativeLayout relativeLayout3 = (RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlPagerRight);
                    relativeLayout3.setVisibility(0);
                }
            }
            // The progress panel describes the previous page's file, so it is reset and hidden on
            // every page change. It is shown again below only for a video whose file status is
            // DOWNLOADING, with the bar visible and the starting text and single-download button
            // hidden.
            InstagramLinkFragment.this.resetDownloadProgress();
            RelativeLayout relativeLayout4 = (RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer);
            relativeLayout4.setVisibility(8);
            DownloadFile currentDownloadItem = InstagramLinkFragment.this.getCurrentDownloadItem();
            if (currentDownloadItem != null && currentDownloadItem.getMediaType() == DownloadFile.FileMediaType.VIDEO && currentDownloadItem.getStatus() == DownloadFile.FileStatus.DOWNLOADING) {
                RelativeLayout relativeLayout5 = (RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer);
                relativeLayout5.setVisibility(0);
                ProgressBar progressBar = (ProgressBar) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.pbDownloadProgress);
                progressBar.setVisibility(0);
                TextView textView = (TextView) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.tvDownloadStarting);
                textView.setVisibility(4);
                RelativeLayout relativeLayout6 = (RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownloadOne);
                relativeLayout6.setVisibility(4);
            }
            // isVideoItem decides from the post and page index whether the video indicator and
            // play icon are shown. The early return skips the lines that hide them.
            if (ClipboardUtils.INSTANCE.isVideoItem(InstagramLinkFragment.this.currentItem, position)) {
                ImageView imageView = (ImageView) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.ivTypeIndicator);
                imageView.setVisibility(0);
                ImageView imageView2 = (ImageView) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.ivPlayVideo);
                imageView2.setVisibility(0);
                ((ImageView) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.ivTypeIndicator)).setImageResource(R.drawable.ic_videocam_black_24dp);
                return;
            }
            ImageView imageView3 = (ImageView) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.ivTypeIndicator);
            imageView3.setVisibility(8);
            ImageView imageView4 = (ImageView) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.ivPlayVideo);
            imageView4.setVisibility(8);
        }
    };
    /**
     * Registered in onAttach and removed in onDetach, so it can fire while the fragment has no
     * view. Handlers that touch views first check isAdded and that the progress container exists,
     * then post to that container so the work runs on the UI thread. Callbacks that only call
     * super leave the screen unchanged.
     */
    private final AbstractFetchListener downloadListener = new AbstractFetchListener() {
        @Override
        public void onAdded(Download download) {
            super.onAdded(download);
            if (InstagramLinkFragment.this.isAdded()) {
                if (((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer)) != null) {
                    ((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer)).post(new Runnable() {
                        @Override
                        public final void run() {
                            // The toast follows onDownloadAdded for every added download, even one
                            // that belongs to a different file than the current page.
                            InstagramLinkFragment.this.onDownloadAdded(download);
                            Logger.Companion.showToast(InstagramLinkFragment.this.getContext(), InstagramLinkFragment.this.getString(R.string.downloading));
                        }
                    });
                }
            }
        }

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            super.onProgress(download, etaInMilliSeconds, downloadedBytesPerSecond);
            if (InstagramLinkFragment.this.isAdded()) {
                if (((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer)) != null) {
                    ((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer)).post(new Runnable() {
                        @Override
                        public final void run() {
                            InstagramLinkFragment.this.updateDownloadProgress(download);
                        }
                    });
                }
            }
        }

        @Override
        public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {
            super.onDownloadBlockUpdated(download, downloadBlock, totalBlocks);
        }

        @Override
        public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
            super.onError(download, error, throwable);
        }

        @Override
        public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
            super.onStarted(download, downloadBlocks, totalBlocks);
        }

        @Override
        public void onQueued(Download download, boolean waitingOnNetwork) {
            super.onQueued(download, waitingOnNetwork);
        }

        @Override
        public void onDeleted(Download download) {
            super.onDeleted(download);
            if (InstagramLinkFragment.this.isAdded()) {
                if (((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer)) != null) {
                    ((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer)).post(new Runnable() {
                        @Override
                        public final void run() {
                            // Deleted, cancelled and removed downloads all go through the same
                            // onDownloadCancelled path.
                            InstagramLinkFragment.this.onDownloadCancelled(download);
                        }
                    });
                }
            }
        }

        @Override
        public void onCancelled(Download download) {
            super.onCancelled(download);
            if (InstagramLinkFragment.this.isAdded()) {
                if (((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer)) != null) {
                    ((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer)).post(new Runnable() {
                        @Override
                        public final void run() {
                            InstagramLinkFragment.this.onDownloadCancelled(download);
                        }
                    });
                }
            }
        }

        @Override
        public void onPaused(Download download) {
            super.onPaused(download);
            // Unlike the other handlers, this one is called directly rather than posted.
            // onDownloadPaused makes its own isAdded check.
            InstagramLinkFragment.this.onDownloadPaused(download);
        }

        @Override
        public void onWaitingNetwork(Download download) {
            super.onWaitingNetwork(download);
        }

        @Override
        public void onResumed(Download download) {
            super.onResumed(download);
        }

        @Override
        public void onCompleted(Download download) {
            super.onCompleted(download);
            if (InstagramLinkFragment.this.isAdded()) {
                if (((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer)) != null) {
                    ((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer)).post(new Runnable() {
                        @Override
                        public final void run() {
                            InstagramLinkFragment.this.onDownloadCompleted(download, true);
                        }
                    });
                }
                // The media scan is requested whenever the fragment is added, even when no view
                // exists to show the result.
                DownloadManager.companion.getInstance().scanDownload(InstagramLinkFragment.this.getActivity(), download);
            }
        }

        @Override
        public void onRemoved(Download download) {
            super.onRemoved(download);
            if (InstagramLinkFragment.this.isAdded()) {
                if (((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer)) != null) {
                    ((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlDownProgressContainer)).post(new Runnable() {
                        @Override
                        public final void run() {
                            InstagramLinkFragment.this.onDownloadCancelled(download);
                        }
                    });
                }
            }
        }
    };
    /**
     * Read from the "TUTORIAL_HOW_TO" preference in onCreate and cleared by setupListeners once
     * the tutorial has been shown or a link has been pasted.
     */
    private boolean showTutorial;

    /**
     * Stops at the storage-permission check and requests the permission when it is missing, so the
     * user has to tap again once it is granted. The download works on currentItem: the whole post
     * when downloadAll is true, otherwise only the file on the current page.
     */
    private final void startDownload(DownloadItem downloadItem, boolean downloadAll) {
        if (!StoragePermissionHelper.companion.getInstance().hasStoragePermissions(getContext())) {
            StoragePermissionHelper.companion.getInstance().requestStoragePermissions(getActivity(), "", 1500);
            return;
        }
        DownloadManager downloadManager = DownloadManager.companion.getInstance();
        if (downloadAll) {
            downloadManager.downloadPostMedia(getContext(), this.currentItem);
        } else {
            downloadManager.downloadMedia(getContext(), this.currentItem, getCurrentDownloadItem());
        }
    }

    /**
     * Reacts only when the added download's URL matches the current page's file. It records the
     * Fetch id, which the cancel button later needs, and shows the panel in its starting state
     * with the single-download button hidden.
     */
    private final void onDownloadAdded(Download download) {
        if (this.currentItem != null) {
            try {
                DownloadFile currentDownloadItem = getCurrentDownloadItem();
                if (currentDownloadItem != null && currentDownloadItem.hasSameUrl(download)) {
                    currentDownloadItem.setDownloadId(download.getId());
                    resetDownloadProgress();
                    RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.rlDownProgressContainer);
                    relativeLayout.setVisibility(0);
                    RelativeLayout relativeLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.rlDownloadOne);
                    relativeLayout2.setVisibility(4);
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * When the download matches the current page's file, the panel is hidden and reset, and the
     * file is marked COMPLETED with the saved path that the video viewer opens later. Downloads
     * for other files of the post only update those files' status.
     */
    private final void onDownloadCompleted(Download download, boolean forceToast) {
        DownloadItem downloadItem;
        if (isAdded() && (downloadItem = this.currentItem) != null) {
            try {
                DownloadFile currentDownloadItem = getCurrentDownloadItem();
                boolean showCompleted = false;
                if (currentDownloadItem == null || !currentDownloadItem.hasSameUrl(download)) {
                    ArrayList<DownloadFile> files = downloadItem.getFiles();
                    if (files != null) {
                        for (DownloadFile downloadFile : files) {
                            if (!downloadFile.equals(currentDownloadItem) && downloadFile.hasSameUrl(download)) {
                                downloadFile.setStatus(DownloadFile.FileStatus.COMPLETED);
                            }
                        }
                    }
                } else {
                    RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.rlDownProgressContainer);
                    relativeLayout.setVisibility(8);
                    resetDownloadProgress();
                    // The toast appears only on the change to COMPLETED, or when forced. The live
                    // listener passes true, while a snapshot from onDownloadsReceived passes
                    // false, so returning to an already completed file does not toast again.
                    if (currentDownloadItem.getStatus() != DownloadFile.FileStatus.COMPLETED || forceToast) {
                        showCompleted = true;
                    }
                    currentDownloadItem.setStatus(DownloadFile.FileStatus.COMPLETED);
                    currentDownloadItem.setPath(download.getFile());
                }
                if (showCompleted) {
                    Logger.Companion.showToast(getContext(), getString(R.string.download_completed));
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Renders a loaded post, or the failure state when the loader returned null. The progress
     * panel is hidden and reset first so that nothing from the previous post stays visible.
     */
    private final void showDownloadItem(DownloadItem downloadItem) {
        CharSequence str;
        if (isAdded()) {
            try {
                // setLoading(false) makes the content visible again, so the null branch below has
                // to hide it a second time.
                setLoading(false);
                RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.rlDownProgressContainer);
                relativeLayout.setVisibility(8);
                resetDownloadProgress();
                if (downloadItem == null) {
                    this.currentItem = null;
                    RelativeLayout relativeLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.rlHowTo);
                    relativeLayout2.setVisibility(0);
                    RelativeLayout relativeLayout3 = (RelativeLayout) _$_findCachedViewById(ViewIds.rlContent);
                    relativeLayout3.setVisibility(8);
                    Logger.Companion.showToast(getContext(), getString(R.string.failed_to_download));
                    return;
                }
                RelativeLayout relativeLayout4 = (RelativeLayout) _$_findCachedViewById(ViewIds.rlHowTo);
                relativeLayout4.setVisibility(8);
                this.currentItem = downloadItem;
                String caption = downloadItem.getDescription();
                TextView textView = (TextView) _$_findCachedViewById(ViewIds.tvUserName);
                textView.setText(downloadItem.getFullName());
                ((CircleImageView) _$_findCachedViewById(ViewIds.civProfilePic)).post(new Runnable() {
                    @Override
                    public final void run() {
                        MediaHelper.Companion.loadThumbnail(downloadItem.getProfilePicUrl(), R.drawable.default_user, (CircleImageView) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.civProfilePic), true);
                    }
                });
                // A null caption hides the description view. A non-null but empty caption still
                // shows it, with no text.
                if (caption != null) {
                    TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.tvDescription);
                    textView2.setVisibility(0);
                    TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.tvDescription);
                    textView3.setText(caption);
                } else {
                    TextView textView4 = (TextView) _$_findCachedViewById(ViewIds.tvDescription);
                    textView4.setVisibility(8);
                }
                Collection collection = downloadItem.getTags();
                boolean hasFullDescription = true;
                // The copy-tags action is offered only when the post has at least one tag.
                if (collection == null || collection.isEmpty()) {
                    TextView textView5 = (TextView) _$_findCachedViewById(ViewIds.tvCopyTags);
                    textView5.setVisibility(8);
                } else {
                    TextView textView6 = (TextView) _$_findCachedViewById(ViewIds.tvCopyTags);
                    textView6.setVisibility(0);
                }
                CharSequence fullDescription = downloadItem.getFullDescription();
                // Copy-all is offered only when the full description is non-null and not empty.
                if (fullDescription == null || fullDescription.length() == 0) {
                    hasFullDescription = false;
                }
                if (!hasFullDescription) {
                    TextView textView7 = (TextView) _$_findCachedViewById(ViewIds.tvCopyAll);
                    textView7.setVisibility(8);
                } else {
                    TextView textView8 = (TextView) _$_findCachedViewById(ViewIds.tvCopyAll);
                    textView8.setVisibility(0);
                }
                Context context = getContext();
                // The adapter needs a Context, so a fragment with no Context gets no pager
                // content.
                if (context != null) {
                    SmallImagePagerAdapter smallImagePagerAdapter = new SmallImagePagerAdapter(context, downloadItem.getFiles(), this);
                    ViewPager viewPager = (ViewPager) _$_findCachedViewById(ViewIds.vpImagePager);
                    viewPager.setAdapter(smallImagePagerAdapter);
                    ((ViewPager) _$_findCachedViewById(ViewIds.vpImagePager)).post(new Runnable() {
                        @Override
                        public final void run() {
                            InstagramLinkFragment.this.pageChangeListener.onPageSelected(0);
                        }
                    });
                }
                ArrayList<DownloadFile> files = downloadItem.getFiles();
                Button button;
                // A null file list counts as a single file. With 2 or more files, the right arrow
                // is shown and the button reads "download all". Otherwise both arrows are hidden
                // and it reads "download".
                if ((files != null ? files.size() : 1) > 1) {
                    RelativeLayout relativeLayout5 = (RelativeLayout) _$_findCachedViewById(ViewIds.rlPagerLeft);
                    relativeLayout5.setVisibility(8);
                    RelativeLayout relativeLayout6 = (RelativeLayout) _$_findCachedViewById(ViewIds.rlPagerRight);
                    relativeLayout6.setVisibility(0);
                    button = (Button) _$_findCachedViewById(ViewIds.btDownloadAll);
                    str = getText(R.string.download_all);
                } else {
                    RelativeLayout relativeLayout7 = (RelativeLayout) _$_findCachedViewById(ViewIds.rlPagerLeft);
                    relativeLayout7.setVisibility(8);
                    RelativeLayout relativeLayout8 = (RelativeLayout) _$_findCachedViewById(ViewIds.rlPagerRight);
                    relativeLayout8.setVisibility(8);
                    button = (Button) _$_findCachedViewById(ViewIds.btDownloadAll);
                    str = getText(R.string.download);
                }
                button.setText(str);
                ((ScrollView) _$_findCachedViewById(ViewIds.scrollView)).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (InstagramLinkFragment.this.isAdded() && InstagramLinkFragment.this.getView() != null) {
                            ((ScrollView) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.scrollView)).smoothScrollTo(0, ((RelativeLayout) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.rlContent)).getBottom());
                        }
                    }
                }, 1000);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * A null download means the whole post is reset: its count becomes -1, its status becomes
     * CANCELLED and the panel is hidden. Otherwise the matching current file, or any other file
     * with the same URL, is marked CANCELLED and has its id cleared to -1.
     */
    private final void onDownloadCancelled(Download download) {
        DownloadItem downloadItem;
        if (isAdded() && (downloadItem = this.currentItem) != null) {
            try {
                if (download == null) {
                    downloadItem.setCount(-1);
                    RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.rlDownProgressContainer);
                    relativeLayout.setVisibility(8);
                    resetDownloadProgress();
                    downloadItem.setStatus(DownloadItem.DownloadStatus.CANCELLED);
                    return;
                }
                DownloadFile currentDownloadItem = getCurrentDownloadItem();
                // The other-files loop sits inside this check, so nothing is updated when there is
                // no current page file.
                if (currentDownloadItem != null) {
                    if (currentDownloadItem.hasSameUrl(download)) {
                        RelativeLayout relativeLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.rlDownProgressContainer);
                        relativeLayout2.setVisibility(8);
                        resetDownloadProgress();
                        currentDownloadItem.setStatus(DownloadFile.FileStatus.CANCELLED);
                        // Clearing the id makes a later tap on cancel take the local reset path
                        // instead of calling removeDownload.
                        currentDownloadItem.setDownloadId(-1);
                        return;
                    }
                    ArrayList<DownloadFile> files = downloadItem.getFiles();
                    if (files != null) {
                        for (DownloadFile downloadFile : files) {
                            if (!downloadFile.equals(currentDownloadItem) && downloadFile.hasSameUrl(download)) {
                                downloadFile.setStatus(DownloadFile.FileStatus.CANCELLED);
                                downloadFile.setDownloadId(-1);
                            }
                        }
                    }
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * The panel is hidden but not reset, so the last percentage stays in the views until the next
     * reset. Other files with the same URL are only marked PAUSED, and nothing changes when there
     * is no current page file.
     */
    private final void onDownloadPaused(Download download) {
        DownloadItem downloadItem;
        if (isAdded() && (downloadItem = this.currentItem) != null) {
            try {
                DownloadFile currentDownloadItem = getCurrentDownloadItem();
                if (currentDownloadItem != null) {
                    if (currentDownloadItem.hasSameUrl(download)) {
                        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.rlDownProgressContainer);
                        relativeLayout.setVisibility(8);
                        currentDownloadItem.setStatus(DownloadFile.FileStatus.PAUSED);
                        return;
                    }
                    ArrayList<DownloadFile> files = downloadItem.getFiles();
                    if (files != null) {
                        for (DownloadFile downloadFile : files) {
                            if (!downloadFile.equals(currentDownloadItem) && downloadFile.hasSameUrl(download)) {
                                downloadFile.setStatus(DownloadFile.FileStatus.PAUSED);
                            }
                        }
                    }
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Applies a progress event only to the current page's file. It shows the bar and marks the
     * file DOWNLOADING, which onPageSelected checks to show the panel again when the user returns
     * to this page.
     */
    private final void updateDownloadProgress(Download download) {
        if (isAdded() && this.currentItem != null) {
            try {
                DownloadFile currentDownloadItem = getCurrentDownloadItem();
                if (currentDownloadItem != null && currentDownloadItem.hasSameUrl(download)) {
                    RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.rlDownProgressContainer);
                    relativeLayout.setVisibility(0);
                    ProgressBar progressBar = (ProgressBar) _$_findCachedViewById(ViewIds.pbDownloadProgress);
                    progressBar.setVisibility(0);
                    TextView textView = (TextView) _$_findCachedViewById(ViewIds.tvDownloadStarting);
                    textView.setVisibility(4);
                    RelativeLayout relativeLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.rlDownloadOne);
                    relativeLayout2.setVisibility(4);
                    currentDownloadItem.setStatus(DownloadFile.FileStatus.DOWNLOADING);
                    int progress = download.getProgress();
                    // A progress of -1 is shown as 0. For example, 42 sets the bar to 42 and the
                    // text to "42%".
                    if (progress == -1) {
                        progress = 0;
                    }
                    ProgressBar progressBar2 = (ProgressBar) _$_findCachedViewById(ViewIds.pbDownloadProgress);
                    progressBar2.setProgress(progress);
                    String str = progress + "%";
                    TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.tvDownloadPercent);
                    textView2.setText(str);
                    // A speed of 0 clears the speed text. Any other value is formatted by
                    // ClipboardUtils.formatDownloadSpeed.
                    if (download.getDownloadedBytesPerSecond() == 0) {
                        TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.tvDownloadSpeed);
                        textView3.setText("");
                        return;
                    }
                    TextView textView4 = (TextView) _$_findCachedViewById(ViewIds.tvDownloadSpeed);
                    ClipboardUtils clipboardUtils = ClipboardUtils.INSTANCE;
                    TextView textView5 = (TextView) _$_findCachedViewById(ViewIds.tvDownloadSpeed);
                    Context context = textView5.getContext();
                    textView4.setText(clipboardUtils.formatDownloadSpeed(context, download.getDownloadedBytesPerSecond()));
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * While loading, the check button is disabled, so a second link check cannot start until
     * showDownloadItem calls setLoading(false).
     */
    private final void setLoading(boolean loading) {
        if (isAdded()) {
            if (loading) {
                Button button = (Button) _$_findCachedViewById(ViewIds.btCheckUrl);
                button.setEnabled(false);
                ProgressBar progressBar = (ProgressBar) _$_findCachedViewById(ViewIds.progressBar);
                progressBar.setVisibility(0);
                RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.rlContent);
                relativeLayout.setVisibility(8);
                return;
            }
            Button button2 = (Button) _$_findCachedViewById(ViewIds.btCheckUrl);
            button2.setEnabled(true);
            ProgressBar progressBar2 = (ProgressBar) _$_findCachedViewById(ViewIds.progressBar);
            progressBar2.setVisibility(8);
            RelativeLayout relativeLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.rlContent);
            relativeLayout2.setVisibility(0);
        }
    }

    /**
     * Hides the keyboard and reads the link field. Text that isInstagramUrl rejects is ignored
     * with no message. An accepted link starts a PostLoader whose result returns through
     * onPostLoaded.
     */
    private final void startLinkCheck() {
        ClipboardUtils.INSTANCE.hideKeyboard(getActivity(), (TextInputEditText) _$_findCachedViewById(ViewIds.tietLink));
        TextInputEditText textInputEditText = (TextInputEditText) _$_findCachedViewById(ViewIds.tietLink);
        String link = String.valueOf(textInputEditText.getText());
        if (ClipboardUtils.INSTANCE.isInstagramUrl(link)) {
            DownloadItem downloadItem = this.currentItem;
            // The same link as the one already shown is not loaded again.
            if (!link.equals(downloadItem != null ? downloadItem.getOriginalUrl() : null)) {
                setLoading(true);
                PostLoader postLoader = new PostLoader();
                postLoader.setListener(this);
                postLoader.execute(link);
            }
        }
    }

    /**
     * Returns false only when the clipboard has no text. setupListeners uses that result to choose
     * between the pasted link and the tutorial. Otherwise the clipboard text replaces the field's
     * content and is checked at once.
     */
    private final boolean pasteLinkFromClipboard() {
        String clipboardText = ClipboardUtils.INSTANCE.getClipboardText(getContext());
        if (clipboardText == null) {
            return false;
        }
        ((TextInputEditText) _$_findCachedViewById(ViewIds.tietLink)).setText("");
        ((TextInputEditText) _$_findCachedViewById(ViewIds.tietLink)).append(clipboardText);
        startLinkCheck();
        return true;
    }

    /**
     * Puts the panel into its "starting" state: 0, "0%", "0KB/s", the starting text shown and the
     * single-download button shown. The bar is INVISIBLE rather than GONE, so it keeps its space
     * in the layout. Callers show or hide the container themselves.
     */
    private final void resetDownloadProgress() {
        ProgressBar progressBar = (ProgressBar) _$_findCachedViewById(ViewIds.pbDownloadProgress);
        progressBar.setProgress(0);
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.tvDownloadPercent);
        textView.setText("0%");
        TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.tvDownloadSpeed);
        textView2.setText("0KB/s");
        TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.tvDownloadStarting);
        textView3.setVisibility(0);
        ProgressBar progressBar2 = (ProgressBar) _$_findCachedViewById(ViewIds.pbDownloadProgress);
        progressBar2.setVisibility(4);
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.rlDownloadOne);
        relativeLayout.setVisibility(0);
    }

    /**
     * Nothing is shown when there is no FragmentManager.
     */
    private final void showTutorialDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            BaseDialog dialog = HowToDialog.factory.newInstance(1);
            dialog.show(fragmentManager, HowToDialog.class.getSimpleName());
        }
    }

    // Drops the cached views together with the fragment's view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    // Stops listening for download events.
    @Override
    public void onDetach() {
        super.onDetach();
        // The listener stays registered from attach to detach, which is longer than the view
        // lives.
        DownloadManager.companion.getInstance().removeFetchListener(this.downloadListener);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is not attached here because the container attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_instagram_link, viewGroup, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration happens before any view exists, which is why the listener's handlers check
        // that their views are present.
        DownloadManager.companion.getInstance().addFetchListenerAndNotify(this.downloadListener, true);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The listeners need the inflated view, because _$_findCachedViewById returns null until
        // getView is set.
        setupListeners();
    }

    /**
     * The loaded post is posted to the progress bar so that showDownloadItem runs on the UI
     * thread. It is dropped when the fragment is no longer added or its view is gone.
     */
    @Override
    public void onPostLoaded(DownloadItem downloadItem) {
        if (isAdded()) {
            try {
                if (((ProgressBar) _$_findCachedViewById(ViewIds.progressBar)) != null) {
                    ((ProgressBar) _$_findCachedViewById(ViewIds.progressBar)).post(new Runnable() {
                        @Override
                        public final void run() {
                            InstagramLinkFragment.this.showDownloadItem(downloadItem);
                        }
                    });
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Brings a snapshot of the manager's downloads in line with the current post. Every file whose
     * URL matches a download goes to the handler for that download's status. Statuses outside the
     * switch still count as a match. For example, a DOWNLOADING entry for the second file leads to
     * updateDownloadProgress, which changes the panel only if the pager is on that file.
     */
    @Override
    public void onDownloadsReceived(List<? extends Download> downloadList) {
        if (isAdded()) {
            DownloadItem downloadItem = this.currentItem;
            if (downloadItem == null) {
                return;
            }
            boolean matched = false;
            for (Download download : downloadList) {
                ArrayList<DownloadFile> files = downloadItem.getFiles();
                if (files != null) {
                    for (DownloadFile downloadFile : files) {
                        if (downloadFile.hasSameUrl(download)) {
                            Status status = download.getStatus();
                            switch (status) {
                                case COMPLETED:
                                    onDownloadCompleted(download, false);
                                    break;
                                case FAILED:
                                case CANCELLED:
                                case DELETED:
                                case REMOVED:
                                    onDownloadCancelled(download);
                                    break;
                                case PAUSED:
                                    onDownloadPaused(download);
                                    break;
                                case DOWNLOADING:
                                    updateDownloadProgress(download);
                                    break;
                            }
                            matched = true;
                        }
                    }
                }
            }
            // The post is shown as not downloading only when none of the downloads is one of its files
            if (!matched) {
                onDownloadCancelled((Download) null);
            }
        }
    }

    // The how-to tutorial is offered until it has been marked as seen.
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        boolean show = false;
        if (!GeneralPreferences.companion.getInstance().getFlag(getContext(), "TUTORIAL_HOW_TO")) {
            show = true;
        }
        this.showTutorial = show;
    }

    /**
     * Returns the cached View for the id, or looks it up in the fragment's view and caches it. A
     * null lookup is stored too, but because get() returns null for it, the lookup is repeated on
     * the next call. Returns null whenever the fragment has no view.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    // Reloads the downloads whenever the page becomes visible.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The snapshot requested here comes back through onDownloadsReceived.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            DownloadManager.companion.getInstance().getDownloads(this);
        }
    }

    /**
     * Handles taps on a pager image. Images open the image viewer over every file of the post at
     * the current page, using each file's URL or, when that is null, its display URL. A video
     * opens the video viewer once it is COMPLETED with a saved path. In any other state, tapping a
     * video starts its download.
     */
    @Override
    public void onClick(View view) {
        Integer viewId = view != null ? Integer.valueOf(view.getId()) : null;
        if (viewId != null && viewId.intValue() == R.id.image) {
            DownloadItem downloadItem = this.currentItem;
            if (downloadItem != null) {
                DownloadFile currentDownloadItem = getCurrentDownloadItem();
                if (currentDownloadItem != null) {
                    if (currentDownloadItem.getMediaType() != DownloadFile.FileMediaType.VIDEO) {
                        if (downloadItem.getFiles() != null) {
                            ArrayList<MediaData> arrayList = new ArrayList<>();
                            ArrayList<DownloadFile> files = downloadItem.getFiles();
                            if (files != null) {
                                for (DownloadFile downloadFile : files) {
                                    String url = downloadFile.getUrl();
                                    if (url == null) {
                                        url = downloadFile.getDisplayUrl();
                                    }
                                    arrayList.add(new MediaData(url, downloadFile.getPath()));
                                }
                            }
                            ViewPager viewPager = (ViewPager) _$_findCachedViewById(ViewIds.vpImagePager);
                            ActivityLauncher.INSTANCE.openImageViewer(getActivity(), arrayList, viewPager.getCurrentItem());
                        }
                    } else if (currentDownloadItem.getStatus() == DownloadFile.FileStatus.COMPLETED) {
                        String path = currentDownloadItem.getPath();
                        if (path != null) {
                            // A completed video with no saved path does nothing when tapped.
                            ActivityLauncher.INSTANCE.openVideoViewer(getActivity(), CollectionsKt.arrayListOf(new MediaData[]{new MediaData(currentDownloadItem.getUrl(), path)}), 0, false);
                        }
                    } else {
                        startDownload(downloadItem, false);
                    }
                }
            }
        }
    }

    /**
     * Empties the cache but keeps the map, so _$_findCachedViewById fills it again once a new view
     * exists.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        public final InstagramLinkFragment newInstance(String title) {
            InstagramLinkFragment instagramLinkFragment = new InstagramLinkFragment();
            instagramLinkFragment.setArguments(new Bundle());
            return instagramLinkFragment;
        }
    }

    /**
     * Returns the post's file at the pager's current index, or null when no post is loaded, the
     * post has no files, the index is out of range, or the lookup throws. For example, with 3
     * files and the pager on page 2 it returns files.get(2). With an empty list and page 0, 0 < 0
     * is false and it returns null.
     */
    public final DownloadFile getCurrentDownloadItem() {
        DownloadItem downloadItem = this.currentItem;
        if (downloadItem != null) {
            try {
                if (downloadItem.getFiles() != null) {
                    ViewPager viewPager = (ViewPager) _$_findCachedViewById(ViewIds.vpImagePager);
                    if (viewPager.getCurrentItem() < (downloadItem.getFiles() != null ? downloadItem.getFiles().size() : 0)) {
                        ArrayList<DownloadFile> files = downloadItem.getFiles();
                        if (files != null) {
                            ViewPager viewPager2 = (ViewPager) _$_findCachedViewById(ViewIds.vpImagePager);
                            return files.get(viewPager2.getCurrentItem());
                        }
                        return null;
                    }
                }
            } catch (Exception unused) {
                return null;
            }
        }
        return null;
    }

    /**
     * Wires every control to its action and then decides whether to paste or show the tutorial. It
     * has to run after the view exists, and it runs once per created view.
     */
    public final void setupListeners() {
        ((Button) _$_findCachedViewById(ViewIds.btCheckUrl)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InstagramLinkFragment.this.startLinkCheck();
            }
        });
        ((Button) _$_findCachedViewById(ViewIds.btPaste)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InstagramLinkFragment.this.pasteLinkFromClipboard();
            }
        });
        ((TextView) _$_findCachedViewById(ViewIds.tvCopyTags)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The toast appears only when copyToClipboard reports success. A null tag text is
                // passed on when no post is loaded.
                if (ClipboardUtils.INSTANCE.copyToClipboard(InstagramLinkFragment.this.getContext(), InstagramLinkFragment.this.currentItem != null ? InstagramLinkFragment.this.currentItem.getTagsText() : null)) {
                    Context context = InstagramLinkFragment.this.getContext();
                    Logger.Companion.showToast(InstagramLinkFragment.this.getContext(), context != null ? context.getString(R.string.tags_copied) : null);
                }
            }
        });
        ((TextView) _$_findCachedViewById(ViewIds.tvCopyAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (ClipboardUtils.INSTANCE.copyToClipboard(InstagramLinkFragment.this.getContext(), InstagramLinkFragment.this.currentItem != null ? InstagramLinkFragment.this.currentItem.getFullDescription() : null)) {
                    Context context = InstagramLinkFragment.this.getContext();
                    Logger.Companion.showToast(InstagramLinkFragment.this.getContext(), context != null ? context.getString(R.string.copied) : null);
                }
            }
        });
        ((TextView) _$_findCachedViewById(ViewIds.tvDescription)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Tapping the description replaces the shown caption with the full description.
                TextView textView = (TextView) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.tvDescription);
                textView.setText(InstagramLinkFragment.this.currentItem != null ? InstagramLinkFragment.this.currentItem.getFullDescription() : null);
            }
        });
        ((RelativeLayout) _$_findCachedViewById(ViewIds.rlDownloadOne)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DownloadItem downloadItem = InstagramLinkFragment.this.currentItem;
                if (downloadItem != null) {
                    InstagramLinkFragment.this.startDownload(downloadItem, false);
                }
            }
        });
        ((Button) _$_findCachedViewById(ViewIds.btDownloadAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DownloadItem downloadItem = InstagramLinkFragment.this.currentItem;
                if (downloadItem != null) {
                    InstagramLinkFragment.this.startDownload(downloadItem, true);
                }
            }
        });
        ((Button) _$_findCachedViewById(ViewIds.btShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String str;
                DownloadFile currentDownloadItem;
                // Shares the current file's URL as text. Nothing happens when there is no post, no
                // files, the index is out of range, or the file has no URL.
                DownloadItem downloadItem = InstagramLinkFragment.this.currentItem;
                if (downloadItem != null) {
                    if (downloadItem.getFiles() != null) {
                        ViewPager viewPager = (ViewPager) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.vpImagePager);
                        ArrayList<DownloadFile> files = downloadItem.getFiles();
                        if (viewPager.getCurrentItem() < (files != null ? files.size() : 0)) {
                            currentDownloadItem = InstagramLinkFragment.this.getCurrentDownloadItem();
                            str = currentDownloadItem != null ? currentDownloadItem.getUrl() : null;
                        } else {
                            str = null;
                        }
                    } else {
                        str = null;
                    }
                    if (str != null) {
                        IntentHelper.INSTANCE.shareText(InstagramLinkFragment.this.getActivity(), str);
                    }
                }
            }
        });
        ((TextView) _$_findCachedViewById(ViewIds.tvCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DownloadFile currentDownloadItem;
                // An id of -1 means no Fetch download is known for the file, so the panel is reset
                // locally through the null path, which marks the whole post cancelled. Otherwise
                // the manager removes the download, and the listener's onRemoved or onDeleted
                // later runs onDownloadCancelled.
                if (InstagramLinkFragment.this.currentItem != null) {
                    currentDownloadItem = InstagramLinkFragment.this.getCurrentDownloadItem();
                    if (currentDownloadItem != null) {
                        int downloadId = currentDownloadItem.getDownloadId();
                        if (downloadId != -1) {
                            DownloadManager.companion.getInstance().removeDownload(downloadId, true);
                        } else {
                            InstagramLinkFragment.this.onDownloadCancelled((Download) null);
                        }
                    }
                }
            }
        });
        ((ViewPager) _$_findCachedViewById(ViewIds.vpImagePager)).addOnPageChangeListener(this.pageChangeListener);
        ((RelativeLayout) _$_findCachedViewById(ViewIds.rlPagerLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ViewPager viewPager = (ViewPager) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.vpImagePager);
                // Moves one page back, but never below page 0.
                if (viewPager.getCurrentItem() > 0) {
                    ViewPager viewPager2 = (ViewPager) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.vpImagePager);
                    ViewPager viewPager3 = (ViewPager) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.vpImagePager);
                    viewPager2.setCurrentItem(viewPager3.getCurrentItem() - 1);
                }
            }
        });
        ((RelativeLayout) _$_findCachedViewById(ViewIds.rlPagerRight)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ViewPager viewPager = (ViewPager) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.vpImagePager);
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null) {
                    ViewPager viewPager2 = (ViewPager) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.vpImagePager);
                    // Moves one page forward, only while a next page exists. Nothing happens when
                    // the pager has no adapter.
                    if (viewPager2.getCurrentItem() < adapter.getCount() - 1) {
                        ViewPager viewPager3 = (ViewPager) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.vpImagePager);
                        ViewPager viewPager4 = (ViewPager) InstagramLinkFragment.this._$_findCachedViewById(ViewIds.vpImagePager);
                        viewPager3.setCurrentItem(viewPager4.getCurrentItem() + 1);
                    }
                }
            }
        });
        ((RelativeLayout) _$_findCachedViewById(ViewIds.rlHowTo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InstagramLinkFragment.this.showTutorialDialog();
            }
        });
        // A pasted link takes the place of the tutorial; either way it is then remembered as seen.
        if (!pasteLinkFromClipboard()) {
            // The tutorial opens only when the clipboard had no text and the flag had not been
            // set.
            if (!this.showTutorial) {
                return;
            }
            showTutorialDialog();
        } else if (!this.showTutorial) {
            return;
        }
        // Saving the flag makes onCreate in later instances start with showTutorial false, so the
        // tutorial is offered only once.
        this.showTutorial = false;
        GeneralPreferences.companion.getInstance().setFlag(getContext(), "TUTORIAL_HOW_TO", true);
    }
}
