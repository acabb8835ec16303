/*
 * Two stateless display helpers reached through INSTANCE. dpToPx scales density-independent pixels
 * by the screen's dpi over 160, and formatDuration turns milliseconds into minutes and seconds.
 */
package com.tellavio.utility.instadownloader.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class UiUtils
{
    public static final UiUtils INSTANCE;
    
    static {
        INSTANCE = new UiUtils();
    }
    
    private UiUtils() {
    }

    public final float dpToPx(final Context context, float dp) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        final Resources resources = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull((Object)resources, "context.resources");
        // Example: densityDpi 480 gives a factor of 3, so 10 dp becomes 30 px; the result is not
        // rounded.
        dp *= resources.getDisplayMetrics().densityDpi / (float)160;
        return dp;
    }
    
    // Formats milliseconds as mm:ss
    public final String formatDuration(final long millis) {
        // Milliseconds are cut down to whole seconds, so anything under 1000 ms, zero or negative
        // gives "00:00". Minutes do not roll into hours: 3,725,000 ms is 3725 s, which prints
        // "62:05".
        if (millis > 0L) {
            final long seconds = millis / 1000L;
            if (seconds > 0L) {
                final StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                final Locale defaultLocale = Locale.getDefault();
                Intrinsics.checkExpressionValueIsNotNull((Object)defaultLocale, "Locale.getDefault()");
                final Object[] array = { seconds / 60L, seconds % 60L };
                final String format = String.format(defaultLocale, "%02d:%02d", Arrays.copyOf(array, array.length));
                Intrinsics.checkExpressionValueIsNotNull((Object)format, "java.lang.String.format(locale, format, *args)");
                return format;
            }
        }
        return "00:00";
    }
}
