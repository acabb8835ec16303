/*
 * Tests the status list: listing images and videos from the status folder, opening, saving,
 * forwarding, sharing and deleting them, selection mode and the floating menu. Every test first
 * creates the status folder and then places files in it with set modification times, which fix the
 * newest-first order. The list is opened as the home button opens it, and waitFor idles the main
 * looper until the background scan has filled the grids. Saved copies are looked for under
 * DCIM/SocialStack/WhatsAppStatus, and helpers reach into the tab fragments by their pager tags.
 */
package com.tellavio.utility.instadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.tellavio.utility.instadownloader.model.MediaData;
import com.tellavio.utility.instadownloader.model.MediaFileData;
import com.tellavio.utility.instadownloader.download.MediaListFragment;
import com.tellavio.utility.instadownloader.settings.GeneralPreferences;
import com.tellavio.utility.instadownloader.task.DeleteMediaTask;
import com.tellavio.utility.instadownloader.task.SaveMediaTask;
import com.tellavio.utility.instadownloader.utils.FileWatcher;
import com.tellavio.utility.instadownloader.utils.MediaFolder;
import com.tellavio.utility.instadownloader.utils.StatusFolderPaths;
import com.tellavio.utility.instadownloader.utils.WatcherRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class StatusListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single base time for each test; file times are set relative to it, so the expected orders
     * and marks are exact.
     */
    private final long now = System.currentTimeMillis();
    private File folder;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = statusFolder();
        // mkdirs returns false if the folder already exists, so a test starting with a folder left
        // behind fails here.
        assertTrue(folder.mkdirs());
    }

    @Test
    public void statusesAreListedOpenedSavedAndDeleted() throws Exception {
        status(folder, "old.jpg", now - 60_000);
        status(folder, "new.jpg", now - 30_000);
        status(folder, "clip.mp4", now - 10_000);
        StatusListActivity activity = openStatusList().get();
        RecyclerView images = grid(activity, 0), videos = grid(activity, 1);
        waitFor(() -> images.getAdapter().getItemCount() == 2 && videos.getAdapter().getItemCount() == 1);
        // The newest file comes first: new.jpg, 30 s old, before old.jpg, 60 s old.
        assertEquals(List.of("new.jpg", "old.jpg"), names(images));
        // The play marker is hidden on an image item and shown on a video item.
        assertEquals(List.of(false, true), List.of(shown(item(images, 0), R.id.rlVideoPlay), shown(item(videos, 0), R.id.rlVideoPlay)));

        // a tap opens the viewer over the list
        item(images, 1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the tapped position and the full image list in its extras; position
        // 1 is old.jpg.
        assertEquals(1, viewer.getIntExtra("CURRENT_IMAGE_POSITION", -1));
        assertEquals(new File(folder, "old.jpg").getPath(), viewer.<MediaData>getParcelableArrayListExtra("IMAGES").get(1).getPath());
        item(videos, 0).performClick();
        assertEquals(VideoViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the expand button shows save / forward to WhatsApp / share
        item(images, 1).findViewById(R.id.ivExpand).performClick();
        assertTrue(shown(item(images, 1), R.id.llButtonContainer));
        item(images, 1).findViewById(R.id.ivSave).performClick();
        // Save copies only the expanded item into the Images save folder and hands the copy to the
        // media scanner.
        assertTrue(saved("Images", "old.jpg").exists() && !saved("Images", "new.jpg").exists());
        assertEquals(app.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved("Images", "old.jpg").getAbsolutePath()));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Forwarding targets the com.whatsapp package, which the test installs first.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        item(videos, 0).findViewById(R.id.ivExpand).performClick();
        item(videos, 0).findViewById(R.id.ivForward).performClick();
        Intent forward = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp video/* content://com.tellavio.utility.instadownloader.provider/external/WhatsApp/Media/.Statuses/clip.mp4",
                forward.getPackage() + " " + forward.getType() + " " + forward.getParcelableExtra(Intent.EXTRA_STREAM));
        item(images, 0).findViewById(R.id.ivExpand).performClick();
        item(images, 0).findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share has no target package and sends new.jpg, the image at position 0.
        assertTrue(share.getPackage() == null && share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/new.jpg"));

        // long presses select; the menu saves the selected
        assertFalse(menuItem(activity, R.id.actionSaveSelected).isVisible());
        item(images, 0).performLongClick();
        item(images, 1).performLongClick();
        assertTrue(shown(item(images, 0), R.id.rlSelected) && menuItem(activity, R.id.actionSaveSelected).isVisible());
        shadowOf(activity).clickMenuItem(R.id.actionSaveSelected);
        DialogFragment progress = progressDialog(activity);
        waitFor(() -> app.getString(R.string.files_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved("Images", "new.jpg").exists());
        // After the bulk save the progress dialog is gone, the menu action is hidden and the
        // selection marks are cleared.
        assertFalse(progress.isAdded() || menuItem(activity, R.id.actionSaveSelected).isVisible() || shown(item(images, 0), R.id.rlSelected));

        // on the videos tab the menu deletes the selected once confirmed; then "no status" and its how-to
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        item(videos, 0).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.actionDeleteSelected);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        progress = progressDialog(activity);
        View noStatus = fragment(activity, 1).requireView().findViewById(R.id.rlNoStatus);
        waitFor(() -> noStatus.getVisibility() == View.VISIBLE);
        assertFalse(new File(folder, "clip.mp4").exists() || progress.isAdded());
        // Deleting from the videos tab leaves the image tab's two items untouched.
        assertEquals(List.of(0, 2), List.of(videos.getAdapter().getItemCount(), images.getAdapter().getItemCount()));
        noStatus.performClick();
        idle();
        // Tapping the no-status view opens the how-to text dialog.
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TextDialog")).getDialog().isShowing());
    }

    @Test
    public void selectAllTogglesAndBackEndsTheSelectionFirst() throws Exception {
        status(folder, "a.jpg", now - 20_000);
        status(folder, "b.jpg", now - 10_000);
        StatusListActivity activity = openStatusList().get();
        RecyclerView images = grid(activity, 0);
        waitFor(() -> images.getAdapter().getItemCount() == 2);
        item(images, 0).performLongClick();
        // A tap in selection mode unselects the only selected item, which ends selection mode and
        // hides the menu.
        item(images, 0).performClick(); // a tap while selecting toggles the selection
        assertFalse(menuItem(activity, R.id.actionSelectAll).isVisible());
        item(images, 1).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.actionSelectAll);
        assertTrue(shown(item(images, 0), R.id.rlSelected) && shown(item(images, 1), R.id.rlSelected));
        // Select all works as a toggle: with every item already selected, it clears all of them
        // and ends selection mode.
        shadowOf(activity).clickMenuItem(R.id.actionSelectAll); // all were selected: none is
        assertFalse(shown(item(images, 1), R.id.rlSelected) || menuItem(activity, R.id.actionSelectAll).isVisible());
        item(images, 1).performLongClick();
        // The first back press only ends the selection; the second one finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing() || shown(item(images, 1), R.id.rlSelected) || menuItem(activity, R.id.actionSelectAll).isVisible());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deselectAllEndsTheSelectionSoATapOpensTheViewer() throws Exception {
        status(folder, "a.jpg", now - 20_000);
        StatusListActivity activity = openStatusList().get();
        RecyclerView images = grid(activity, 0);
        waitFor(() -> images.getAdapter().getItemCount() == 1);
        item(images, 0).performLongClick();
        ((MediaListFragment) fragment(activity, 0)).deselectAll();
        assertFalse(shown(item(images, 0), R.id.rlSelected) || menuItem(activity, R.id.actionSaveSelected).isVisible());
        item(images, 0).performClick();
        assertEquals(ImageViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledSaveOrDeleteEndsTheSelectionAndKeepsTheFiles() throws Exception {
        status(folder, "a.jpg", now - 20_000);
        StatusListActivity activity = openStatusList().get();
        RecyclerView images = grid(activity, 0);
        waitFor(() -> images.getAdapter().getItemCount() == 1);
        CountDownLatch busy = new CountDownLatch(1); // the tasks' background thread is busy: save and delete wait their turn
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time, so while this latch task waits, the
        // save and delete tasks stay queued and can be cancelled before they run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        try {
            item(images, 0).performLongClick();
            shadowOf(activity).clickMenuItem(R.id.actionSaveSelected);
            // The dialog's tvPositive button is its cancel button, as the trailing note says.
            progressDialog(activity).requireView().findViewById(R.id.tvPositive).performClick(); // "Cancel"
            waitFor(() -> !menuItem(activity, R.id.actionSaveSelected).isVisible());
            assertFalse(shown(item(images, 0), R.id.rlSelected));

            item(images, 0).performLongClick();
            shadowOf(activity).clickMenuItem(R.id.actionDeleteSelected);
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            progressDialog(activity).requireView().findViewById(R.id.tvPositive).performClick();
            busy.countDown(); // the list is scanned again
            waitFor(() -> !menuItem(activity, R.id.actionDeleteSelected).isVisible());
            // Neither cancelled task took effect: nothing was saved and the status file is still
            // there.
            assertFalse(shown(item(images, 0), R.id.rlSelected) || saved("Images", "a.jpg").exists());
            assertTrue(new File(folder, "a.jpg").exists());
        } finally {
            // Counting down again is harmless, and it frees the executor even when an assertion
            // above fails.
            busy.countDown();
        }
    }

    @Test
    public void saveAndDeleteTasksReportProgressOnTheMainThread() throws Exception {
        List<MediaFileData> files = List.of(new MediaFileData(status(folder, "a.jpg", now).getPath(), "a.jpg", false, MediaFileData.MediaFilter.IMAGE, false));
        List<Boolean> onMainThread = new ArrayList<>();
        SaveMediaTask save = new SaveMediaTask(files, new WeakReference<>(app));
        save.setListener(new SaveMediaTask.SaveListener() {
            // Progress callbacks record whether they run on the main looper, and completion
            // records a null, so the list shows both thread and order.
            @Override public void onSaveProgress(int progress, int total) { onMainThread.add(Looper.myLooper() == Looper.getMainLooper()); }
            @Override public void onSaved(ArrayList<MediaFileData> list) { onMainThread.add(null); }
            @Override public void onSaveCancelled() { }
        });
        save.execute();
        DeleteMediaTask delete = new DeleteMediaTask(files);
        delete.setListener(new DeleteMediaTask.DeleteListener() {
            @Override public void onProgress(int progress, int total) { onMainThread.add(Looper.myLooper() == Looper.getMainLooper()); }
            @Override public void onDeleted(ArrayList<MediaFileData> list) { onMainThread.add(null); }
            @Override public void onCancelled() { }
        });
        delete.execute();
        waitFor(() -> onMainThread.size() == 4);
        // Expected order: save's progress, save's completion, then delete's progress and
        // completion. AsyncTask.execute queues both on the serial executor, so the copy is made
        // before the source is deleted.
        assertEquals(Arrays.asList(true, null, true, null), onMainThread);
        assertTrue(saved("Images", "a.jpg").exists() && !new File(folder, "a.jpg").exists());
    }

    @Test
    public void recreatedListActsOnTheTabsItShows() throws Exception {
        status(folder, "a.jpg", now - 20_000);
        status(folder, "b.jpg", now - 10_000);
        ActivityController<StatusListActivity> controller = openStatusList();
        waitFor(() -> grid(controller.get(), 0).getAdapter().getItemCount() == 2);
        // Recreation rebuilds the activity and its tab fragments; the assertions below run against
        // the new instances.
        controller.recreate(); // as on a rotation
        StatusListActivity activity = controller.get();
        RecyclerView images = grid(activity, 0);
        waitFor(() -> images.getAdapter().getItemCount() == 2);
        item(images, 0).performLongClick();
        // Select all must reach the rebuilt grid's items, not fragments left from before the
        // recreation.
        shadowOf(activity).clickMenuItem(R.id.actionSelectAll);
        assertTrue(shown(item(images, 0), R.id.rlSelected) && shown(item(images, 1), R.id.rlSelected));
    }

    @Test
    public void floatingMenuSavesAllHidesAllUpToTheNewestAndUnhidesAll() throws Exception {
        status(folder, "a.jpg", now - 30_000);
        status(folder, "b.png", now - 20_000);
        status(folder, "v.mp4", now - 10_000);
        StatusListActivity activity = openStatusList().get();
        RecyclerView images = grid(activity, 0), videos = grid(activity, 1);
        waitFor(() -> images.getAdapter().getItemCount() == 2 && videos.getAdapter().getItemCount() == 1);
        View page = fragment(activity, 0).requireView();
        GeneralPreferences preferences = GeneralPreferences.companion.getInstance();

        floatingMenu(page, R.id.fabSaveAll);
        waitFor(() -> app.getString(R.string.files_saved).equals(ShadowToast.getTextOfLatestToast()));
        // Save all on the image page copies both images, including the .png, and no video.
        assertTrue(saved("Images", "a.jpg").exists() && saved("Images", "b.png").exists() && !saved("Videos", "v.mp4").exists());

        floatingMenu(page, R.id.fabHideAll);
        assertEquals(0, images.getAdapter().getItemCount());
        // Hide all sets the image mark to the newest image's time (b.png, now - 20000) and leaves
        // the video mark at 0.
        assertEquals(List.of(now - 20_000, 0L), List.of(preferences.getImageStatusLastTimeStamp(), preferences.getVideoStatusLastTimeStamp()));
        // c.jpg's time is now, which is later than the mark, so after the refresh it is the only
        // image listed.
        status(folder, "c.jpg", now); // only what comes after the mark shows again
        ((SwipeRefreshLayout.OnRefreshListener) fragment(activity, 0)).onRefresh();
        waitFor(() -> images.getAdapter().getItemCount() == 1);
        assertEquals(List.of("c.jpg"), names(images));

        floatingMenu(page, R.id.fabUnHideAll);
        waitFor(() -> images.getAdapter().getItemCount() == 3);
        // Unhide all puts the mark back to 0, so all three images show again.
        assertEquals(0, preferences.getImageStatusLastTimeStamp());
        // a touch beside the expanded menu collapses it without an action
        page.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        // While the menu is expanded, the overlay takes clicks; a click on it collapses the menu
        // and ends that state.
        assertTrue(page.findViewById(R.id.rlTouchOverlay).isClickable());
        page.findViewById(R.id.rlTouchOverlay).performClick();
        assertFalse(page.findViewById(R.id.rlTouchOverlay).isClickable());
        assertEquals(3, images.getAdapter().getItemCount());
    }

    @Test
    public void statusMovedInWhileTheListIsAwayShowsOnReturn() throws Exception {
        status(folder, "a.jpg", now - 20_000);
        ActivityController<StatusListActivity> controller = openStatusList();
        RecyclerView images = grid(controller.get(), 0);
        waitFor(() -> images.getAdapter().getItemCount() == 1);
        // The watcher count is recorded with the list in front, to compare after the pause and
        // resume.
        int watchers = watchers().size();
        controller.pause();
        // The file is written in the cache first and then moved in, so it reaches the folder only
        // while the list is paused.
        moveIntoStatusFolder(status(new File(app.getCacheDir(), "incoming"), "b.jpg", now));
        controller.resume();
        waitFor(() -> images.getAdapter().getItemCount() == 2);
        // b.jpg, timed now, lists before a.jpg.
        assertEquals(List.of("b.jpg", "a.jpg"), names(images));
        assertEquals(watchers, watchers().size()); // it watches only while away
    }

    @Test
    public void mediaFolderListsOnlyItsKindNewerThanTheMarkNewestFirst() throws Exception {
        String[] names = {"a.jpg", "b.JPEG", "c.PNG", "d.mp4", "e.MP4", "f.txt"};
        for (int i = 0; i < names.length; i++) {
            // Times step by 10 s: a.jpg is 60 s old, b 50 s, c 40 s, d 30 s, e 20 s and f.txt 10
            // s.
            status(folder, names[i], now - 60_000 + i * 10_000);
        }
        String path = StatusFolderPaths.INSTANCE.getStatusFolderPath();
        // Extensions match regardless of case, and f.txt is left out of every filter.
        assertEquals(List.of("c.PNG", "b.JPEG", "a.jpg"), names(new MediaFolder(path, MediaFileData.MediaFilter.IMAGE, 0).listMedia()));
        // With the mark at 50 s ago, b.JPEG, which sits exactly on the mark, is dropped, so a file
        // must be strictly newer than the mark.
        assertEquals(List.of("c.PNG"), names(new MediaFolder(path, MediaFileData.MediaFilter.IMAGE, now - 50_000).listMedia()));
        assertEquals(List.of("e.MP4", "d.mp4"), names(new MediaFolder(path, MediaFileData.MediaFilter.VIDEO, 0).listMedia()));
        // BOTH with the mark at 45 s ago keeps e and d (videos) and c (image), newest first.
        assertEquals(List.of("e.MP4", "d.mp4", "c.PNG"), names(new MediaFolder(path, MediaFileData.MediaFilter.BOTH, now - 45_000).listMedia()));
    }

    /** Plays the OS's part: a finished status is moved into the folder and its observer gets MOVED_TO (Robolectric sends none). */
    static void moveIntoStatusFolder(File file) throws Exception {
        Files.move(file.toPath(), new File(statusFolder(), file.getName()).toPath());
        // Reads the private "observer" field by reflection.
        Field observer = FileWatcher.class.getDeclaredField("observer"); // the one FileObserver all watchers of the folder share
        observer.setAccessible(true);
        ((FileObserver) observer.get(watchers().get(0))).onEvent(FileObserver.MOVED_TO, file.getName());
    }

    static File statusFolder() {
        // The status folder path is taken relative to external storage.
        return new File(Environment.getExternalStorageDirectory(), StatusFolderPaths.INSTANCE.getStatusFolderPath());
    }

    static List<FileWatcher> watchers() {
        // The registry is keyed by the folder's absolute File; a copy is returned so later
        // registry changes do not alter the caller's list, and it is empty when nothing is
        // registered.
        return new ArrayList<>(WatcherRegistry.getWatchers().getOrDefault(statusFolder().getAbsoluteFile(), Collections.emptySet()));
    }

    static File status(File dir, String name, long modified) throws Exception {
        // Creates the directory if needed, so the helper also works for the cache "incoming"
        // folder.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), name.getBytes());
        // Fails the test if the modification time could not be set, since ordering and marks
        // depend on it.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    static File saved(String kind, String name) {
        // Saved statuses go to DCIM/SocialStack/WhatsAppStatus, then "Images" or "Videos", then
        // the original file name.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SocialStack/WhatsAppStatus/" + kind + "/" + name);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, sleeping 20 ms and idling the looper each time (about 10 s), and
        // stops early once the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checks once more after the loop, so a timeout fails with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    /** The status list as the launcher's "WhatsApp status" button opens it. */
    private ActivityController<StatusListActivity> openStatusList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btWhatsAppStatus).performClick();
        // The controller is returned rather than the activity, so tests can pause, resume or
        // recreate it.
        return Robolectric.buildActivity(StatusListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static Fragment fragment(StatusListActivity activity, int tab) {
        // "android:switcher:<pager id>:<position>" is the tag that FragmentPagerAdapter gives its
        // pages.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
    }

    private static RecyclerView grid(StatusListActivity activity, int tab) {
        return fragment(activity, tab).requireView().findViewById(R.id.rvMedia);
    }

    private static android.view.MenuItem menuItem(StatusListActivity activity, int id) {
        // Idling first lets any posted menu invalidation rebuild the toolbar menu before the item
        // is looked up.
        idle();
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    private static View item(RecyclerView grid, int position) {
        // Idling first lets pending layout and binding run, since findViewHolderForAdapterPosition
        // returns null for unbound positions.
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(View item, int id) {
        return item.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static DialogFragment progressDialog(StatusListActivity activity) {
        idle();
        DialogFragment progress = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProgressDialog");
        // Fails if the progress dialog exists but is not showing.
        assertTrue(progress.getDialog().isShowing());
        return progress;
    }

    private static void floatingMenu(View page, int button) {
        page.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        // The menu is expanded first, then the chosen action is clicked, and the posted work is
        // idled through.
        page.findViewById(button).performClick();
        idle();
    }

    private static List<String> names(RecyclerView grid) {
        // Each grid item's tag holds its MediaFileData, so names come in display order.
        return IntStream.range(0, grid.getAdapter().getItemCount()).mapToObj(i -> ((MediaFileData) item(grid, i).getTag()).getName()).collect(Collectors.toList());
    }

    private static List<String> names(List<MediaFileData> files) {
        return files.stream().map(MediaFileData::getName).collect(Collectors.toList());
    }
}
