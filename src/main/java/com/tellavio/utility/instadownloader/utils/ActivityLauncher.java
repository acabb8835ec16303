/*
 * Starts the app's screens and shows its choice dialog on behalf of a calling Activity, packing
 * into each Intent the extras the target screen receives. Most screens have a pair of methods: the
 * short form passes a fixed request code to the long form, so the caller's onActivityResult can
 * tell the screens apart by code (1000 settings, 1001 images, 1002 videos, 1003 status list, 1004
 * downloader). A null activity makes any launch a no-op. Launch exceptions are swallowed
 * everywhere except in openSettingsForResult. The single shared INSTANCE holds no state.
 */
package com.tellavio.utility.instadownloader.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tellavio.utility.instadownloader.ImageViewActivity;
import com.tellavio.utility.instadownloader.InstagramDownloaderActivity;
import com.tellavio.utility.instadownloader.MainActivity;
import com.tellavio.utility.instadownloader.SettingsActivity;
import com.tellavio.utility.instadownloader.StatusListActivity;
import com.tellavio.utility.instadownloader.VideoViewActivity;
import com.tellavio.utility.instadownloader.dialogs.ChoiceDialog;
import com.tellavio.utility.instadownloader.model.MediaData;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ActivityLauncher {
    /**
     * Created once in the static block; the private constructor keeps it the only instance.
     */
    public static final ActivityLauncher INSTANCE;

    static {
        INSTANCE = new ActivityLauncher();
    }

    private ActivityLauncher() {}

    public final void openSettings(Activity activity) {
        openSettingsForResult(activity, 1000);
    }

    public final void openSettingsForResult(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        // There is no try here, so an exception from startActivityForResult reaches the caller,
        // unlike the other launchers.
        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), requestCode);
    }

    public final void openMainActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(activity, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK finishes every activity in the task before
            // MainActivity starts, so Back cannot return to the caller's screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        } catch (Exception ignored) {}
    }

    public final void openImageViewer(Activity activity, ArrayList<MediaData> imageList, int position) {
        openImageViewer(activity, imageList, position, 1001);
    }

    public final void openImageViewer(Activity activity, ArrayList<MediaData> imageList, int position, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(activity, ImageViewActivity.class);
            // An ArrayList goes in as a Serializable extra, so each MediaData must serialize; a
            // failure surfaces inside the try and is dropped. A null list is passed on as is.
            intent.putExtra("IMAGES", imageList);
            // The position is not checked against the list size; the viewer receives it unchanged.
            intent.putExtra("CURRENT_IMAGE_POSITION", position);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {}
    }

    public final void openStatusList(Activity activity, String folderPath) {
        openStatusList(activity, folderPath, 1003);
    }

    public final void openStatusList(Activity activity, String folderPath, int requestCode) {
        if (activity == null) {
            return;
        }
        if (folderPath == null) {
            return;
        }
        // A null folder path returns earlier, so the list screen never starts without FOLDER_PATH.
        try {
            Intent intent = new Intent(activity, StatusListActivity.class);
            intent.putExtra("FOLDER_PATH", folderPath);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {}
    }

    public final void openVideoViewer(Activity activity, ArrayList<MediaData> videoUrlList, int position, boolean saveEnabled) {
        openVideoViewer(activity, videoUrlList, position, saveEnabled, 1002);
    }

    public final void openVideoViewer(Activity activity, ArrayList<MediaData> videoUrlList, int position, boolean saveEnabled, int requestCode) {
        if (activity == null) {
            return;
        }
        if (videoUrlList == null) {
            return;
        }
        try {
            Intent intent = new Intent(activity, VideoViewActivity.class);
            // Unlike the image viewer, a null list stops the launch before this point.
            intent.putExtra("VIDEO_URL_LIST", videoUrlList);
            intent.putExtra("CURRENT_VIDEO_POSITION", position);
            intent.putExtra("SAVE_TO_GALLERY_ENABLED", saveEnabled);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {}
    }

    public final void openInstagramDownloader(Activity activity) {
        openInstagramDownloader(activity, 1004);
    }

    public final void openInstagramDownloader(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(activity, InstagramDownloaderActivity.class);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {}
    }

    public final void showChoiceDialog(FragmentActivity activity, int titleId, Integer messageId, Integer descriptionId, String[] buttons, ChoiceDialog.ButtonClickListener listener) {
        // Both checks throw on null and run before the activity check, so null buttons or listener
        // fail even when the activity is null.
        Intrinsics.checkParameterIsNotNull(buttons, "buttons");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        if (activity == null) {
            return;
        }
        final ChoiceDialog dialog = ChoiceDialog.factory.newInstance(titleId, messageId, descriptionId, buttons, listener);
        // A non-cancelable dialog is not dismissed by Back or by an outside tap.
        dialog.setCancelable(false);
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "activity.supportFragmentManager");
        // The tag is the class's simple name, "ChoiceDialog", which is the key for finding this
        // fragment again in the manager.
        dialog.show(fragmentManager, ChoiceDialog.class.getSimpleName());
    }
}
