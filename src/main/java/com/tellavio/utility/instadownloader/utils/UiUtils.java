package com.tellavio.utility.instadownloader.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.Locale;

public final class UiUtils
{
    public static final UiUtils INSTANCE;
    
    static {
        INSTANCE = new UiUtils();
    }
    
    private UiUtils() {
    }

    public final float dpToPx(final Context context, float dp) {
        e.n.b.f_2.b(context, "context");
        final Resources resources = context.getResources();
        e.n.b.f_2.a((Object)resources, "context.resources");
        dp *= resources.getDisplayMetrics().densityDpi / (float)160;
        return dp;
    }
    
    // Formats milliseconds as mm:ss
    public final String formatDuration(final long millis) {
        if (millis > 0L) {
            final long seconds = millis / 1000L;
            if (seconds > 0L) {
                final e.n.b.m stringCompanion = e.n.b.m.a;
                final Locale defaultLocale = Locale.getDefault();
                e.n.b.f_2.a((Object)defaultLocale, "Locale.getDefault()");
                final Object[] array = { seconds / 60L, seconds % 60L };
                final String format = String.format(defaultLocale, "%02d:%02d", Arrays.copyOf(array, array.length));
                e.n.b.f_2.a((Object)format, "java.lang.String.format(locale, format, *args)");
                return format;
            }
        }
        return "00:00";
    }
}
