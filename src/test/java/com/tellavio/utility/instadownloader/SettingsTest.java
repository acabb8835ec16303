/*
 * Tests the settings screen: choosing a language in its dialog, and the two switches that start
 * and stop the auto-download and status-saver services. Each test builds a fresh SettingsActivity
 * from an explicit intent. State that outlives the activity, such as the saved language and the
 * AutoDownloadManager instance, is read back by opening the screen again or by querying it
 * directly.
 */
package com.tellavio.utility.instadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavio.utility.instadownloader.services.AutoDownloadService;
import com.tellavio.utility.instadownloader.services.StatusDownloaderService;
import com.tellavio.utility.instadownloader.settings.AutoDownloadManager;
import com.tellavio.utility.instadownloader.utils.LocaleHelper;
import com.tellavio.utility.instadownloader.utils.StatusFolderPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Robolectric's application, which records the activity and service intents that the screens
     * start and stop.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    @Test
    public void languageChosenInTheDialogIsSavedAndAppliedAfterTheRestart() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rlLanguage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click only queues the dialog transaction, so the looper is idled first and the
        // dialog is then found by its tag.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("LanguageListDialog");
        RecyclerView languages = dialog.requireView().findViewById(R.id.rvLanguage);
        // Row 0 is marked as selected before any choice is made, and row 2, which this test treats
        // as Spanish, is not.
        assertEquals(View.VISIBLE, languages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSelected).getVisibility());
        View spanish = languages.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.GONE, spanish.findViewById(R.id.ivSelected).getVisibility());

        spanish.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog is dismissed and its view destroyed
        // After picking a language the dialog removes itself, and the choice is saved as the code
        // "es".
        assertFalse(dialog.isAdded());
        assertEquals("es", LocaleHelper.INSTANCE.getLanguage(app));
        // The restart is an intent for MainActivity with FLAG_ACTIVITY_CLEAR_TASK set, checked as
        // a bit in the flags.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A MainActivity built from the restart intent must already carry the saved language in
        // its configuration.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("es", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A fresh settings screen shows the saved language by its own name.
        assertEquals("Español", ((TextView) openSettings().findViewById(R.id.tvLanguageValue)).getText().toString());
    }

    @Test
    public void switchesStartTheAutoDownloadAndTheStatusSaverAndStopThem() {
        AutoDownloadManager.setInstance(null); // as in a new process: no toggle state left by an earlier test
        new File(Environment.getExternalStorageDirectory(), StatusFolderPaths.INSTANCE.getStatusFolderPath()).mkdirs(); // WhatsApp's
        // Each switch tap starts its service, and the loop below expects the two started services
        // in tap order.
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.swAutoDownload).performClick();
        settings.findViewById(R.id.swStatusSaver).performClick();
        for (Class<? extends Service> type : List.of(AutoDownloadService.class, StatusDownloaderService.class)) {
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(type.getName(), started.getComponent().getClassName());
            // Creates and starts each service from the recorded intent with flags 0 and start id
            // 1, as the system would.
            Robolectric.buildService(type, started).create().startCommand(0, 1);
        }

        // settings opened again show the state AutoDownloadManager holds; switching off stops both
        settings = openSettings();
        CompoundButton autoDownload = settings.findViewById(R.id.swAutoDownload);
        CompoundButton statusSaver = settings.findViewById(R.id.swStatusSaver);
        // Both switches on a new screen must show as checked, taken from the state that outlived
        // the first screen.
        assertTrue(autoDownload.isChecked() && statusSaver.isChecked());
        autoDownload.performClick();
        statusSaver.performClick();
        // Switching off stops the services in tap order, and the manager then reports both
        // features as off.
        assertEquals(AutoDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(StatusDownloaderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(AutoDownloadManager.companion.getInstance().isAutoDownloadEnabled());
        assertFalse(AutoDownloadManager.companion.getInstance().isStatusSaverActive());
    }
}
