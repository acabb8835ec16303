/*
 * Wraps one private SharedPreferences file, general_preference, with typed getters and setters for
 * the auto-download flag, arbitrary boolean flags and two media timestamps. initialize must run
 * before any access, because the private helpers throw while the preferences object is unset.
 * Writes use commit and finish synchronously, and write failures are printed rather than thrown.
 * Long reads fall back to 0 on any failure, while boolean reads let the uninitialized error reach
 * the caller.
 */
package com.tellavio.utility.instadownloader.settings;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * General app preferences.
 */
public final class GeneralPreferences {

    public static final Companion companion = new Companion(null);
    private static volatile GeneralPreferences sharedInstance;
/**
 * The file name passed to getSharedPreferences; changing it points every key at a different, empty
 * file.
 */
private final String preferencesName;
/**
 * Unset until initialize; every helper reads it and throws the uninitialized-property error while
 * it is null.
 */
private SharedPreferences preferences;

    public final long getImageStatusLastTimeStamp() {
        try {
            // A key that was never written reads as 0, the same value returned when the read
            // fails.
            return getLongValue("IMAGE_STATUS_LAST_TIME_STAMP");
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public final void initialize(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.preferencesName, Context.MODE_PRIVATE);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "context.getSharedPrefere\u2026AL, Context.MODE_PRIVATE)");
        this.preferences = sharedPreferences;
    }

    /**
     * Stores the flag under the caller's key, so any string can become a boolean entry alongside
     * AUTO_DOWNLOAD.
     */
    public final void setFlag(Context context, String key, boolean isEnable) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        putBooleanValue(isEnable, key);
    }

    public final void setImageStatusLastTimeStamp(Long timeStamp) {
        // A null timestamp leaves the stored value unchanged rather than clearing it.
        if (timeStamp == null) {
            return;
        }
        try {
            putLongValue(timeStamp, "IMAGE_STATUS_LAST_TIME_STAMP");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setAutoDownload(boolean isEnable) {
        putBooleanValue(isEnable, "AUTO_DOWNLOAD");
    }

    /**
     * A key that was never written reads as false.
     */
    public final boolean getFlag(Context context, String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return getBooleanValue(key);
    }

    public final Boolean getAutoDownload() {
        return getBooleanValue("AUTO_DOWNLOAD");
    }

    public final void setVideoStatusLastTimeStamp(Long timeStamp) {
        if (timeStamp == null) {
            return;
        }
        try {
            putLongValue(timeStamp, "VIDEO_STATUS_LAST_TIME_STAMP");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same AUTO_DOWNLOAD key as setAutoDownload, so the two setters overwrite each
     * other.
     */
    public final void setAutoDownloadFlag(boolean isEnable) {
        putBooleanValue(isEnable, "AUTO_DOWNLOAD");
    }

    public final long getVideoStatusLastTimeStamp() {
        try {
            return getLongValue("VIDEO_STATUS_LAST_TIME_STAMP");
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    private final void putLongValue(long value, String key) {
        try {
            SharedPreferences sharedPreferences = this.preferences;
            if (sharedPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("generalSP");
            }
            // commit blocks until the value is written to disk; any exception, including the
            // uninitialized error, is caught below, so callers never see it.
            sharedPreferences.edit().putLong(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void putBooleanValue(boolean value, String key) {
        try {
            SharedPreferences sharedPreferences = this.preferences;
            if (sharedPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("generalSP");
            }
            sharedPreferences.edit().putBoolean(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no try block here, so calling before initialize throws to the caller, unlike the
     * put helpers.
     */
    private final boolean getBooleanValue(String key) {
        SharedPreferences sharedPreferences = this.preferences;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("generalSP");
        }
        return sharedPreferences.getBoolean(key, false);
    }

    private final long getLongValue(String key) {
        SharedPreferences sharedPreferences = this.preferences;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("generalSP");
        }
        return sharedPreferences.getLong(key, 0L);
    }

    public GeneralPreferences() {
        preferencesName = "general_preference";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final GeneralPreferences createInstance() {
            return new GeneralPreferences();
        }

        /**
         * Same double-checked lazy creation as the other settings singletons; the new instance has
         * no preferences until initialize is called on it.
         */
        public final GeneralPreferences getInstance() {
            GeneralPreferences result = GeneralPreferences.getInstance();
            if (result == null) {
                synchronized (this) {
                    result = GeneralPreferences.getInstance();
                    if (result == null) {
                        result = companion.createInstance();
                        GeneralPreferences.setInstance(result);
                    }
                }
            }
            return result;
        }

    }

    public static final GeneralPreferences getInstance() {
        return sharedInstance;
    }

    public static final void setInstance(GeneralPreferences instance) {
        sharedInstance = instance;
    }


}
