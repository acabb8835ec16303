/*
 * Robolectric tests of AutoDownloadService against a local InstagramSite that is started once per
 * class and serves two posts. The first test follows one whole run: the service starts in the
 * foreground, a copied link is downloaded, completion notifications and their group summary
 * appear, a link seen before is not loaded again, and Stop ends the service. The second test makes
 * startForeground throw, and the third checks NotificationHelper's progress notification directly.
 * The storage, clipboard, waiting and file-lookup helpers come from InstagramPostTest.
 * Notification text, the viewer intents and the analytics events are read back through Robolectric
 * shadows and logs.
 */
package com.tellavio.utility.instadownloader;

import static com.tellavio.utility.instadownloader.InstagramPostTest.IMAGE;
import static com.tellavio.utility.instadownloader.InstagramPostTest.PICTURE;
import static com.tellavio.utility.instadownloader.InstagramPostTest.VIDEO;
import static com.tellavio.utility.instadownloader.InstagramPostTest.clipboard;
import static com.tellavio.utility.instadownloader.InstagramPostTest.done;
import static com.tellavio.utility.instadownloader.InstagramPostTest.download;
import static com.tellavio.utility.instadownloader.InstagramPostTest.grantStorage;
import static com.tellavio.utility.instadownloader.InstagramPostTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;

