package com.tellavio.utility.instadownloader.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ToggleState {
    private boolean active;
    private boolean paused;

    static {
        new ToggleStateToken(null);
    }

    public ToggleState() {
        super();
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }
    
    public final boolean isActive() {
        return this.active;
    }

    public final boolean isPaused() {
        return this.paused;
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
