/*
 * Robolectric tests drive the status downloader service end to end and check the summary
 * notification it posts. The first test starts the service, moves three status files into the
 * watched status folder through helpers shared with StatusListTest, and checks the saved copies
 * and the updated notification. It then fires the notification's stop action and checks that the
 * service stops and leaves the watcher count as it found it. The second test calls the
 * notification helper directly with several image and video counts and inspects its text, title,
 * stop action and tap intent.
 */
package com.tellavio.utility.instadownloader;

import static com.tellavio.utility.instadownloader.StatusListTest.idle;
import static com.tellavio.utility.instadownloader.StatusListTest.moveIntoStatusFolder;
import static com.tellavio.utility.instadownloader.StatusListTest.saved;
import static com.tellavio.utility.instadownloader.StatusListTest.status;
import static com.tellavio.utility.instadownloader.StatusListTest.statusFolder;
import static com.tellavio.utility.instadownloader.StatusListTest.watchers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tellavio.utility.instadownloader.services.StatusDownloaderService;
import com.tellavio.utility.instadownloader.services.StatusMonitorStopBroadcastReceiver;
import com.tellavio.utility.instadownloader.settings.AutoDownloadManager;
import com.tellavio.utility.instadownloader.settings.NotificationHelper;
import com.tellavio.utility.instadownloader.utils.StatusFolderPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StatusSaverServiceTest {
    /**
     * Robolectric's application, used as the context for the service, the notification manager,
     * string lookups and permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savesEachNewStatusCountsItAndStopsFromItsNotification() throws Exception {
        // Storage permissions are granted before the service is built, so it starts with storage
        // access already in place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        statusFolder().mkdirs();
        File incoming = new File(app.getCacheDir(), "incoming");
        // The watcher count before start is compared after destroy, so a stopped service must
        // leave no extra watchers behind.
        int watchers = watchers().size();
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1, as a real start would.
        ServiceController<StatusDownloaderService> service = Robolectric.buildService(StatusDownloaderService.class,
                new Intent(app, StatusDownloaderService.class)).create().startCommand(0, 1);
        Notification summary = shadowOf(service.get()).getLastForegroundNotification();
        // 48 is the id of the foreground notification; the updated summary is later fetched from
        // the notification manager by the same id.
        assertEquals(48, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.no_new_status), text(summary));
        assertEquals(app.getString(R.string.whatsapp_status_downloader_started), ShadowToast.getTextOfLatestToast());
        assertTrue(AutoDownloadManager.companion.getInstance().isStatusSaverActive());
        assertTrue(analytics().contains("event_auto_download {action=started}"));

        moveIntoStatusFolder(status(incoming, "a.jpg", 1_000));
        moveIntoStatusFolder(status(incoming, "b.mp4", 2_000));
        moveIntoStatusFolder(status(incoming, "c.png", 3_000));
        // The .jpg and .png copies go under Images and the .mp4 copy under Videos.
        assertTrue(saved("Images", "a.jpg").exists() && saved("Videos", "b.mp4").exists() && saved("Images", "c.png").exists());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts add up across files: a.jpg and c.png give 2 images and b.mp4 gives 1 video, and
        // the two lines are joined by " and\n".
        assertEquals("2 images saved and\n1 videos saved", text(shadowOf(notifications).getNotification(48)));

        // the user taps "Stop" on the notification
        summary.actions[0].actionIntent.send();
        // Sending the PendingIntent queues a broadcast, so pending work is run before checking
        // that the receiver stopped the service.
        idle();
        assertEquals(StatusDownloaderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(AutoDownloadManager.companion.getInstance().isStatusSaverActive());
        // destroy() runs onDestroy, which the stop toast, watcher count and stop event checks
        // below depend on.
        service.destroy();
        assertEquals(app.getString(R.string.status_downloader_stopped), ShadowToast.getTextOfLatestToast());
        assertEquals(watchers, watchers().size());
        assertTrue(analytics().contains("event_auto_download {action=stopped}"));
    }

    @Test
    public void summaryNotificationCountsImagesAndVideosAndCarriesItsActions() throws Exception {
        NotificationHelper helper = NotificationHelper.Companion.getInstance();
        String channel = "com.tellavio.utility.instadownloader.status_download";
        // Zero images and zero videos give the no-new-status text; one non-zero count gives a
        // single line, and both non-zero give two lines.
        assertEquals("No new statuses", text(helper.buildStatusSummaryNotification(app, channel, 0, 0)));
        assertEquals("3 images saved", text(helper.buildStatusSummaryNotification(app, channel, 3, 0)));
        assertEquals("2 videos saved", text(helper.buildStatusSummaryNotification(app, channel, 0, 2)));
        Notification both = helper.buildStatusSummaryNotification(app, channel, 1, 4);
        assertEquals("1 images saved and\n4 videos saved", text(both));
        assertEquals(app.getString(R.string.whatsapp_status_downloader_running), both.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.stop_downloader), both.actions[0].title.toString());
        // getSavedIntent reads the intent wrapped by the PendingIntent, so its target can be
        // checked without sending it.
        Intent stop = shadowOf(both.actions[0].actionIntent).getSavedIntent();
        assertEquals(StatusMonitorStopBroadcastReceiver.class.getName(), stop.getComponent().getClassName());
        // a tap on it opens the statuses
        Intent open = shadowOf(both.contentIntent).getSavedIntent();
        assertEquals(StatusListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(StatusFolderPaths.INSTANCE.getStatusFolderPath(), open.getStringExtra("FOLDER_PATH"));
    }

    /**
     * Reads EXTRA_TEXT as a String; a notification without text makes toString throw
     * NullPointerException.
     */
    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Joins every message logged under the FirebaseAnalytics tag, one per line, so a test can look
     * for an event with contains.
     */
    private static String analytics() {
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.append(item.msg).append('\n');
        }
        return events.toString();
    }
}
