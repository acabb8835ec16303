/*
 * Holds the view ids as named constants, each copied from the matching R.id field. It cannot be
 * instantiated.
 */
package com.tellavio.utility.instadownloader;

/** The view ids the code looks up by name, each equal to its R value. */
public final class ViewIds {
    /**
     * Each value equals its R.id field, so comparing a view's getId() with this constant gives the
     * same answer as comparing it with R.id.
     */
    public static final int btCheckUrl = R.id.btCheckUrl;
    public static final int btDownloadAll = R.id.btDownloadAll;
    public static final int btPaste = R.id.btPaste;
    public static final int btShare = R.id.btShare;
    public static final int cbMute = R.id.cbMute;
    public static final int civProfilePic = R.id.civProfilePic;
    public static final int fabHideAll = R.id.fabHideAll;
    public static final int fabSaveAll = R.id.fabSaveAll;
    public static final int fabSupport = R.id.fabSupport;
    public static final int fabUnHideAll = R.id.fabUnHideAll;
    public static final int floatingActionsMenu = R.id.floatingActionsMenu;
    public static final int ivBack = R.id.ivBack;
    public static final int ivClose = R.id.ivClose;
    public static final int ivForward = R.id.ivForward;
    public static final int ivNext = R.id.ivNext;
    public static final int ivPlay = R.id.ivPlay;
    public static final int ivPlayVideo = R.id.ivPlayVideo;
    public static final int ivPrevious = R.id.ivPrevious;
    public static final int ivRewind = R.id.ivRewind;
    public static final int ivSave = R.id.ivSave;
    public static final int ivShare = R.id.ivShare;
    public static final int ivTypeIndicator = R.id.ivTypeIndicator;
    public static final int llPlayPauseContainer = R.id.llPlayPauseContainer;
    public static final int pbDownloadProgress = R.id.pbDownloadProgress;
    public static final int pbProgress = R.id.pbProgress;
    public static final int progressBar = R.id.progressBar;
    public static final int rlClick = R.id.rlClick;
    public static final int rlContent = R.id.rlContent;
    public static final int rlDownProgressContainer = R.id.rlDownProgressContainer;
    public static final int rlDownloadOne = R.id.rlDownloadOne;
    public static final int rlHowTo = R.id.rlHowTo;
    public static final int rlNoStatus = R.id.rlNoStatus;
    public static final int rlPagerLeft = R.id.rlPagerLeft;
    public static final int rlPagerRight = R.id.rlPagerRight;
    public static final int rlSeekContainer = R.id.rlSeekContainer;
    public static final int rlTaskBar = R.id.rlTaskBar;
    public static final int rlTouchOverlay = R.id.rlTouchOverlay;
    public static final int rlVideoPlay = R.id.rlVideoPlay;
    public static final int rvLanguage = R.id.rvLanguage;
    public static final int rvMedia = R.id.rvMedia;
    public static final int scrollView = R.id.scrollView;
    public static final int seekVideo = R.id.seekVideo;
    public static final int swipeRefresh = R.id.swipeRefresh;
    public static final int tietLink = R.id.tietLink;
    public static final int tvCancel = R.id.tvCancel;
    public static final int tvCopyAll = R.id.tvCopyAll;
    public static final int tvCopyTags = R.id.tvCopyTags;
    public static final int tvCurrentVideo = R.id.tvCurrentVideo;
    public static final int tvDescription = R.id.tvDescription;
    public static final int tvDownloadPercent = R.id.tvDownloadPercent;
    public static final int tvDownloadSpeed = R.id.tvDownloadSpeed;
    public static final int tvDownloadStarting = R.id.tvDownloadStarting;
    public static final int tvDuration = R.id.tvDuration;
    public static final int tvNegative = R.id.tvNegative;
    public static final int tvNeutral = R.id.tvNeutral;
    public static final int tvPercent = R.id.tvPercent;
    public static final int tvPlayTime = R.id.tvPlayTime;
    public static final int tvPositive = R.id.tvPositive;
    public static final int tvStatus = R.id.tvStatus;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvUserName = R.id.tvUserName;
    public static final int vpImagePager = R.id.vpImagePager;
    public static final int vvVideo = R.id.vvVideo;

    /**
     * The private constructor means the class only holds constants and is never instantiated.
     */
    private ViewIds() {
    }
}
