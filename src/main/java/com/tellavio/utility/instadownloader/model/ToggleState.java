/*
 * Holds two independent on/off flags, active and statusSaverActive, both false until set. The
 * class neither parcels nor overrides equals, so two instances with the same flags are still
 * unequal.
 */
package com.tellavio.utility.instadownloader.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ToggleState {
    private boolean active;
    private boolean statusSaverActive;

    static {
        new ToggleStateToken(null);
    }

    public ToggleState() {
        super();
    }

    public final void setStatusSaverActive(boolean statusSaverActive) {
        this.statusSaverActive = statusSaverActive;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }
    
    public final boolean isActive() {
        return this.active;
    }

    public final boolean isStatusSaverActive() {
        return this.statusSaverActive;
    }
    

    public static final class ToggleStateToken {

        private ToggleStateToken() {
            super();
        }

        public ToggleStateToken(DefaultConstructorMarker marker) {
            this();
        }
    }
}
