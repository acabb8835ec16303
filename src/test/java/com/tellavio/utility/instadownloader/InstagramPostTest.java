/*
 * Tests the Instagram post screen end to end against the InstagramSite that the class starts once
 * and stops after all tests. Each test opens the downloader the way the main screen does and then
 * gives it a link, either from the clipboard or typed and checked. It waits for the screen with
 * `waitFor`, which runs the main looper one task at a time so that background work can post back
 * to it. Downloads are checked through the folder helpers, where a file counts as finished only
 * once it has been handed to the media scanner.
 */
package com.tellavio.utility.instadownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.instagram.standin.InstagramSite;
import com.tellavio.utility.instadownloader.download.InstagramLinkFragment;
import com.tellavio.utility.instadownloader.download2.DownloadManager;
import com.tellavio.utility.instadownloader.model.DownloadFile;
import com.tellavio.utility.instadownloader.utils.ActivityLauncher;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** A post loaded from its link (served by the Instagram stand-in), shown, and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class InstagramPostTest {
    /**
     * Has two lines and two hashtags, so the collapsed description, the expanded description,
     * "copy tags" and "copy all" each give a different, checkable text.
     */
    private static final String CAPTION = "Sunset at sea #sunset #sea\nSecond line";
    /**
     * Every payload is built from a seed and a size, so the file contents differ per position and
     * byte-for-byte comparisons catch truncated or reordered downloads.
     */
    static final byte[] PICTURE = bytes("picture", 100);
    static final byte[] IMAGE = bytes("image", 200_000);
    static final byte[] VIDEO = bytes("video", 300_000);
    /**
     * Shared by every test in the class; it is set in startSite and stopped in stopSite.
     */
    private static InstagramSite site;

    @BeforeClass
    public static void startSite() throws Exception {
        site = InstagramSite.start();
        // "TwoFiles" has an image then a video, which drives the two-page pager, the "Download
        // all" label and the type marker on page two; "OneVideo" drives the single-item layout.
        site.addPost("TwoFiles", "Jane Doe", "jane", PICTURE, CAPTION,
                Arrays.asList(new InstagramSite.Media("sunset.jpg", IMAGE, false), new InstagramSite.Media("waves.mp4", VIDEO, true)));
        site.addPost("OneVideo", "John Roe", "john", PICTURE, "Waves",
                Arrays.asList(new InstagramSite.Media("waves.mp4", VIDEO, true)));
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @Test
    public void pastedLinkShowsThePostAndDownloadAllWritesItsFiles() throws Exception {
        // The link is put on the clipboard before the screen opens, and the test never taps
        // "check", so the post must load from the clipboard alone.
        clipboard().setPrimaryClip(ClipData.newPlainText("link", InstagramSite.postUrl("TwoFiles")));
        Activity activity = openDownloader();
        // The check button being enabled again is taken as the sign that loading has finished,
        // whether it succeeded or failed.
        waitFor(() -> view(activity, R.id.btCheckUrl).isEnabled());
        assertEquals("Jane Doe", text(activity, R.id.tvUserName));
        // The collapsed description is only the first line of CAPTION; the tap below expands it to
        // the full text.
        assertEquals("Sunset at sea #sunset #sea", text(activity, R.id.tvDescription));
        view(activity, R.id.tvDescription).performClick();
        assertEquals(CAPTION, text(activity, R.id.tvDescription));
        view(activity, R.id.tvCopyTags).performClick();
        // The copied tags are the hashtags joined, each followed by a space, so the result ends in
        // a space.
        assertEquals("#sunset #sea ", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        view(activity, R.id.tvCopyAll).performClick();
        assertEquals(CAPTION, clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        ViewPager pager = (ViewPager) view(activity, R.id.vpImagePager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Download all", text(activity, R.id.btDownloadAll));
        // Page 0 is the image, so the type marker is hidden; after moving right to the video it
        // shows.
        assertEquals(View.GONE, view(activity, R.id.ivTypeIndicator).getVisibility());
        view(activity, R.id.rlPagerRight).performClick();
        // The pager moves on a posted step, so the looper is idled before reading getCurrentItem.
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, view(activity, R.id.ivTypeIndicator).getVisibility());
        view(activity, R.id.rlPagerLeft).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        view(activity, R.id.btShare).performClick();
        // The started activity is a chooser, so the share intent sits in its EXTRA_INTENT; its
        // text is the media URL of the page shown (page 0, sunset.jpg).
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(InstagramSite.ORIGIN + "/media/TwoFiles/sunset.jpg", share.getStringExtra(Intent.EXTRA_TEXT));

        // The first tap comes without storage permission, so it only requests permissions; the
        // request must list write storage second, and nothing is downloaded yet.
        view(activity, R.id.btDownloadAll).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        // listFiles gives null here because the Images folder was never created.
        assertNull(folder("Images").listFiles());
        grantStorage();
        view(activity, R.id.btDownloadAll).performClick();
        // One-element array, so the lambda can record the last progress text seen while the
        // progress bar was visible.
        String[] progress = new String[1];
        // Because waitFor runs one looper task per turn, the condition can sample the progress
        // views between updates, before the container is hidden as asserted below.
        waitFor(() -> {
            if (view(activity, R.id.pbDownloadProgress).getVisibility() == View.VISIBLE) {
                progress[0] = text(activity, R.id.tvDownloadPercent) + " " + text(activity, R.id.tvDownloadSpeed);
            }
            // The condition needs the completion toast and both files scanned, so neither a toast
            // alone nor a partly written file ends the wait.
            return ShadowToast.showedToast("Download completed")
                    && done("Images") != null && done("Videos") != null;
        });
        // The last sampled progress must read like "100% 12.5 KB/s": a percent of exactly 100
        // followed by a decimal speed in KB/s or MB/s.
        assertTrue(progress[0], progress[0].matches("100% [0-9.]+ (KB|MB)/s"));
        assertEquals(View.GONE, view(activity, R.id.rlDownProgressContainer).getVisibility());
        // Saved files are named by digits plus the media extension, not by the site's names
        // "sunset.jpg" and "waves.mp4".
        assertTrue(download("Images").getName().matches("[0-9]+\\.jpg"));
        assertArrayEquals(IMAGE, Files.readAllBytes(download("Images").toPath()));
        assertTrue(download("Videos").getName().matches("[0-9]+\\.mp4"));
        assertArrayEquals(VIDEO, Files.readAllBytes(download("Videos").toPath()));
    }

    @Test
    public void onlyInstagramLinksAreLoadedAndAPageWithoutThePostFailsAndTheHowToShowsOnce() throws Exception {
        // This is the class's only test that opens the downloader with no earlier open in the same
        // test, and the how-to dialog appears on that first open.
        FragmentActivity activity = openDownloader();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HowToDialog"));
        // A link to another host is rejected before loading: the progress bar never shows and no
        // content appears.
        check(activity, "https://example.com/p/TwoFiles/");
        assertEquals(View.GONE, view(activity, R.id.progressBar).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.rlContent).getVisibility());
        // Both the site root and an unknown post are Instagram links, so they do load, show
        // progress, and then fail with a toast, leaving the how-to view instead of content.
        for (String link : new String[] {InstagramSite.ORIGIN + "/", InstagramSite.postUrl("Missing")}) {
            // The toast record is cleared on each pass, so the second pass cannot pass on the
            // first pass's toast.
            ShadowToast.reset();
            check(activity, link);
            assertEquals(View.VISIBLE, view(activity, R.id.progressBar).getVisibility());
            waitFor(() -> view(activity, R.id.btCheckUrl).isEnabled());
            assertEquals("Failed to load the post", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, view(activity, R.id.rlContent).getVisibility());
            assertEquals(View.VISIBLE, view(activity, R.id.rlHowTo).getVisibility());
        }
        // The clipboard now holds a non-Instagram link, so the reopened screen must leave the link
        // field empty; the how-to dialog must also not show a second time.
        clipboard().setPrimaryClip(ClipData.newPlainText("link", "https://example.com/p/TwoFiles/"));
        FragmentActivity again = openDownloader();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("HowToDialog"));
        assertEquals("", text(again, R.id.tietLink));
    }

    @Test
    public void singleVideoPostShowsTheVideoMarkerAndDownloadsTheVideo() throws Exception {
        // Permission is granted before opening, so the download tap goes straight to downloading
        // without a request.
        grantStorage();
        Activity activity = openDownloader();
        check(activity, InstagramSite.postUrl("OneVideo"));
        waitFor(() -> view(activity, R.id.btCheckUrl).isEnabled());
        assertEquals("John Roe", text(activity, R.id.tvUserName));
        assertEquals(1, ((ViewPager) view(activity, R.id.vpImagePager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, view(activity, R.id.ivTypeIndicator).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.ivPlayVideo).getVisibility());
        // With one item the right-arrow area is hidden and the button reads "Download" rather than
        // "Download all".
        assertEquals(View.GONE, view(activity, R.id.rlPagerRight).getVisibility());
        assertEquals("Download", text(activity, R.id.btDownloadAll));
        // rlDownloadOne downloads only the item shown, here the single video, so no Images file
        // may appear.
        view(activity, R.id.rlDownloadOne).performClick();
        waitFor(() -> "Download completed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertArrayEquals(VIDEO, Files.readAllBytes(download("Videos").toPath()));
        assertNull(download("Images"));
    }

    @Test
    public void cancelStopsTheShownFileOnlyAndItCanBeDownloadedAgain() throws Exception {
        grantStorage();
        Activity activity = openDownloader();
        check(activity, InstagramSite.postUrl("TwoFiles"));
        waitFor(() -> view(activity, R.id.btCheckUrl).isEnabled());
        view(activity, R.id.btDownloadAll).performClick();
        boolean[] cancelled = new boolean[1];
        // Cancelling at the first sign of progress targets the file being shown (the image); the
        // video must still finish.
        waitFor(() -> { // "cancel" is tapped as soon as the progress box shows
            if (!cancelled[0] && view(activity, R.id.rlDownProgressContainer).getVisibility() == View.VISIBLE) {
                cancelled[0] = view(activity, R.id.tvCancel).performClick();
            }
            return cancelled[0] && done("Videos") != null;
        });
        // After the cancel, the progress box is hidden and the image folder stays empty, while the
        // video is written in full.
        assertEquals(View.GONE, view(activity, R.id.rlDownProgressContainer).getVisibility());
        assertNull(download("Images"));
        assertArrayEquals(VIDEO, Files.readAllBytes(download("Videos").toPath()));
        ShadowToast.reset();
        // The cancelled image can be started again with the single-item button and then completes.
        view(activity, R.id.rlDownloadOne).performClick();
        waitFor(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(IMAGE, Files.readAllBytes(download("Images").toPath()));
    }

    @Test
    public void aPausedFileResumesByItsOwnDownloadId() throws Exception {
        grantStorage();
        FragmentActivity activity = openDownloader();
        check(activity, InstagramSite.postUrl("TwoFiles"));
        waitFor(() -> view(activity, R.id.btCheckUrl).isEnabled());
        // The test takes the first fragment of the activity as the link fragment, so it can read
        // the item the pager shows.
        InstagramLinkFragment fragment = (InstagramLinkFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The shown item is page 0, the image; its download id is the one paused below.
        DownloadFile shown = fragment.getCurrentDownloadItem();
        view(activity, R.id.btDownloadAll).performClick();
        // paused at once, as the history's tap on its progress pauses it
        DownloadManager.companion.getInstance().pauseDownload(shown.getDownloadId());
        // The video carries on and finishes while the image's entry reports PAUSED, and no image
        // has been scanned yet.
        waitFor(() -> done("Videos") != null && shown.getStatus() == DownloadFile.FileStatus.PAUSED);
        assertNull(done("Images"));
        // Tapping the single-item button on the paused image must resume that same download, and
        // the image then completes.
        view(activity, R.id.rlDownloadOne).performClick();
        waitFor(() -> done("Images") != null);
        assertArrayEquals(IMAGE, Files.readAllBytes(done("Images").toPath()));
    }

    @Test
    public void aTappedFileKeepsItsDownloadIdToPauseAndResumeBy() throws Exception {
        grantStorage();
        FragmentActivity activity = openDownloader();
        check(activity, InstagramSite.postUrl("OneVideo"));
        waitFor(() -> view(activity, R.id.btCheckUrl).isEnabled());
        // The item is taken before the tap; the pause below uses the id this same object holds, so
        // the id must be set on it when the download starts.
        DownloadFile shown = ((InstagramLinkFragment) activity.getSupportFragmentManager().getFragments().get(0)).getCurrentDownloadItem();
        view(activity, R.id.rlDownloadOne).performClick();
        // paused before the screen heard of the download, as the history's tap on its progress pauses it
        DownloadManager.companion.getInstance().pauseDownload(shown.getDownloadId());
        // The video must not be scanned while it is paused; a second tap resumes it by the same id
        // until it completes.
        waitFor(() -> shown.getStatus() == DownloadFile.FileStatus.PAUSED);
        assertNull(done("Videos"));
        view(activity, R.id.rlDownloadOne).performClick();
        waitFor(() -> done("Videos") != null);
        assertArrayEquals(VIDEO, Files.readAllBytes(done("Videos").toPath()));
    }

    /**
     * Fills `size` bytes, each the seed character at i modulo the seed length, plus i, truncated
     * to a byte. For example, with seed "image", index 0 gives 'i' (105) and index 5 gives 105 + 5
     * = 110.
     */
    private static byte[] bytes(String seed, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (seed.charAt(i % seed.length()) + i);
        }
        return b;
    }

    /**
     * The application's clipboard, which the screen under test reads and writes as well.
     */
    static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Grants both storage permissions application-wide, so screens opened afterwards see them as
     * granted.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The downloader, opened as the main screen opens it. */
    private static FragmentActivity openDownloader() {
        // MainActivity is only set up to serve as the caller; the downloader is built from the
        // intent that the launcher helper starts.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityLauncher.INSTANCE.openInstagramDownloader(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        FragmentActivity activity = Robolectric.buildActivity(InstagramDownloaderActivity.class, intent).setup().get();
        // Runs the work the new screen posted at startup, such as reading the clipboard or showing
        // the how-to dialog, before the test inspects it.
        idle();
        return activity;
    }

    /** Types the link and taps "check". */
    private static void check(Activity activity, String link) {
        ((TextView) view(activity, R.id.tietLink)).setText(link);
        // Loading, if any, continues on the looper, so callers wait for the result themselves.
        view(activity, R.id.btCheckUrl).performClick();
    }

    /** The one downloaded file of the kind (Images or Videos), or null. */
    static File download(String kind) {
        // listFiles returns null when the folder was never created, and an empty array when it
        // holds no file; both give null here.
        File[] files = folder(kind).listFiles();
        return files == null || files.length == 0 ? null : files[0];
    }

    /** The downloaded file of the kind once its download completed (it is then scanned), or null. */
    static File done(String kind) {
        File file = download(kind);
        // Matching is on getPath, so the scanner must have been given the same path string that
        // the folder listing produces.
        return file != null && ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()) ? file : null;
    }

    private static File folder(String kind) {
        // Downloads land under DCIM/SocialStack/InstagramPost, with "Images" or "Videos" below it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SocialStack/InstagramPost/" + kind);
    }

    private static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) view(activity, id)).getText());
    }

    private static void idle() {
        // Runs every task already queued on the main looper; work that background threads post
        // afterwards is not covered, which is what waitFor handles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper a task at a time until it is idle and the condition holds (background threads post to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Fails with "timed out" once 20 seconds pass without the condition holding at a quiet
        // looper.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Idleness is read before the condition, so a pass ends only if no task was queued
            // when the check began.
            boolean idle = looper.isIdle();
            if (condition.call() && idle) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (idle) {
                // With nothing queued, the short sleep lets background threads post their next
                // task.
                Thread.sleep(10);
            } else {
                // Runs a single task, so the condition is evaluated again between tasks and can
                // see short-lived view states.
                looper.runOneTask();
            }
        }
    }
}
