/*
 * Entry screen with three buttons, each opening another screen through ActivityLauncher. The
 * activity itself is the click listener for all three, and one switch on the clicked view's id
 * picks the screen to open.
 */
package com.tellavio.utility.instadownloader;

import android.os.Bundle;
import android.view.View;

import com.tellavio.utility.instadownloader.utils.ActivityLauncher;
import com.tellavio.utility.instadownloader.utils.StatusFolderPaths;

/** Launcher: opens the Instagram downloader, the WhatsApp statuses and the settings. */
public final class MainActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The same listener is set on all three buttons, so onClick must tell them apart by view
        // id.
        findViewById(R.id.btInstagramDownloader).setOnClickListener(this);
        findViewById(R.id.btWhatsAppStatus).setOnClickListener(this);
        findViewById(R.id.btSettings).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btInstagramDownloader:
                ActivityLauncher.INSTANCE.openInstagramDownloader(this);
                break;
            case R.id.btWhatsAppStatus:
                // The status folder path is looked up at click time and passed to the list screen,
                // rather than read once when the activity is created.
                ActivityLauncher.INSTANCE.openStatusList(this, StatusFolderPaths.INSTANCE.getStatusFolderPath());
                break;
            case R.id.btSettings:
                ActivityLauncher.INSTANCE.openSettings(this);
                break;
            // A click from any other view that has this listener does nothing.
            default:
                break;
        }
    }
}
