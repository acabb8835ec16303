/*
 * Plays a list of videos from the launching Intent in a full-screen VideoView, with play/pause,
 * rewind, jump-to-end, previous/next, mute, seek, share and save controls. onCreate reads the
 * list, the save flag and the start index, wires the listeners and calls initVideoUi, which loads
 * the current item. Each load's prepared callback captures the MediaPlayer, applies the mute
 * state, starts playback and fills in the duration, the position and the "n/m" counter. Two
 * Handlers drive timing: one refreshes progress every second, and the other hides the controls
 * three seconds after the last interaction. onDestroy clears both, and all view lookups go through
 * findViewCached.
 */
package com.tellavio.utility.instadownloader;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tellavio.utility.instadownloader.model.MediaData;
import com.tellavio.utility.instadownloader.model.MediaFileData;
import com.tellavio.utility.instadownloader.utils.IntentHelper;
import com.tellavio.utility.instadownloader.utils.MediaHelper;
import com.tellavio.utility.instadownloader.utils.UiUtils;
import com.tellavio.utility.instadownloader.views.AudioSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class VideoViewActivity extends BaseActivity implements View.OnClickListener, AudioSeekBar.SeekBarListener {
    /**
     * Delay before the auto-hide runnable fires. Every scheduleTaskBarHide call restarts this 3000
     * ms countdown.
     */
    private static long hideDelayMs = 3000L;
    /**
     * Period of progressUpdater, so the play time and seek bar move in one-second steps.
     */
    private static long progressIntervalMs = 1000L;
    /**
     * Index into videoList of the item being shown. It is set from the intent, moved by
     * previous/next, and read by load, save and share.
     */
    private int currentIndex;
    /**
     * Player handed over by the VideoView's prepared callback. It is null until the first item is
     * prepared and is cleared in onBackPressed, so every use checks for null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Lazily created map from view id to the View found for it, filled by findViewCached.
     */
    private HashMap viewCache;
    private ArrayList<MediaData> videoList;
    /**
     * Taken from the SAVE_TO_GALLERY_ENABLED extra. It only decides whether the save button is
     * shown for items that have a local path.
     */
    private boolean saveEnabled;
    /**
     * Queue for hideTaskBarRunnable. It is separate from progressHandler, so cancelling one timer
     * never stops the other.
     */
    private final Handler hideHandler = new Handler();
    // Hides the playback controls and the task bar
    private final Runnable hideTaskBarRunnable = new Runnable() {
        @Override
        public final void run() {
            // 8 is View.GONE, so the seek and play/pause rows collapse. The task bar below is set
            // to INVISIBLE (4) instead and keeps its space.
            VideoViewActivity.this.setControlsVisibility(8);
            RelativeLayout taskBar = (RelativeLayout) VideoViewActivity.this.findViewCached(ViewIds.rlTaskBar);
            taskBar.setVisibility(4);
        }
    };
    /**
     * Its queue only ever holds progressUpdater, which lets stopProgressUpdates clear it with
     * removeCallbacksAndMessages(null).
     */
    private final Handler progressHandler = new Handler();
    // Refreshes the play time and seek bar, then reschedules itself
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            VideoViewActivity.this.updateProgress();
            // Reposting itself keeps the loop alive until stopProgressUpdates removes it.
            VideoViewActivity.this.progressHandler.postDelayed(this, progressIntervalMs);
        }
    };

    static {
        new Companion();
    }

    /**
     * Must run before initVideoUi so the seek bar listener and buttons are in place when the first
     * video starts.
     */
    private final void setupClickListeners() {
        this.controlsTaskBar();
        this.videoOptions();
    }

    /**
     * Resets both time labels to zero and gives the seek bar a placeholder maximum of 100 ms until
     * onPrepared sets the real duration.
     */
    private final void initVideoUi() {
        try {
            TextView textView = (TextView) this.findViewCached(ViewIds.tvDuration);
            textView.setText(UiUtils.INSTANCE.formatDuration(0L));
            textView = (TextView) this.findViewCached(ViewIds.tvPlayTime);
            textView.setText(UiUtils.INSTANCE.formatDuration(0L));
            AudioSeekBar seekBar = (AudioSeekBar) this.findViewCached(ViewIds.seekVideo);
            seekBar.setCurrentTimeInMS(0L);
            seekBar = (AudioSeekBar) this.findViewCached(ViewIds.seekVideo);
            seekBar.setMaxTimeInMS(100L);
            // Only when a list was delivered does it load the item at currentIndex and hide the
            // task bar until the user taps.
            if (this.videoList != null) {
                this.loadVideo(this.getVideoUrl(this.currentIndex));
                ((VideoView) this.findViewCached(ViewIds.vvVideo)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public final void onCompletion(MediaPlayer player) {
                        VideoViewActivity.this.showPausedState();
                        RelativeLayout videoPlay = (RelativeLayout) VideoViewActivity.this.findViewCached(ViewIds.rlVideoPlay);
                        videoPlay.setVisibility(0);
                    }
                });
                RelativeLayout taskBar = (RelativeLayout) this.findViewCached(ViewIds.rlTaskBar);
                taskBar.setVisibility(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every click here goes to this activity's onClick, which dispatches on the view id.
     */
    private final void controlsTaskBar() {
        ((RelativeLayout) this.findViewCached(ViewIds.rlVideoPlay)).setOnClickListener(this);
        ((ImageView) this.findViewCached(ViewIds.ivBack)).setOnClickListener(this);
        ((ImageView) this.findViewCached(ViewIds.ivShare)).setOnClickListener(this);
        ((ImageView) this.findViewCached(ViewIds.ivSave)).setOnClickListener(this);
    }

    private final void videoOptions() {
        ((RelativeLayout) this.findViewCached(ViewIds.rlClick)).setOnClickListener(this);
        ((CheckBox) this.findViewCached(ViewIds.cbMute)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Checked maps to volume 0 on both channels and unchecked to 1. onPrepared
                // reapplies the same mapping for each newly loaded item.
                float volume = isChecked ? 0.0F : 1.0F;
                MediaPlayer player = VideoViewActivity.this.mediaPlayer;
                // Before the first item is prepared there is no player, so the choice lives only
                // in the checkbox until onPrepared reads it.
                if (player != null) {
                    player.setVolume(volume, volume);
                }
            }
        });
        AudioSeekBar seekBar = (AudioSeekBar) this.findViewCached(ViewIds.seekVideo);
        // The seek bar reports drags through onStartTracking, onProgressChanged and onStopTracking
        // below.
        seekBar.setSeekBarUpdateListener(this);
        ((ImageView) this.findViewCached(ViewIds.ivShare)).setOnClickListener(this);
        ((ImageView) this.findViewCached(ViewIds.ivRewind)).setOnClickListener(this);
        ((ImageView) this.findViewCached(ViewIds.ivPlay)).setOnClickListener(this);
        ((ImageView) this.findViewCached(ViewIds.ivForward)).setOnClickListener(this);
        ((ImageView) this.findViewCached(ViewIds.ivPrevious)).setOnClickListener(this);
        ((ImageView) this.findViewCached(ViewIds.ivNext)).setOnClickListener(this);
    }

    /**
     * Stops the one-second refresh and shows the play icon. Exceptions from the view lookups are
     * ignored.
     */
    private final void showPausedState() {
        try {
            this.stopProgressUpdates();
            ((ImageView) this.findViewCached(ViewIds.ivPlay)).setImageResource(R.drawable.ic_play_arrow_black_24dp);
        } catch (Exception ignored) {
        }
    }

    /**
     * Counterpart of showPausedState: it restarts the refresh loop, shows the pause icon and
     * removes the centered replay overlay.
     */
    private final void showPlayingState() {
        try {
            this.startProgressUpdates();
            ((ImageView) this.findViewCached(ViewIds.ivPlay)).setImageResource(R.drawable.ic_pause_black_24dp);
            RelativeLayout videoPlay = (RelativeLayout) this.findViewCached(ViewIds.rlVideoPlay);
            videoPlay.setVisibility(8);
        } catch (Exception ignored) {
        }
    }

    private final void startProgressUpdates() {
        // Clearing first keeps at most one progressUpdater chain queued, even if this is called
        // again while playing.
        this.stopProgressUpdates();
        this.progressHandler.postDelayed(this.progressUpdater, progressIntervalMs);
    }

    private final void stopProgressUpdates() {
        this.progressHandler.removeCallbacksAndMessages(null);
    }

    private final void scheduleTaskBarHide() {
        // Cancelling first turns repeated calls into a restart, so the controls hide 3 s after the
        // latest interaction rather than the first.
        this.cancelTaskBarHide();
        this.hideHandler.postDelayed(this.hideTaskBarRunnable, hideDelayMs);
    }

    private final void cancelTaskBarHide() {
        this.hideHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Points the VideoView at the given path or URL and registers the prepared callback that
     * starts playback. A null argument leaves the current video and UI untouched.
     */
    private final void loadVideo(String videoUrl) {
        if (videoUrl != null) {
            try {
                ArrayList<MediaData> list = this.videoList;
                MediaData media;
                String path;
                if (list != null && (media = list.get(this.currentIndex)) != null) {
                    path = media.getPath();
                } else {
                    path = null;
                }
                // The save button follows the item's local path, not videoUrl. With no path it is
                // GONE; with a path it becomes VISIBLE only when saving is enabled, and otherwise
                // it is left as it was.
                if (TextUtils.isEmpty(path)) {
                    ImageView saveButton = (ImageView) this.findViewCached(ViewIds.ivSave);
                    saveButton.setVisibility(8);
                } else if (this.saveEnabled) {
                    ImageView saveButton = (ImageView) this.findViewCached(ViewIds.ivSave);
                    saveButton.setVisibility(0);
                }
            } catch (Exception ignored) {
            }

            VideoView videoView = (VideoView) this.findViewCached(ViewIds.vvVideo);
            videoView.setVideoPath(videoUrl);
            videoView = (VideoView) this.findViewCached(ViewIds.vvVideo);
            // Each load sets a new listener that replaces the previous one, so only the latest
            // item's preparation updates the UI.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer player) {
                    // Kept so that mute, play/pause and share can act on the player outside this
                    // callback.
                    VideoViewActivity.this.mediaPlayer = player;
                    float volume = ((CheckBox) VideoViewActivity.this.findViewCached(ViewIds.cbMute)).isChecked() ? 0.0F : 1.0F;
                    player.setVolume(volume, volume);
                    ((VideoView) VideoViewActivity.this.findViewCached(ViewIds.vvVideo)).start();
                    TextView textView = (TextView) VideoViewActivity.this.findViewCached(ViewIds.tvDuration);
                    VideoView video = (VideoView) VideoViewActivity.this.findViewCached(ViewIds.vvVideo);
                    textView.setText(UiUtils.INSTANCE.formatDuration((long) video.getDuration()));
                    textView = (TextView) VideoViewActivity.this.findViewCached(ViewIds.tvPlayTime);
                    video = (VideoView) VideoViewActivity.this.findViewCached(ViewIds.vvVideo);
                    textView.setText(UiUtils.INSTANCE.formatDuration((long) video.getCurrentPosition()));
                    AudioSeekBar seekBar = (AudioSeekBar) VideoViewActivity.this.findViewCached(ViewIds.seekVideo);
                    video = (VideoView) VideoViewActivity.this.findViewCached(ViewIds.vvVideo);
                    seekBar.setCurrentTimeInMS((long) video.getCurrentPosition());
                    seekBar = (AudioSeekBar) VideoViewActivity.this.findViewCached(ViewIds.seekVideo);
                    video = (VideoView) VideoViewActivity.this.findViewCached(ViewIds.vvVideo);
                    // The seek bar's range becomes the real duration in ms, replacing the 100 ms
                    // placeholder.
                    seekBar.setMaxTimeInMS((long) video.getDuration());
                    VideoViewActivity.this.startProgressUpdates();
                    VideoViewActivity.this.scheduleTaskBarHide();
                    TextView currentVideo = (TextView) VideoViewActivity.this.findViewCached(ViewIds.tvCurrentVideo);
                    ArrayList<MediaData> list = VideoViewActivity.this.videoList;
                    int count = list != null ? list.size() : 0;
                    // The counter is one-based: currentIndex 2 in a list of 5 shows "3/5".
                    currentVideo.setText(String.format("%d/%d", VideoViewActivity.this.currentIndex + 1, count));
                    // showPlayingState restarts the progress loop itself; because the loop clears
                    // before posting, the earlier call is replaced rather than doubled.
                    VideoViewActivity.this.showPlayingState();
                }
            });
        }
    }

    /**
     * Prefers the local path and falls back to the remote URL. Returns null for a missing list, an
     * out-of-range position, or an item with neither.
     */
    private final String getVideoUrl(int position) {
        ArrayList<MediaData> list = this.videoList;
        String url = null;
        if (list != null) {
            try {
                url = list.get(position).getPath();
                if (url == null) {
                    url = list.get(position).getUrl();
                }
            } catch (Exception ignored) {
            }
        }
        return url;
    }

    /**
     * Runs every second while playing and copies the VideoView position in ms into the label and
     * the seek bar.
     */
    private final void updateProgress() {
        TextView playTime = (TextView) this.findViewCached(ViewIds.tvPlayTime);
        VideoView videoView = (VideoView) this.findViewCached(ViewIds.vvVideo);
        playTime.setText(UiUtils.INSTANCE.formatDuration((long) videoView.getCurrentPosition()));
        AudioSeekBar seekBar = (AudioSeekBar) this.findViewCached(ViewIds.seekVideo);
        videoView = (VideoView) this.findViewCached(ViewIds.vvVideo);
        seekBar.setCurrentTimeInMS((long) videoView.getCurrentPosition());
    }

    /**
     * Only items with a local path can be saved. It builds a video MediaFileData named after the
     * file and hands it to MediaHelper with the application context; failures are ignored.
     */
    private final void saveVideo() {
        ArrayList<MediaData> list = this.videoList;
        if (list != null) {
            try {
                String path = list.get(this.currentIndex).getPath();
                if (path == null) {
                    return;
                }
                File file = new File(path);
                MediaFileData mediaFile = new MediaFileData(path, file.getName(), false, MediaFileData.MediaFilter.VIDEO, false);
                MediaHelper.Companion.saveMedia(this.getApplicationContext(), mediaFile, true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A non-empty URL is shared as text, and only otherwise is the local file shared. In both
     * cases playback is paused first.
     */
    private final void shareVideo() {
        ArrayList<MediaData> list = this.videoList;
        if (list != null) {
            String url = list.get(this.currentIndex).getUrl();
            if (!TextUtils.isEmpty(url)) {
                try {
                    MediaPlayer player = this.mediaPlayer;
                    if (player != null) {
                        player.pause();
                    }
                } catch (Exception ignored) {
                }
                this.showPausedState();
                IntentHelper.INSTANCE.shareText((Context) this, url);
            } else {
                String path = list.get(this.currentIndex).getPath();
                if (path != null) {
                    try {
                        MediaPlayer player = this.mediaPlayer;
                        if (player != null) {
                            player.pause();
                        }
                    } catch (Exception ignored) {
                    }
                    this.showPausedState();
                    IntentHelper.INSTANCE.shareVideo(this, path);
                }
            }
        }
    }

    /**
     * Used on taps and item changes: it restarts the hide countdown, then shows the controls and
     * the task bar.
     */
    private final void showTaskBar() {
        this.scheduleTaskBarHide();
        this.setControlsVisibility(0);
        RelativeLayout taskBar = (RelativeLayout) this.findViewCached(ViewIds.rlTaskBar);
        taskBar.setVisibility(0);
    }

    private final void setControlsVisibility(int visibility) {
        RelativeLayout container = (RelativeLayout) this.findViewCached(ViewIds.rlSeekContainer);
        container.setVisibility(visibility);
        container = (RelativeLayout) this.findViewCached(ViewIds.llPlayPauseContainer);
        container.setVisibility(visibility);
    }

    @Override
    public void onStartTracking() {
        // While the thumb is held the countdown is cancelled, so the controls stay visible.
        this.cancelTaskBarHide();
    }

    @Override
    public void onStopTracking() {
        // Once the thumb is released, the controls get the full hide delay again.
        this.scheduleTaskBarHide();
    }

    @Override
    public void onProgressChanged(long current, long total) {
        // The loop is stopped around the seek so that a queued refresh does not overwrite the new
        // position. current is cast to int for seekTo.
        this.stopProgressUpdates();
        ((VideoView) this.findViewCached(ViewIds.vvVideo)).seekTo((int) current);
        TextView playTime = (TextView) this.findViewCached(ViewIds.tvPlayTime);
        playTime.setText(UiUtils.INSTANCE.formatDuration(current));
        this.startProgressUpdates();
    }

    @Override
    public void onBackPressed() {
        // Hides the task bar and drops the player reference before the default back handling runs.
        RelativeLayout taskBar = (RelativeLayout) this.findViewCached(ViewIds.rlTaskBar);
        taskBar.setVisibility(4);
        this.mediaPlayer = null;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        VideoView videoView;
        Runnable action;
        // Seek and play actions become a Runnable posted to the VideoView, which runs after this
        // click returns. Navigation, save, share and overlay clicks act at once and return.
        switch (view.getId()) {
            case R.id.ivBack:
                this.onBackPressed();
                return;
            case R.id.ivForward:
                videoView = (VideoView) this.findViewCached(ViewIds.vvVideo);
                action = new Runnable() {
                    @Override
                    public final void run() {
                        VideoView video = (VideoView) VideoViewActivity.this.findViewCached(ViewIds.vvVideo);
                        VideoView durationSource = (VideoView) VideoViewActivity.this.findViewCached(ViewIds.vvVideo);
                        // Seeking to the duration puts playback at the end and moves the thumb to
                        // its maximum.
                        video.seekTo(durationSource.getDuration());
                        AudioSeekBar seekBar = (AudioSeekBar) VideoViewActivity.this.findViewCached(ViewIds.seekVideo);
                        VideoView current = (VideoView) VideoViewActivity.this.findViewCached(ViewIds.vvVideo);
                        seekBar.setCurrentTimeInMS((long) current.getDuration());
                    }
                };
                break;
            case R.id.ivNext: {
                ArrayList<MediaData> list = this.videoList;
                // Stays in bounds: with 3 items, index 2 has no next item, so the click is
                // ignored.
                if (list != null && this.currentIndex + 1 < list.size()) {
                    this.showTaskBar();
                    this.currentIndex = this.currentIndex + 1;
                    this.loadVideo(this.getVideoUrl(this.currentIndex));
                }
                return;
            }
            // Play/pause reads isPlaying from the VideoView but drives the captured MediaPlayer.
            // With no player yet, only the icon and the loop state change.
            case R.id.ivPlay:
                videoView = (VideoView) this.findViewCached(ViewIds.vvVideo);
                action = new Runnable() {
                    @Override
                    public final void run() {
                        VideoView video = (VideoView) VideoViewActivity.this.findViewCached(ViewIds.vvVideo);
                        boolean playing = video.isPlaying();
                        try {
                            if (playing) {
                                MediaPlayer player = VideoViewActivity.this.mediaPlayer;
                                if (player != null) {
                                    player.pause();
                                }
                                VideoViewActivity.this.showPausedState();
                            } else {
                                MediaPlayer player = VideoViewActivity.this.mediaPlayer;
                                if (player != null) {
                                    player.start();
                                }
                                VideoViewActivity.this.showPlayingState();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                };
                break;
            case R.id.ivPrevious: {
                ArrayList<MediaData> list = this.videoList;
                // The previous index must be at least 0, so at index 0 the click does nothing.
                if (list != null && this.currentIndex - 1 < list.size() && this.currentIndex - 1 >= 0) {
                    this.showTaskBar();
                    this.currentIndex = this.currentIndex - 1;
                    this.loadVideo(this.getVideoUrl(this.currentIndex));
                }
                return;
            }
            case R.id.ivRewind:
                videoView = (VideoView) this.findViewCached(ViewIds.vvVideo);
                action = new Runnable() {
                    @Override
                    public final void run() {
                        ((VideoView) VideoViewActivity.this.findViewCached(ViewIds.vvVideo)).seekTo(0);
                        AudioSeekBar seekBar = (AudioSeekBar) VideoViewActivity.this.findViewCached(ViewIds.seekVideo);
                        seekBar.setCurrentTimeInMS(0L);
                    }
                };
                break;
            case R.id.ivSave:
                this.saveVideo();
                return;
            case R.id.ivShare:
                this.shareVideo();
                return;
            case R.id.rlClick:
                this.showTaskBar();
                return;
            // The replay overlay restarts playback through the VideoView itself rather than the
            // captured player.
            case R.id.rlVideoPlay:
                ((VideoView) this.findViewCached(ViewIds.vvVideo)).start();
                this.showPlayingState();
                return;
            default:
                return;
        }
        // Every case that breaks instead of returning has set both videoView and action.
        videoView.post(action);
    }

    @Override
    protected void onDestroy() {
        // Both handlers are cleared so neither runnable fires after the activity is destroyed.
        this.stopProgressUpdates();
        this.cancelTaskBarHide();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window flags are added before the content view is set. Any failure is only printed.
            this.getWindow().addFlags(256);
            this.getWindow().addFlags(512);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_view);

        try {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(4);
            // getActionBar returns null when the theme has none. The resulting exception is caught
            // and printed like any other failure in this block.
            this.getActionBar().hide();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Each extra is read only if present, so missing keys keep the defaults: no list, save
        // disabled, index 0.
        Intent intent = this.getIntent();
        if (intent != null) {
            if (intent.hasExtra("VIDEO_URL_LIST")) {
                this.videoList = intent.getParcelableArrayListExtra("VIDEO_URL_LIST");
            }

            if (intent.hasExtra("SAVE_TO_GALLERY_ENABLED")) {
                this.saveEnabled = intent.getBooleanExtra("SAVE_TO_GALLERY_ENABLED", false);
            }

            if (intent.hasExtra("CURRENT_VIDEO_POSITION")) {
                this.currentIndex = intent.getIntExtra("CURRENT_VIDEO_POSITION", this.currentIndex);
            }
        }

        ArrayList<MediaData> list = this.videoList;
        // A missing or empty list closes the activity at once. Otherwise the listeners are wired
        // before the first load.
        if (list != null && !list.isEmpty()) {
            this.setupClickListeners();
            this.initVideoUi();
            return;
        }
        this.finish();
    }

    /**
     * Memoizes findViewById per id. A null result is stored but reads back as a miss, so that id
     * is looked up again on the next call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