import com.instagram.standin.InstagramSite;
import com.tellavio.utility.instadownloader.download2.DownloadManager;
import com.tellavio.utility.instadownloader.model.MediaData;
import com.tellavio.utility.instadownloader.services.AutoDownloadService;
import com.tellavio.utility.instadownloader.services.InstaDownloaderStopBroadcastReceiver;
import com.tellavio.utility.instadownloader.settings.AutoDownloadManager;
import com.tellavio.utility.instadownloader.settings.NotificationHelper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A post's link copied while the auto-downloader runs is loaded and its files downloaded, with notifications. */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadServiceTest {
    /**
     * The channel id passed to buildProgressNotification in the progress test.
     */
    private static final String CHANNEL = "com.tellavio.utility.instadownloader.auto_download";
    private static InstagramSite site;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void startSite() throws Exception {
        site = InstagramSite.start();
        site.addPost("AutoTwo", "Jane Doe", "jane", PICTURE, "Harbour lights #night\nMore",
                Arrays.asList(new InstagramSite.Media("lights.jpg", IMAGE, false), new InstagramSite.Media("boats.mp4", VIDEO, true)));
        // A post of two images, used to check that each completed notification opens its own file.
        site.addPost("AutoImages", "Jane Doe", "jane", PICTURE, "Two",
                Arrays.asList(new InstagramSite.Media("a.jpg", IMAGE, false), new InstagramSite.Media("b.jpg", PICTURE, false)));
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @Test
    public void copiedLinkIsDownloadedOnceWithNotificationsAndStopEndsIt() throws Exception {
        grantStorage();
        ServiceController<AutoDownloadService> service = Robolectric.buildService(AutoDownloadService.class,
                new Intent(app, AutoDownloadService.class)).create().startCommand(0, 1);
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        // The service runs in the foreground under id 47, and later progress text is read from the
        // same id.
        assertEquals(47, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.auto_downloader_running), running.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Active", text(running));
        assertEquals(app.getString(R.string.auto_downloader_started), ShadowToast.getTextOfLatestToast());
        assertTrue(AutoDownloadManager.companion.getInstance().isAutoDownloadEnabled());
        assertTrue(analytics().contains("event_auto_download {action=started}"));

        // Only the primary clip changes here; no intent is sent, so the service must notice the
        // clipboard change itself.
        clipboard().setPrimaryClip(ClipData.newPlainText("link", InstagramSite.postUrl("AutoTwo")));
        // Checked before any wait, so notification 47 must already have switched from "Active" to
        // "Preparing download" by this point.
        assertEquals("Preparing download", text(shadowOf(notifications).getNotification(47)));
        waitFor(() -> done("Images") != null && done("Videos") != null);
        assertArrayEquals(IMAGE, Files.readAllBytes(download("Images").toPath()));
        assertArrayEquals(VIDEO, Files.readAllBytes(download("Videos").toPath()));
        // the running downloads counted down to none
        assertEquals("Download completed", text(shadowOf(notifications).getNotification(47)));
        // one notification per completed file, opening it in the image viewer or the video player, and their summary
        Notification image = completed(ImageViewActivity.class, "IMAGES");
        assertEquals("Download completed", image.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Harbour lights #night", text(image));
        completed(VideoViewActivity.class, "VIDEO_URL_LIST");
        // The summary is posted under id 60; it has FLAG_GROUP_SUMMARY set and shares its group
        // with the per-file notifications.
        Notification summary = shadowOf(notifications).getNotification(60);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals(image.getGroup(), summary.getGroup());

        // the files deleted (as from the history), the same link copied again is not loaded again
        List<Integer> ids = new ArrayList<>();
        // getDownloads answers through a callback, so the ids are collected into a list and the
        // test then waits until both have arrived.
        DownloadManager.companion.getInstance().getDownloads(list -> list.forEach(d -> ids.add(d.getId())));
        waitFor(() -> ids.size() == 2);
        // Removes both downloads, passing true as the second argument, as the history's delete
        // does.
        DownloadManager.companion.getInstance().removeDownloads(ids, true);
        // The notification count from before the link is copied again. An equal count afterwards,
        // together with no Images file, shows the post was not reloaded.
        int shown = shadowOf(notifications).size();
        clipboard().setPrimaryClip(ClipData.newPlainText("link", InstagramSite.postUrl("AutoTwo")));
        // Absence of a download cannot be awaited, so the test waits a fixed 1.5 seconds instead.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(download("Images"));
        assertEquals(shown, shadowOf(notifications).size());
        // two images of another post: each completed notification opens its own file
        clipboard().setPrimaryClip(ClipData.newPlainText("link", InstagramSite.postUrl("AutoImages")));
        // Three means the one image from "AutoTwo" plus the two from "AutoImages"; the HashSet
        // size of 3 proves the three paths are distinct.
        waitFor(() -> openedImages().size() == 3);
        assertEquals(3, new HashSet<>(openedImages()).size());

        // the user taps "Stop" on the notification
        running.actions[0].actionIntent.send();
        waitFor(() -> true);
        // The Stop action has to stop the service and also clear the enabled flag.
        assertEquals(AutoDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(AutoDownloadManager.companion.getInstance().isAutoDownloadEnabled());
        // Destroying the service is what produces the stopped toast and the stopped analytics
        // event.
        service.destroy();
        assertEquals(app.getString(R.string.auto_downloader_stopped), ShadowToast.getTextOfLatestToast());
        assertTrue(analytics().contains("event_auto_download {action=stopped}"));
    }

    @Test
    public void failureToStartShowsItsToastAndStops() {
        // The service is only created, not started, so the throwing startForeground can be armed
        // before startCommand.
        ServiceController<AutoDownloadService> service = Robolectric.buildService(AutoDownloadService.class,
                new Intent(app, AutoDownloadService.class)).create();
        // as Android refuses a foreground start (ForegroundServiceStartNotAllowedException is an IllegalStateException)
        shadowOf(service.get()).setThrowInStartForeground(new IllegalStateException());
        service.startCommand(0, 1);
        assertEquals(app.getString(R.string.failed_to_start_auto_download), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The failure event carries the simple class name of the exception that was thrown.
        assertTrue(analytics().contains("event_auto_download_failed {action=IllegalStateException}"));
    }

    @Test
    public void progressNotificationCountsRunningDownloadsAndCarriesStop() throws Exception {
        NotificationHelper helper = NotificationHelper.Companion.getInstance();
        // A null count gives "Active", 0 gives "Download completed", and 2 gives "Downloading
        // files: 2".
        assertEquals("Active", text(helper.buildProgressNotification(app, CHANNEL, null)));
        assertEquals("Download completed", text(helper.buildProgressNotification(app, CHANNEL, 0)));
        Notification two = helper.buildProgressNotification(app, CHANNEL, 2);
        assertEquals("Downloading files: 2", text(two));
        assertEquals(app.getString(R.string.stop_downloader), two.actions[0].title.toString());
        // The first action's pending intent must target the stop broadcast receiver.
        Intent stop = shadowOf(two.actions[0].actionIntent).getSavedIntent();
        assertEquals(InstaDownloaderStopBroadcastReceiver.class.getName(), stop.getComponent().getClassName());
        // The content intent carries several intents; the second of them must open the downloader
        // activity.
        Intent open = shadowOf(two.contentIntent).getSavedIntents()[1];
        assertEquals(InstagramDownloaderActivity.class.getName(), open.getComponent().getClassName());
    }

    private static String text(Notification notification) {
        // Reads EXTRA_TEXT as a CharSequence and converts it to a String; a notification without
        // text would throw here.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The completed-download notification that opens the viewer, checked to carry the downloaded file. */
    private Notification completed(Class<?> viewer, String extra) {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
            // The last intent in a multi-intent pending intent is the one shown on top, so it
            // identifies the viewer.
            Intent open = intents[intents.length - 1];
            if (open.getComponent().getClassName().equals(viewer.getName())) {
                ArrayList<MediaData> media = open.getParcelableArrayListExtra(extra);
                // The viewer class decides which download folder is compared with the first
                // MediaData path in the intent.
                String kind = viewer == ImageViewActivity.class ? "Images" : "Videos";
                assertEquals(download(kind).getPath(), media.get(0).getPath());
                return n;
            }
        }
        // Reaching this point means no notification opens the viewer, so the test fails.
        throw new AssertionError("no notification opens " + viewer.getSimpleName());
    }

    private List<String> openedImages() {
        // Keeps only notifications whose opening intent carries IMAGES and takes the first item's
        // path from each one, so a list containing the same path twice would reveal a shared file.
        return shadowOf(notifications).getAllNotifications().stream().map(n -> shadowOf(n.contentIntent).getSavedIntents())
                .map(intents -> intents[intents.length - 1]).filter(open -> open.hasExtra("IMAGES"))
                .map(open -> open.<MediaData>getParcelableArrayListExtra("IMAGES").get(0).getPath()).collect(Collectors.toList());
    }

    private static String analytics() {
        StringBuilder events = new StringBuilder();
        // Each analytics event appears as one log line under the FirebaseAnalytics tag, and the
        // lines are joined with newlines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.append(item.msg).append('\n');
        }
        return events.toString();
    }
}
