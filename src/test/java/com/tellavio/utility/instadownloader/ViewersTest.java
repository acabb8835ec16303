/*
 * Robolectric UI tests for the image and video viewers and for two helpers they rely on. Before
 * each test, storage permissions are granted and a bare host activity is started; tests write real
 * files to emulated storage, launch a screen through ActivityLauncher, and build that activity
 * from the intent the host recorded. Some results arrive only after background work, so waitFor
 * polls while idling the main looper, and prepare plays the part of VideoView's missing player.
 * The last two tests check AudioSeekBar's touch-to-time mapping and UiUtils.formatDuration on
 * their own.
 */
package com.tellavio.utility.instadownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tellavio.utility.instadownloader.model.MediaData;
import com.tellavio.utility.instadownloader.utils.ActivityLauncher;
import com.tellavio.utility.instadownloader.utils.StatusFolderPaths;
import com.tellavio.utility.instadownloader.utils.UiUtils;
import com.tellavio.utility.instadownloader.views.AudioSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    /**
     * Plain activity used only to launch screens; its shadow records the next started activity's
     * intent.
     */
    private Activity host;

    /**
     * Running both before and after each test keeps roots cached in one test from reaching
     * another.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps the roots it found in a static cache, which outlives each test's own external storage
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is read through reflection with a null instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void grantStorageAndStartAHost() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Creates the directory first and returns the written file.
     */
    private static File write(File dir, String name, byte[] bytes) throws Exception {
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), bytes).toFile();
    }

    /**
     * Encodes a blank RGB image of the given size; only its width and height matter, since the
     * image test tells pages apart by aspect ratio.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
     * posted callbacks run, then asserts the condition so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What VideoView does once its player has prepared the file (Robolectric's VideoView has no player). */
    private static MediaPlayer prepare(VideoView video, int duration) throws Exception {
        // ShadowMediaPlayer needs media info registered for a data source before preparing it; the
        // MediaInfo gives the duration in ms and a preparation delay of 0.
        String path = shadowOf(video).getVideoPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        player.setVolume(1f, 1f); // a new player plays at full volume
        player.start();
        // The duration is also set on the VideoView shadow, so code reading the view's duration
        // sees the same value as the player.
        shadowOf(video).setDuration(duration);
        // Calls the activity's own OnPreparedListener with the started player, as VideoView would
        // once preparation ends.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return player;
    }

    private static void touch(View view, int action, float x) {
        // Event and down times are 0, y is fixed at 5 and meta state is 0; only the action and x
        // vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
    }

    @Test
    public void imageViewerShowsEachDownloadedFileAndPagesToTheSecond() throws Exception {
        // Files live under DCIM/SocialStack/InstagramPost/Images.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SocialStack/InstagramPost/Images");
        File wide = write(dir, "a.png", png(40, 30));
        File tall = write(dir, "b.png", png(30, 60));
        // Each MediaData pairs a URL with a local path; the viewer opens at index 0.
        ActivityLauncher.INSTANCE.openImageViewer(host, new ArrayList<>(Arrays.asList(new MediaData("https://www.instagram.com/a.png", wide.getPath()),
                new MediaData("https://www.instagram.com/b.png", tall.getPath()))), 0);
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.vpImages);
        assertEquals(0, pager.getCurrentItem());
        // false switches page without smooth scrolling, so the pager moves at once.
        pager.setCurrentItem(1, false);
        waitFor(() -> pager.getChildCount() == 2
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
        // the page in view shows the tall file, the other one the wide file (not their URLs: nothing serves them)
        for (int i = 0; i < 2; i++) {
            Drawable shown = ((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable();
            // The page whose left edge equals the scroll offset is the one in view, page 1 with
            // the 30x60 file, so its drawable must be taller than wide; the 40x30 page must not
            // be.
            assertEquals(pager.getChildAt(i).getLeft() == pager.getScrollX(), shown.getIntrinsicHeight() > shown.getIntrinsicWidth());
        }
    }

    @Test
    public void videoViewerOpenedFromTheStatusesPlaysSeeksSharesAndSavesTheSecondVideo() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), StatusFolderPaths.INSTANCE.getStatusFolderPath());
        // The files hold one and two bytes, so the byte comparison at the end tells them apart.
        write(dir, "a.mp4", new byte[]{1});
        write(dir, "b.mp4", new byte[]{2, 2});
        ActivityLauncher.INSTANCE.openStatusList(host, StatusFolderPaths.INSTANCE.getStatusFolderPath());
        StatusListActivity statuses = Robolectric.buildActivity(StatusListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((ViewPager) statuses.findViewById(R.id.viewPager)).setCurrentItem(1);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>";
        // position 1 holds the video list.
        RecyclerView videos = statuses.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1").requireView().findViewById(R.id.rvMedia);
        waitFor(() -> videos.getAdapter().getItemCount() == 2 && videos.findViewHolderForAdapterPosition(0) != null);
        // Clicking the first item starts the viewer; its VIDEO_URL_LIST holds both videos, and
        // index 1 is the second.
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(statuses).getNextStartedActivity();
        File second = new File(intent.<MediaData>getParcelableArrayListExtra("VIDEO_URL_LIST").get(1).getPath());

        VideoViewActivity viewer = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        VideoView video = viewer.findViewById(R.id.vvVideo);
        // 65000 ms is 1 minute 5 seconds, shown as "01:05".
        MediaPlayer player = prepare(video, 65000);
        assertEquals("01:05", text(viewer, R.id.tvDuration));
        assertEquals("1/2", text(viewer, R.id.tvCurrentVideo));
        // prepare already started the player, so ivPlay pauses it; cbMute sets volume 0, and
        // ivForward lands on 65000, the full duration.
        viewer.findViewById(R.id.ivPlay).performClick();
        viewer.findViewById(R.id.cbMute).performClick();
        viewer.findViewById(R.id.ivForward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(65000, video.getCurrentPosition());
        AudioSeekBar seek = viewer.findViewById(R.id.seekVideo);
        // Halfway along the seek bar gives 32500 ms, half of 65000, shown as "00:32" since seconds
        // are truncated.
        touch(seek, MotionEvent.ACTION_MOVE, seek.getWidth() / 2f);
        assertEquals(32500, video.getCurrentPosition());
        assertEquals("00:32", text(viewer, R.id.tvPlayTime));
        viewer.findViewById(R.id.ivRewind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, video.getCurrentPosition());

        // A tap shows the task bar; after 3 seconds of idle time it is hidden and the play/pause
        // container is gone.
        viewer.findViewById(R.id.rlClick).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.rlTaskBar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.rlTaskBar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.llPlayPauseContainer).getVisibility());

        // ivNext loads the second path, which needs its own prepare, here with 3000 ms.
        viewer.findViewById(R.id.ivNext).performClick();
        assertEquals(second.getPath(), shadowOf(video).getVideoPath());
        MediaPlayer next = prepare(video, 3000);
        assertEquals("2/2", text(viewer, R.id.tvCurrentVideo));
        // The mute setting carries over to the new player.
        assertEquals(0f, shadowOf(next).getLeftVolume(), 0f); // still muted
        viewer.findViewById(R.id.ivShare).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the send intent; its stream is a
        // FileProvider content URI under the external root.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.tellavio.utility.instadownloader.provider/external/WhatsApp/Media/.Statuses/" + second.getName(), shared.toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ivSave).getVisibility());
        viewer.findViewById(R.id.ivSave).performClick();
        // The saved copy goes to DCIM/SocialStack/WhatsAppStatus/Videos with the same name and
        // must match byte for byte.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SocialStack/WhatsAppStatus/Videos/" + second.getName());
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void seekBarTouchGivesThePositionAlongTheTrackBetweenTheThumbEnds() {
        AudioSeekBar seek = new AudioSeekBar(RuntimeEnvironment.getApplication());
        seek.layout(0, 0, 214, 14); // thumb radius 7 at density 1: the track runs from x=7 to x=207
        seek.setMaxTimeInMS(10000);
        List<String> calls = new ArrayList<>();
        seek.setSeekBarUpdateListener(new AudioSeekBar.SeekBarListener() {
            @Override public void onProgressChanged(long currentTime, long maxTime) { calls.add(currentTime + "/" + maxTime); }
            @Override public void onStartTracking() { calls.add("start"); }
            @Override public void onStopTracking() { calls.add("stop"); }
        });
        // Inside the 200 px track x maps to (x - 7) / 200 of the maximum: 57 gives 2500 and 107
        // gives 5000. The down at 3 and the move to 210 lie outside it and add no call, not even
        // "start".
        touch(seek, MotionEvent.ACTION_DOWN, 3);
        touch(seek, MotionEvent.ACTION_DOWN, 57);
        touch(seek, MotionEvent.ACTION_MOVE, 107);
        touch(seek, MotionEvent.ACTION_MOVE, 210);
        touch(seek, MotionEvent.ACTION_MOVE, 57);
        touch(seek, MotionEvent.ACTION_UP, 57);
        assertEquals(Arrays.asList("start", "2500/10000", "5000/10000", "2500/10000", "stop"), calls); // a tap seeks too
        // The last in-track move, x=57, leaves the position at 2500.
        assertEquals(2500, seek.getCurrentTimeInMS());
    }

    @Test
    public void formatDurationShowsWholeMinutesAndSeconds() {
        // Milliseconds are truncated to whole seconds (999 gives 00:00, 65999 gives 01:05), and
        // minutes do not roll into hours: 4500000 ms is 75 minutes.
        assertEquals("00:00", UiUtils.INSTANCE.formatDuration(0));
        assertEquals("00:00", UiUtils.INSTANCE.formatDuration(999));
        assertEquals("01:05", UiUtils.INSTANCE.formatDuration(65999));
        assertEquals("75:00", UiUtils.INSTANCE.formatDuration(4500000));
    }
}
