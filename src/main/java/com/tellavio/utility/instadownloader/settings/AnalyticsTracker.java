/*
 * Logs downloader events to Firebase Analytics. One shared instance comes from the companion and
 * must be given a Context by initialize; each send method then builds a Bundle with one key and
 * value and logs it under a fixed event name. Until initialize has run, every send method returns
 * without logging. Failures inside the send methods are printed and swallowed, so analytics never
 * interrupts the caller, but a null argument is rejected by the parameter check before the try
 * block.
 */
package com.tellavio.utility.instadownloader.settings;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tellavio.utility.instadownloader.utils.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Simple analytics tracker for downloader events.
 */
public final class AnalyticsTracker {

    /** Platforms the app can be shared to. */
    public enum SharePlatform {
        /** WhatsApp platform identifier. */
        WHATSAPP("whatsapp"),
        /** Gmail platform identifier. */
        GMAIL("gmail"),
        /** Hangouts platform identifier. */
        HANGOUTS("hangouts"),
        /** Facebook platform identifier. */
        FACEBOOK("facebook"),
        /** Generic share intent identifier. */
        SHARE_INTENT("share_intent");

        /** Returns the underlying analytics value. */
        public final String getValue() {
            return value;
        }

        /**
         * Lowercase string sent as the platform parameter; for example FACEBOOK logs "facebook".
         */
        private final String value;

        SharePlatform(String value) {
            this.value = value;
        }
    }
private final String shareEventName;
private final String rateEventName;
private final String autoDownloadEventName;
private final String autoDownloadFailedEventName;
private final String platformKey;
private final String screenKey;
private final String actionKey;
/**
 * Null until initialize runs; isInitialized tests whether it is set.
 */
private FirebaseAnalytics firebaseAnalytics;

    public static final Companion companion = new Companion(null);
    /**
     * Volatile so that the double-checked creation in Companion.getInstance sees a fully built
     * instance from other threads.
     */
    private static volatile AnalyticsTracker sharedInstance;

    public static final AnalyticsTracker getInstance() {
        return sharedInstance;
    }

    /**
     * Replaces the shared instance outright; Companion.getInstance only creates a new one while
     * this is null.
     */
    public static final void setInstance(AnalyticsTracker instance) {
        AnalyticsTracker.sharedInstance = instance;
    }

    private final boolean isInitialized() {
        return firebaseAnalytics != null;
    }

    /**
     * Synchronized so that concurrent calls don't interleave the assignment; calling it again
     * overwrites the stored handle.
     */
    public final synchronized void initialize(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Intrinsics.checkExpressionValueIsNotNull(firebaseAnalytics, "FirebaseAnalytics.getInstance(context)");
        this.firebaseAnalytics = firebaseAnalytics;
    }

    public final void sendAppShareAnalytics(SharePlatform platform) {
        // Runs outside the try block, so a null platform escapes as an exception instead of being
        // swallowed.
        Intrinsics.checkParameterIsNotNull(platform, "platform");
        try {

            // Because this returns silently, events sent before initialize are dropped, not
            // queued.
            if (!isInitialized()) return;

            final Bundle bundle = new Bundle();
            // Example: platform WHATSAPP logs event_share_app with platform = whatsapp.
            bundle.putString(platformKey, platform.getValue());
            FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
            if (firebaseAnalytics == null)
                Intrinsics.throwUninitializedPropertyAccessException("mFirebaseAnalytics");
            firebaseAnalytics.logEvent(shareEventName, bundle);
            Logger.Companion.logDebug("sendAppShareAnalytics() called with: platform = [" + platform + "]");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public final void sendAutoDownloadFailedAnalytics(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        try {

            if (!isInitialized()) return;

            final Bundle bundle = new Bundle();
            // Uses the same action key as the auto-download state event but is logged under
            // event_auto_download_failed, so the two are told apart by event name.
            bundle.putString(actionKey, message);
            FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
            if (firebaseAnalytics == null)
                Intrinsics.throwUninitializedPropertyAccessException("mFirebaseAnalytics");
            firebaseAnalytics.logEvent(autoDownloadFailedEventName, bundle);

            Logger.Companion.logDebug("sendAutoDownloadFailedAnalytics() called with: message = [" + message + "]");

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public final void sendAutoDownloadStateAnalytics(boolean started) {
        try {

            if (!isInitialized()) return;

            final Bundle bundle = new Bundle();
            // The boolean becomes a string value: true logs action = started and false logs action
            // = stopped under event_auto_download.
            bundle.putString(actionKey, started ? "started" : "stopped");
            FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
            if (firebaseAnalytics == null)
                Intrinsics.throwUninitializedPropertyAccessException("mFirebaseAnalytics");
            firebaseAnalytics.logEvent(autoDownloadEventName, bundle);

            Logger.Companion.logDebug("sendAutoDownloadStateAnalytics() called with: started = [" + started + "]");

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public final void sendRateAnalytics(String screen) {
        Intrinsics.checkParameterIsNotNull(screen, "screen");
        try {

            if (!isInitialized()) return;

            final Bundle bundle = new Bundle();
            // The screen name is passed unchanged as the screen parameter of event_rate.
            bundle.putString(screenKey, screen);
            FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
            if (firebaseAnalytics == null)
                Intrinsics.throwUninitializedPropertyAccessException("mFirebaseAnalytics");
            firebaseAnalytics.logEvent(rateEventName, bundle);

            Logger.Companion.logDebug("sendRateAnalytics() called with: screen = [" + screen + "]");

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Event names and parameter keys are fixed here; changing them renames what is logged.
     */
    public AnalyticsTracker() {
        shareEventName = "event_share_app";
        rateEventName = "event_rate";
        autoDownloadEventName = "event_auto_download";
        autoDownloadFailedEventName = "event_auto_download_failed";
        platformKey = "platform";
        screenKey = "screen";
        actionKey = "action";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final AnalyticsTracker createInstance() {
            return new AnalyticsTracker();
        }

        /**
         * Double-checked lazy creation. The unlocked read avoids locking once an instance exists,
         * and the second read inside the lock stops two threads from both creating one.
         */
        public final AnalyticsTracker getInstance() {
            AnalyticsTracker result = AnalyticsTracker.getInstance();
            if (result == null) {
                synchronized (this) {
                    result = AnalyticsTracker.getInstance();
                    if (result == null) {
                        result = companion.createInstance();
                        AnalyticsTracker.setInstance(result);
                    }
                }
            }
            return result;
        }
    }

}
