package com.tellavio.utility.instadownloader;

/** The styleables the views read by name, each equal to its R value. */
public final class Styleables {
    public static final int[] AudioSeekBar = R.styleable.AudioSeekBar;

    private Styleables() {
    }
}
