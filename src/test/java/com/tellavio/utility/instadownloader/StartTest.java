package com.tellavio.utility.instadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;


import com.tellavio.utility.instadownloader.download2.DownloadManager;
import com.tellavio.utility.instadownloader.settings.GeneralPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherActivityStartsAfterTheApplicationInitialised() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        assertEquals(MainActivity.class, activity.getClass());
        // the singletons the code reads before use are ready
        assertNotNull(GeneralPreferences.getInstance());
        assertNotNull(DownloadManager.getInstance());
        GeneralPreferences.companion.getInstance().setAutoDownload(true);
        assertEquals(true, GeneralPreferences.companion.getInstance().getAutoDownload());
    }
}
