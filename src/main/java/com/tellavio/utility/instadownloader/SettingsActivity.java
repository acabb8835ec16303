/*
 * Shows the current language name and two switches, each switch initialised from
 * AutoDownloadManager's state. The activity itself listens to both switches, to the five clickable
 * rows and to the language dialog. Switching one on starts the matching service, and switching it
 * off calls the matching ClipboardUtils stop method. Picking a language stores its code through
 * LocaleHelper and then opens the main activity; a newly created activity gets the stored language
 * from BaseActivity's context wrapping.
 */
package com.tellavio.utility.instadownloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tellavio.utility.instadownloader.dialogs.LanguageListDialog;
import com.tellavio.utility.instadownloader.services.AutoDownloadService;
import com.tellavio.utility.instadownloader.services.StatusDownloaderService;
import com.tellavio.utility.instadownloader.settings.AnalyticsTracker;
import com.tellavio.utility.instadownloader.settings.AutoDownloadManager;
import com.tellavio.utility.instadownloader.utils.ActivityLauncher;
import com.tellavio.utility.instadownloader.utils.ClipboardUtils;
import com.tellavio.utility.instadownloader.utils.IntentHelper;
import com.tellavio.utility.instadownloader.utils.LanguageCatalog;
import com.tellavio.utility.instadownloader.utils.LocaleHelper;

/** Language, the auto-download and status saver switches, and share, rate, feedback, privacy policy. */
public final class SettingsActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, LanguageListDialog.OnLanguageSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Gets the stored language code. The display name comes from LanguageCatalog's name map,
        // and a code missing from that map yields null.
        String language = LocaleHelper.INSTANCE.getLanguage(this);
        ((TextView) findViewById(R.id.tvLanguageValue)).setText(LanguageCatalog.INSTANCE.getLanguageNames().get(language));
        AutoDownloadManager autoDownloadManager = AutoDownloadManager.companion.getInstance();
        SwitchCompat autoDownload = findViewById(R.id.swAutoDownload);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // fire onCheckedChanged and start or stop a service.
        autoDownload.setChecked(autoDownloadManager.isAutoDownloadEnabled());
        autoDownload.setOnCheckedChangeListener(this);
        SwitchCompat statusSaver = findViewById(R.id.swStatusSaver);
        statusSaver.setChecked(autoDownloadManager.isStatusSaverActive());
        statusSaver.setOnCheckedChangeListener(this);
        // A single listener serves all five rows; onClick dispatches on the view id.
        for (int id : new int[]{R.id.rlLanguage, R.id.tvShareApp, R.id.tvRateApp, R.id.tvFeedback, R.id.tvPrivacyPolicy}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only the two switches register this listener, so any id other than swAutoDownload is
        // handled as the status saver switch.
        boolean autoDownload = button.getId() == R.id.swAutoDownload;
        if (isChecked) {
            // Turning a switch on picks the service class from the switch that changed and starts
            // it.
            startService(new Intent(this, autoDownload ? AutoDownloadService.class : StatusDownloaderService.class));
        } else if (autoDownload) {
            // Turning a switch off goes through ClipboardUtils, not stopService; this branch
            // handles the auto-download switch and the next one handles the status saver.
            ClipboardUtils.INSTANCE.stopAutoDownload(this);
        } else {
            ClipboardUtils.INSTANCE.stopStatusDownloader(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLanguage:
                // The dialog reports the chosen language back to this activity through
                // onLanguageSelected.
                LanguageListDialog.Factory.newInstance(1, this).show(getSupportFragmentManager(), LanguageListDialog.class.getSimpleName());
                break;
            case R.id.tvShareApp:
                IntentHelper.INSTANCE.shareApp(this);
                // The share event is logged as soon as the share intent has been launched, whether
                // or not anything is actually shared.
                AnalyticsTracker.companion.getInstance().sendAppShareAnalytics(AnalyticsTracker.SharePlatform.SHARE_INTENT);
                break;
            case R.id.tvRateApp:
                IntentHelper.INSTANCE.rateApp(this);
                // The rate event is tagged with the "settings" source string.
                AnalyticsTracker.companion.getInstance().sendRateAnalytics("settings");
                break;
            case R.id.tvFeedback:
                IntentHelper.INSTANCE.sendFeedbackEmail(this);
                break;
            case R.id.tvPrivacyPolicy:
                IntentHelper.INSTANCE.openPrivacyPolicy(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLanguageSelected(LanguageListDialog.LanguageData selectedLanguage) {
        // The code is stored before the main activity opens, so the new screen is created with the
        // new language.
        LocaleHelper.INSTANCE.setLanguage(this, selectedLanguage.getCode());
        ActivityLauncher.INSTANCE.openMainActivity(this);
    }
}
