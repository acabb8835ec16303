/*
 * Robolectric tests of the download history page, using a local HttpServer that serves generated
 * bodies. While hold is true, /retry paths answer 404 and .mp4 bodies trickle out slowly, so a
 * test can catch a failure or a video still downloading; clearing hold lets both complete. Before
 * each test the DownloadManager instance is reset, the downloader is opened from MainActivity
 * through ActivityLauncher, and the history tab is selected. Rows are read through the
 * RecyclerView's view holders. waitFor polls in real time while advancing the main looper, because
 * downloads run on other threads.
 */
package com.tellavio.utility.instadownloader;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.tellavio.utility.instadownloader.download.InstagramLinkFragment;
import com.tellavio.utility.instadownloader.download2.DownloadManager;
import com.tellavio.utility.instadownloader.model.DownloadFile;
import com.tellavio.utility.instadownloader.model.DownloadItem;
import com.tellavio.utility.instadownloader.model.MediaData;
import com.tellavio.utility.instadownloader.utils.ActivityLauncher;
import com.tellavio.utility.instadownloader.views.CircleProgressBar;
import com.tonyodev.fetch2.Download;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadHistoryTest {
    /**
     * Set as the original URL of every post built here; "Copy post url" is expected to return it.
     */
    private static final String POST = "https://www.instagram.com/p/ABC/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every requested path is recorded. The set is concurrent because server threads add to it
     * while the test thread reads it.
     */
    private final Set<String> served = ConcurrentHashMap.newKeySet();
    /**
     * Volatile because the test thread writes it while handler threads on the cached pool read it.
     */
    private volatile boolean hold = true;
    private HttpServer server;
    private ActivityController<InstagramDownloaderActivity> controller;
    private InstagramDownloaderActivity activity;

    @Before
    public void setUp() throws Exception {
        // as on a device, DCIM lies inside external storage (the FileProvider's external-path)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Port 0 lets the system pick a free port; url() reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            served.add(path);
            // A -1 length sends the 404 with no body.
            if (hold && path.startsWith("/retry")) {
                exchange.sendResponseHeaders(404, -1); // until released
                exchange.close();
                return;
            }
            boolean video = path.endsWith(".mp4");
            // A video body is 1 << 20 = 1,048,576 bytes, and anything else is 2048 bytes. At 2048
            // bytes per 0.1 s, a held video needs 512 chunks, about 51 s, which is well past
            // waitFor's 15 s limit.
            byte[] body = new byte[video ? 1 << 20 : 2048];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int sent = 0, n; sent < body.length; sent += n) { // a held video trickles 2 KB per 0.1 s
                    // Once hold is cleared mid-response, the next pass of the loop writes the
                    // whole remainder at once.
                    n = video && hold ? 2048 : body.length - sent;
                    out.write(body, sent, n);
                    out.flush();
                    if (video && hold) Thread.sleep(100);
                }
            } catch (Exception pausedOrDeleted) { // the client hung up
            }
        });
        server.start();
        // a new process's DownloadManager: an earlier test whose looper was reset may hold its one cleanup thread
        DownloadManager.setInstance(null);
        // Re-runs the application's setup after the manager instance has been cleared.
        app.onCreate();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityLauncher.INSTANCE.openInstagramDownloader(main);
        // Starts the downloader with the intent that the launcher actually produced.
        controller = Robolectric.buildActivity(InstagramDownloaderActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing hold lets any handler that is still trickling finish its loop without sleeping.
        hold = false;
        server.stop(0);
        forgetFileProviderRoots();
    }

    /** FileProvider caches the storage root it first saw; each test has its own storage. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field of FileProvider, reached by reflection; the test
        // depends on that internal name.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void historyShowsTwoDownloadsThenDeletesOneAndResumesTheOther() {
        assertEquals(VISIBLE, noDownloads());
        // Downloads one image (id 1) and one held video (id 2) as two files of a single post.
        download(post("Sunset at the bay", "#sun", "#bay"), file(1, "a.jpg", false), file(2, "b.mp4", true));
        // The video row shows a speed ending in "/s", not a state, for as long as it trickles.
        waitFor(() -> state(0).equals("COMPLETED") && state(1).endsWith("/s") && ((CircleProgressBar) view(1, R.id.cpbDownloadProgress)).getProgress() > 0);
        assertEquals(GONE, noDownloads());
        assertEquals("Sunset at the bay", text(0, R.id.tvName));
        assertEquals(GONE, view(0, R.id.rlVideoCam).getVisibility());
        assertEquals(VISIBLE, view(1, R.id.rlVideoCam).getVisibility());
        // file() gives a video the display URL thumb.jpg, so a request for that path means the
        // thumbnail was loaded.
        waitFor(() -> served.contains("/thumb.jpg")); // the video's thumbnail
        assertColour(R.color.color_completed, 0);
        assertEquals(VISIBLE, view(0, R.id.tvRepost).getVisibility());
        assertColour(R.color.color_downloading, 1);
        assertEquals(VISIBLE, view(1, R.id.cpbDownloadProgress).getVisibility());

        // Tapping the progress ring pauses the running download.
        view(1, R.id.cpbDownloadProgress).performClick();
        waitFor(() -> state(1).equals("PAUSED"));
        assertColour(R.color.color_paused, 1);
        assertEquals(VISIBLE, view(1, R.id.ivStatusButton).getVisibility());

        // Files are saved under their id, not their URL name: file(1, "a.jpg") becomes
        // Images/1.jpg.
        assertTrue(downloaded("Images/1.jpg").exists());
        view(0, R.id.tvDelete).performClick();
        assertTrue(((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkbox)).isChecked()); // "delete file"
        // Confirming without a click leaves the checkbox checked, so the file is deleted as well.
        confirmDelete(false);
        // Once the image row is gone, the paused video moves up to row 0.
        waitFor(() -> count() == 1);
        assertFalse(downloaded("Images/1.jpg").exists());

        // Hold is released before resuming, so the rest of the video arrives at once and the full
        // 1 << 20 bytes are written.
        hold = false;
        view(0, R.id.ivStatusButton).performClick();
        waitFor(() -> state(0).equals("COMPLETED"));
        assertEquals(1 << 20, downloaded("Videos/2.mp4").length());
    }

    @Test
    public void failedDownloadIsRetriedByTheStatusButton() {
        // Hold is still true, so retry.jpg gets a 404 and the download ends FAILED.
        download(post("Once"), file(5, "retry.jpg", false));
        waitFor(() -> state(0).equals("FAILED"));
        assertColour(R.color.color_failed, 0);
        hold = false;
        view(0, R.id.ivStatusButton).performClick();
        waitFor(() -> state(0).equals("COMPLETED"));
        assertTrue(downloaded("Images/5.jpg").exists());
    }

    @Test
    public void selectionModeMarksRowsTogglesSelectAllAndDeletesTheSelected() {
        download(post("Two files"), file(1, "a.jpg", false), file(2, "b.mp4", true));
        waitFor(() -> state(0).equals("COMPLETED") && state(1).endsWith("/s"));
        // The arguments are, in order, Select, Select all and Delete selected.
        assertMenu(true, false, false);
        menu(R.id.actionSelect);
        assertTrue(activity.isSelectionMode());
        assertMenu(false, true, false);

        view(0, R.id.rlDownloadItemRoot).performClick();
        idle();
        assertMarks(VISIBLE, GONE);
        assertMenu(false, true, true);
        menu(R.id.actionSelectAll);
        assertMarks(VISIBLE, VISIBLE);
        menu(R.id.actionSelectAll);
        assertMarks(GONE, GONE);
        // A third toggle selects both rows again, so the deletion below covers both.
        menu(R.id.actionSelectAll);

        menu(R.id.actionDeleteSelected);
        // The click unchecks "delete file", so the completed file is kept.
        confirmDelete(true);
        waitFor(() -> count() == 0);
        assertEquals(VISIBLE, noDownloads());
        assertTrue(downloaded("Images/1.jpg").exists()); // completed: kept as asked
        assertFalse(downloaded("Videos/2.mp4").exists()); // unfinished: always deleted
        assertFalse(activity.isSelectionMode());
        assertMenu(true, false, false);
    }

    @Test
    public void recreatedScreenSelectsInTheHistoryItShows() {
        download(post("One"), file(1, "a.jpg", false));
        waitFor(() -> state(0).equals("COMPLETED"));
        controller.recreate(); // as on a rotation
        activity = controller.get();
        // After a recreation the adapter shows the fragments the fragment manager restored.
        // Marking a row only works if the activity addresses those same instances.
        waitFor(() -> count() == 1);
        menu(R.id.actionSelect);
        view(0, R.id.rlDownloadItemRoot).performClick();
        idle();
        assertEquals(VISIBLE, view(0, R.id.rlMarkOverlay).getVisibility());
    }

    @Test
    public void shownPostStillWaitingToDownloadStaysSoBesideOtherPostsDownloads() {
        download(post("Two videos"), file(2, "b.mp4", true), file(4, "d.mp4", true)); // held: both download slots busy
        waitFor(() -> state(0).endsWith("/s") && state(1).endsWith("/s"));
        DownloadItem shown = post("Shown");
        shown.addFile(file(6, "f.jpg", false));
        ((InstagramLinkFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0")).onPostLoaded(shown);
        idle();
        // Downloads the shown post's file, which has to wait because both download slots are taken
        // by the held videos.
        activity.findViewById(R.id.rlDownloadOne).performClick();
        View progress = activity.findViewById(R.id.rlDownProgressContainer);
        waitFor(() -> progress.getVisibility() == VISIBLE);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).select(); // the page asks for all downloads again
        idle();
        assertEquals(VISIBLE, progress.getVisibility());
    }

    @Test
    public void cleanupDropsCompletedDownloadsWhoseFileIsGone() {
        download(post("Two images"), file(1, "a.jpg", false), file(3, "c.jpg", false));
        waitFor(() -> state(0).equals("COMPLETED") && state(1).equals("COMPLETED"));
        assertTrue(downloaded("Images/1.jpg").delete());
        // The image file was removed from disk; the cleanup has to drop its completed row.
        DownloadManager.companion.getInstance().scheduleCleanup();
        waitFor(() -> count() == 1);
        // Each row's delete button is tagged with its download, so the URL identifies which row
        // survived.
        assertEquals(url("c.jpg"), ((Download) view(0, R.id.tvDelete).getTag()).getUrl());
        assertTrue(downloaded("Images/3.jpg").exists());
    }

    @Test
    public void completedRowsOpenRepostOfferTheirMenuAndDeleteKeepingTheFile() throws Exception {
        // Hold is cleared before anything starts, so the video completes straight away.
        hold = false;
        download(post("Sunset at the bay", "#sun", "#bay"), file(1, "a.jpg", false));
        // An empty caption makes the name column fall back to the owner's full name.
        download(post(""), file(2, "b.mp4", true));
        waitFor(() -> state(0).equals("COMPLETED") && state(1).equals("COMPLETED"));
        assertEquals("Jane Doe", text(1, R.id.tvName)); // no caption: the owner's name

        // Passing null only lists the titles. The image post with tags offers five entries, and
        // the untagged video post offers three.
        assertEquals(Arrays.asList("Share", "Copy tags", "Copy caption", "Copy url", "Copy post url"), popup(0, null));
        popup(0, "Copy tags");
        // The tags are joined with a space after each one, hence the trailing space.
        assertEquals("#sun #bay ", clipboard());
        popup(0, "Copy caption");
        // The full description is the caption, a space, and the tags joined with spaces.
        assertEquals("Sunset at the bay #sun #bay", clipboard());
        popup(0, "Copy url");
        assertEquals(url("a.jpg"), clipboard());
        popup(0, "Copy post url");
        assertEquals(POST, clipboard());
        popup(0, "Share");
        assertEquals(url("a.jpg"), chooser().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList("Share", "Copy url", "Copy post url"), popup(1, null));

        view(0, R.id.rlImageContainer).performClick();
        assertOpened(ImageViewActivity.class, "IMAGES", "Images/1.jpg");
        view(1, R.id.rlImageContainer).performClick();
        assertOpened(VideoViewActivity.class, "VIDEO_URL_LIST", "Videos/2.mp4");

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installs a package with the Instagram package name so that repost can target it.
        shadowOf(app.getPackageManager()).installPackage(instagram);
        forgetFileProviderRoots();
        view(1, R.id.tvRepost).performClick();
        Intent repost = chooser();
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals("video/*", repost.getType());

        // Deletes row 0 twice, with left going 1 then 0, and keeps the file each time.
        for (int left = 1; left >= 0; left--) {
            view(0, R.id.tvDelete).performClick();
            confirmDelete(true);
            // Copied into an effectively final local so the lambda can capture it.
            int rows = left;
            waitFor(() -> count() == rows);
        }
        assertEquals(VISIBLE, noDownloads());
        assertTrue(downloaded("Images/1.jpg").exists() && downloaded("Videos/2.mp4").exists());
    }

    /**
     * The caption becomes the description. Tags and the full description are set only when tags
     * are given.
     */
    private DownloadItem post(String caption, String... tags) { // filled as PostLoader fills it
        DownloadItem item = new DownloadItem();
        item.setOriginalUrl(POST);
        item.setDescription(caption);
        item.setFullName("Jane Doe");
        if (tags.length > 0) {
            item.setTags(new ArrayList<>(Arrays.asList(tags)));
            item.setFullDescription(caption + " " + String.join(" ", tags));
        }
        return item;
    }

    private DownloadFile file(long id, String name, boolean video) {
        DownloadFile file = new DownloadFile(id, url(name), null, -1, null, video ? DownloadFile.FileMediaType.VIDEO : DownloadFile.FileMediaType.IMAGE, null);
        // Images show their own URL as the preview, while videos show thumb.jpg.
        file.setDisplayUrl(url(video ? "thumb.jpg" : name));
        return file;
    }

    private void download(DownloadItem item, DownloadFile... files) {
        for (DownloadFile file : files) item.addFile(file);
        DownloadManager.companion.getInstance().downloadPostMedia(activity, item);
    }

    private void confirmDelete(boolean keepFile) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The checkbox starts checked, so one click unchecks it and the file is kept.
        if (keepFile) dialog.findViewById(R.id.checkbox).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Opens the row's popup menu; returns its titles, after clicking the one titled so. */
    private List<String> popup(int row, String click) {
        view(row, R.id.ivMore).performClick();
        idle();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        // A title that is not in the list gives indexOf -1.
        if (click != null) list.performItemClick(null, titles.indexOf(click), 0);
        idle();
        return titles;
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private void assertMenu(Boolean... visible) { // select, select all, delete selected
        // A fresh RoboMenu is filled by the activity's own create and prepare callbacks, so the
        // result reflects the current flags in inflation order.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) shown.add(menu.getItem(i).isVisible());
        assertEquals(Arrays.asList(visible), shown);
    }

    private void assertMarks(int first, int second) {
        assertEquals(Arrays.asList(first, second), Arrays.asList(view(0, R.id.rlMarkOverlay).getVisibility(), view(1, R.id.rlMarkOverlay).getVisibility()));
    }

    private void assertColour(int colour, int row) {
        assertEquals(activity.getColor(colour), ((TextView) view(row, R.id.tvDownloadSpeed)).getCurrentTextColor());
    }

    private void assertOpened(Class<?> viewer, String extra, String file) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        assertEquals(downloaded(file).getPath(), intent.<MediaData>getParcelableArrayListExtra(extra).get(0).getPath());
    }

    private String clipboard() {
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Intent chooser() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        return intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static File downloaded(String name) {
        // Downloads land in DCIM/SocialStack/InstagramPost/<Images or Videos>/<id>.<ext>.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SocialStack/InstagramPost/" + name);
    }

    private int noDownloads() {
        return activity.findViewById(R.id.rlNoDownloads).getVisibility();
    }

    private int count() {
        return rows().getAdapter().getItemCount();
    }

    private RecyclerView rows() {
        return activity.findViewById(R.id.rvDownloads);
    }

    private View view(int row, int id) {
        RecyclerView.ViewHolder holder = rows().findViewHolderForAdapterPosition(row);
        // Returns null when the row has no view holder; text() turns that into an empty string.
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    private String text(int row, int id) {
        View view = view(row, id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private String state(int row) { // the row's state or speed
        return text(row, R.id.tvDownloadSpeed);
    }

    private static void idle() {
        // Advances the main looper by 20 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void waitFor(BooleanSupplier condition) {
        // Each pass checks the condition, fails once 15 s of real time have passed (showing the
        // first two rows' states), parks for 20 ms, and then idles the main looper.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); idle()) {
            assertTrue("timed out; rows: " + state(0) + ", " + state(1), System.currentTimeMillis() < end);
            LockSupport.parkNanos(20_000_000);
        }
    }
}
