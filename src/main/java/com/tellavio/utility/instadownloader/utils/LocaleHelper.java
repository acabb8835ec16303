/*
 * Saves a chosen language code in the default SharedPreferences and applies it to a Context. It
 * also sets it as the JVM default locale. The saved value "default" means the system's primary
 * language, looked up each time the language is applied. setLanguage saves the code first and then
 * applies it. wrapContext reads the saved value back and returns a context carrying that locale.
 * From API 24 a new configuration context is returned; below that the given context's resources
 * are updated in place and the same context comes back.
 */
package com.tellavio.utility.instadownloader.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;

public final class LocaleHelper
{
    public static final LocaleHelper INSTANCE;
    /**
     * Preference key shared by saveLanguage and getSavedLanguage, so both read and write the same
     * entry.
     */
    private static String languageKey = "Locale.Helper.Selected.Language";
    
    static {
        INSTANCE = new LocaleHelper();
        LocaleHelper.languageKey = "Locale.Helper.Selected.Language";
    }
    
    private LocaleHelper() {
    }
    
    /**
     * The string is used as a language code, for example "en" gives the English Locale. The result
     * is a new Context, and the caller must use it to see the change.
     */
    @TargetApi(24)
    private final Context applyLanguageApi24(final Context context, final String language) {
        final Locale locale = new Locale(language);
        Locale.setDefault(locale);
        final Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        final Context configurationContext = context.createConfigurationContext(configuration);
        Intrinsics.checkExpressionValueIsNotNull((Object)configurationContext, "context.createConfigurationContext(configuration)");
        return configurationContext;
    }
    
    /**
     * Pre-24 path: changes the resources of the given context directly and returns that same
     * context.
     */
    private final Context applyLanguageLegacy(final Context context, final String language) {
        final Locale locale = new Locale(language);
        Locale.setDefault(locale);
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    
    @TargetApi(24)
    private final Context createConfigContext(final Context context, final Locale locale) {
        final Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        final Context configurationContext = context.createConfigurationContext(configuration);
        Intrinsics.checkExpressionValueIsNotNull((Object)configurationContext, "context.createConfigurationContext(configuration)");
        return configurationContext;
    }
    
    /**
     * Returns the stored string, or "default" when no language was ever saved.
     */
    private final String getSavedLanguage(final Context context, final String defaultLanguage) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LocaleHelper.languageKey, "default");
    }
    
    /**
     * Reads the system Resources rather than the app's, so a locale applied by this class does not
     * change the answer. On API 24+ it takes the first entry of the locale list. If anything
     * throws, it falls back to the JVM default locale. That default may already have been set by
     * this class.
     */
    private final String getSystemLanguage() {
        try {
            String language;
            if (Build.VERSION.SDK_INT >= 24) {
                final Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                Intrinsics.checkExpressionValueIsNotNull((Object)locale, "Resources.getSystem().configuration.locales.get(0)");
                language = locale.getLanguage();
                Intrinsics.checkExpressionValueIsNotNull((Object)language, "locale.language");
            }
            else {
                final Locale locale2 = Resources.getSystem().getConfiguration().locale;
                Intrinsics.checkExpressionValueIsNotNull((Object)locale2, "Resources.getSystem().configuration.locale");
                language = locale2.getLanguage();
                Intrinsics.checkExpressionValueIsNotNull((Object)language, "locale.language");
            }
            return language;
        }
        catch (Exception ex) {
            final Locale defaultLocale = Locale.getDefault();
            Intrinsics.checkExpressionValueIsNotNull((Object)defaultLocale, "Locale.getDefault()");
            final String language2 = defaultLocale.getLanguage();
            Intrinsics.checkExpressionValueIsNotNull((Object)language2, "Locale.getDefault().language");
            return language2;
        }
    }
    
    /**
     * apply() writes the preference in the background; the in-memory value is visible to getString
     * at once.
     */
    private final void saveLanguage(final Context context, final String language) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putString(LocaleHelper.languageKey, language);
        edit.apply();
    }
    
    /**
     * Same in-place update as applyLanguageLegacy, used by wrapContext below API 24.
     */
    private final void updateResourcesLocale(final Context context, final Locale locale) {
        final Resources resources = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull((Object)resources, "resources");
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
    
    /**
     * Returns the raw saved value, so callers can get "default" rather than a real language code.
     */
    public final String getLanguage(final Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return this.getSavedLanguage(context, this.getSystemLanguage());
    }
    
    /**
     * The context returned by setLanguage is dropped here. The choice takes effect through the
     * saved preference and Locale.setDefault, for example on the next wrapContext.
     */
    public final void setEnglish(final Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.setLanguage(context, "en");
    }
    
    // Saves the choice as given; "default" follows the system language
    public final Context setLanguage(Context context, final String language) {
        // Example: language "default" while the system is "fr" saves "default" and applies "fr".
        // If the system later changes to "de", wrapContext applies "de".
        Intrinsics.checkParameterIsNotNull(context, "context");
        String systemLanguage;
        if (Intrinsics.areEqual((Object)language, (Object)"default")) {
            systemLanguage = this.getSystemLanguage();
        }
        else {
            systemLanguage = language;
        }
        this.saveLanguage(context, language);
        Context applyLanguageLegacy;
        if (Build.VERSION.SDK_INT >= 24) {
            applyLanguageLegacy = this.applyLanguageApi24(context, systemLanguage);
        }
        else {
            applyLanguageLegacy = this.applyLanguageLegacy(context, systemLanguage);
        }
        return applyLanguageLegacy;
    }
    
    /**
     * Resolves "default" the same way setLanguage does, then applies the locale without saving
     * anything. Below API 24 the given context is changed in place and returned.
     */
    public final Context wrapContext(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String language;
        if (Intrinsics.areEqual((Object)(language = this.getLanguage(context)), (Object)"default")) {
            language = this.getSystemLanguage();
        }
        final Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= 24) {
            context = this.createConfigContext(context, locale);
        }
        else {
            this.updateResourcesLocale(context, locale);
        }
        return context;
    }
}
