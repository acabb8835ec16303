/*
 * Holds the auto-download and status-saver toggles in a lazily built ToggleState, shared through a
 * single instance managed by the companion. Every getter and setter goes through getOrCreateStore,
 * which seeds the active flag from the stored AUTO_DOWNLOAD preference on first use, so
 * GeneralPreferences must already be initialized. Setters update the in-memory state and then
 * write the preference.
 */
package com.tellavio.utility.instadownloader.settings;

import com.tellavio.utility.instadownloader.model.ToggleState;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Manages auto-download toggle state and persistence.
 */
public final class AutoDownloadManager {

    public static final Companion companion = new Companion(null);
    private static volatile AutoDownloadManager sharedInstance;
/**
 * Null until first accessed; after that it holds the in-memory toggles and is not reloaded from
 * preferences.
 */
private ToggleState store;

    /**
     * Forces the state to be built now, so the stored preference is read up front rather than on
     * the first toggle call.
     */
    public final void initialize() {
        this.getOrCreateStore();
    }

    public final void setAutoDownloadEnabled(boolean enabled) {
        ToggleState state = this.getOrCreateStore();
        if (state != null) {
            state.setActive(enabled);
        }

        GeneralPreferences.companion.getInstance().setAutoDownload(enabled);
    }

    public final void setStatusSaverActive(boolean isActive) {
        ToggleState state = this.getOrCreateStore();
        if (state != null) {
            state.setStatusSaverActive(isActive);
        }

        // Writes through setAutoDownloadFlag, which stores under the same AUTO_DOWNLOAD key as
        // setAutoDownload.
        GeneralPreferences.companion.getInstance().setAutoDownloadFlag(isActive);
    }

    public final boolean isAutoDownloadEnabled() {
        ToggleState state = this.getOrCreateStore();
        // Returns false only if no state could be built; otherwise it reflects the last value set
        // or the seeded preference.
        return state != null ? state.isActive() : false;
    }

    public final boolean isStatusSaverActive() {
        ToggleState state = this.getOrCreateStore();
        return state != null ? state.isStatusSaverActive() : false;
    }

    public final void reset() {
    }

    /** Lazily creates the toggle state, seeded from the stored auto-download preference. */
    private final ToggleState getOrCreateStore() {
        ToggleState existing = this.store;
        if (existing != null) {
            return existing;
        }
        Boolean storedValue = GeneralPreferences.companion.getInstance().getAutoDownload();
        // A missing stored value counts as disabled.
        boolean initialValue = storedValue != null ? storedValue.booleanValue() : false;

        this.store = new ToggleState();
        ToggleState created = this.store;
        if (created != null) {
            // Only the active flag is seeded; the status-saver flag is not set here.
            created.setActive(initialValue);
        }

        return this.store;
    }

    private AutoDownloadManager() {
    }

    public AutoDownloadManager(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final AutoDownloadManager createInstance() {
            return new AutoDownloadManager(null);
        }

        public final AutoDownloadManager getInstance() {
            AutoDownloadManager result = AutoDownloadManager.getInstance();
            if (result == null) {
                synchronized (this) {
                    result = AutoDownloadManager.getInstance();
                    if (result == null) {
                        result = companion.createInstance();
                        AutoDownloadManager.setInstance(result);
                    }
                }
            }
            return result;
        }

    }

    public static final AutoDownloadManager getInstance() {
        return sharedInstance;
    }

    public static final void setInstance(AutoDownloadManager instance) {
        sharedInstance = instance;
    }


}
