/*
 * Tests the path from the launcher entry into the app's three main screens. The test asks the
 * package manager for this package's launcher activity, builds it and checks it is MainActivity.
 * It then taps each home button and builds the activity from the intent recorded for that tap,
 * asserting that a view belonging to that screen is shown. A final tap checks the folder path
 * handed to the status list.
 */
package com.tellavio.utility.instadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tellavio.utility.instadownloader.utils.StatusFolderPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheDownloaderTheStatusesAndTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The running application must be the app's own Application subclass.
        assertTrue(app instanceof InstaDownloaderApplication);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity the manifest resolves for MAIN/LAUNCHER in this package.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity home = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        assertEquals(MainActivity.class, home.getClass());

        // Three parallel arrays: button i must start targets[i], and that screen must show
        // shownViews[i].
        int[] buttons = {R.id.btInstagramDownloader, R.id.btWhatsAppStatus, R.id.btSettings};
        Class<?>[] targets = {InstagramDownloaderActivity.class, StatusListActivity.class, SettingsActivity.class};
        int[] shownViews = {R.id.tietLink, R.id.rvMedia, R.id.swAutoDownload};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(targets[i].getName(), started.getComponent().getClassName());
            Activity target = Robolectric.buildActivity(targets[i].asSubclass(Activity.class), started).setup().get();
            // isShown requires the view and all its ancestors to be visible, so the screen must
            // have laid out its main content.
            assertTrue(target.findViewById(shownViews[i]).isShown());
        }
        // the statuses open on WhatsApp's status folder
        home.findViewById(R.id.btWhatsAppStatus).performClick();
        // The status button passes the folder to list in the FOLDER_PATH extra, and it must equal
        // StatusFolderPaths' value.
        assertEquals(StatusFolderPaths.INSTANCE.getStatusFolderPath(), shadowOf(app).getNextStartedActivity().getStringExtra("FOLDER_PATH"));
    }
}
