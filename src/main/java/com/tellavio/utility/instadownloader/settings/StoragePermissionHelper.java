/*
 * Checks and requests the legacy read and write external-storage runtime permissions through the
 * AndroidX compat helpers. The check methods treat a null context or activity as not granted, and
 * the request method does nothing for a null activity. A request may show a toast, then always
 * asks the system for both permissions; the outcome reaches the activity's permission-result
 * callback under the given request code. The companion hands out one shared instance, created
 * lazily.
 */
package com.tellavio.utility.instadownloader.settings;

import android.Manifest;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tellavio.utility.instadownloader.utils.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Helper for checking and requesting storage permissions.
 */
public final class StoragePermissionHelper {

    public static final Companion companion = new Companion(null);
    private static volatile StoragePermissionHelper sharedInstance;

    public static final StoragePermissionHelper getInstance() {
        return sharedInstance;
    }

    public static final void setInstance(StoragePermissionHelper instance) {
        sharedInstance = instance;
    }

    public final void requestStoragePermissions(FragmentActivity activity, String permissionRationaleMessage, int requestCode) {
        // Runs before the null-activity check, so a null message throws even when the activity is
        // null.
        Intrinsics.checkParameterIsNotNull(permissionRationaleMessage, "permissionRationaleMessage");
        if (activity == null)
            return;

        String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

        // Only the read permission decides whether the rationale is shown; it is true after the
        // user has denied the request once without choosing not to be asked again.
        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (shouldShow) {
            // The toast does not wait for the user; the request below follows immediately.
            Logger.Companion.showToast(activity.getApplicationContext(), permissionRationaleMessage);
        }

        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public final boolean hasStoragePermissions(Context context) {
        if (context == null) {
            return false;
        }

        // Both permissions must be granted; if either is missing the result is false.
        return hasWriteStorageGranted(context) && hasReadStoragePermission(context);
    }

    /** Returns whether a rationale should be shown for the write storage permission. */
    public final boolean shouldShowWriteStorageRationale(FragmentActivity activity) {
        if (activity == null)
            return false;

        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public final boolean hasReadStoragePermission(Context context) {
        if (context == null) {
            return false;
        }

        // Compares against PERMISSION_GRANTED, so a denied result reads as false.
        return (ContextCompat.checkSelfPermission(context,  Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED);
    }

    public final boolean hasWriteStorageGranted(Context context) {
        if (context == null) {
            return false;
        }

        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final StoragePermissionHelper createInstance() {
            return new StoragePermissionHelper();
        }

        /**
         * Double-checked creation under the companion's lock, relying on the volatile shared
         * field.
         */
        public final StoragePermissionHelper getInstance() {
            StoragePermissionHelper result = StoragePermissionHelper.getInstance();
            if (result == null) {
                synchronized (this) {
                    result = StoragePermissionHelper.getInstance();
                    if (result == null) {
                        result = companion.createInstance();
                        StoragePermissionHelper.setInstance(result);
                    }
                }
            }
            return result;
        }
    }

}
