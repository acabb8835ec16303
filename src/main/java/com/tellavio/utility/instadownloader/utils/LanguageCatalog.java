/*
 * Holds two fixed language tables built once in the static block and shared through INSTANCE. The
 * first is an ordered list of 39 LanguageData entries, with "Default" first. The second is a map
 * of 65 code-to-native-name pairs. The getters return the same objects each time, so every caller
 * sees the same list and map, including any change made through them. The list codes mostly match
 * map keys, but zh, ml and ku have no map entry.
 */
package com.tellavio.utility.instadownloader.utils;

import com.tellavio.utility.instadownloader.dialogs.LanguageListDialog.LanguageData;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Map;

public final class LanguageCatalog {

  /**
   * Assigned first in the static block. The private constructor leaves it as the only instance.
   */
  public static final LanguageCatalog INSTANCE;

  /**
   * This is a mutable ArrayList whose order is the order written in the static block, so index 0
   * is always the "Default" entry.
   */
  private static final ArrayList<LanguageData> languages;

  /**
   * The keys are language codes, including the "default" pseudo-code and region forms such as
   * zh-CN and zh-TW. The values are names written in each language.
   */
  private static final Map<String, String> languageNames;

  /**
   * Returns the shared list itself, not a copy.
   */
  public final ArrayList<LanguageData> getLanguages() {
    return languages;
  }

  /**
   * A code with no entry, for example zh, ml or ku from the list, returns null from get.
   */
  public final Map<String, String> getLanguageNames() {
    return languageNames;
  }

  static {
    INSTANCE = new LanguageCatalog();

    // Each entry passes an English label, a native label and a code. The codes "in" and "tl"
    // follow Java Locale's legacy forms rather than newer ISO ones.
    LanguageData[] languageDataArray = new LanguageData[]{
            new LanguageData("Default", "Default", "default"),
            new LanguageData("English", "English", "en"),
            new LanguageData("Spanish", "Español", "es"),
            new LanguageData("German", "Deutsche", "de"),
            new LanguageData("Portuguese", "Português", "pt"),
            new LanguageData("Indonesian", "bahasa Indonesia", "in"),
            new LanguageData("Malay", "Melayu", "ms"),
            new LanguageData("Italian", "Italiano", "it"),
            new LanguageData("French", "français", "fr"),
            new LanguageData("Chinese Simplified", "简体中文", "zh"),
            new LanguageData("Japanese", "日本人", "ja"),
            new LanguageData("Hindi", "हिंदी", "hi"),
            new LanguageData("Malayalam", "മലയാളം", "ml"),
            new LanguageData("Russian", "русский", "ru"),
            new LanguageData("Czech", "čeština", "cs"),
            new LanguageData("Danish", "dansk", "da"),
            new LanguageData("Greek", "Ελληνικά", "el"),
            new LanguageData("Catalan", "Català", "ca"),
            new LanguageData("Thai", "ไทย", "th"),
            new LanguageData("Croatian", "Hrvatski", "hr"),
            new LanguageData("Polish", "Polskie", "pl"),
            new LanguageData("Dutch", "Nederlands", "nl"),
            new LanguageData("Filipino", "Filipino", "tl"),
            new LanguageData("Korean", "한국어", "ko"),
            new LanguageData("Latin", "Latine", "la"),
            new LanguageData("Finnish", "Suomalainen", "fi"),
            new LanguageData("Turkish", "Türk", "tr"),
            new LanguageData("Kurdish", "Kurdî", "ku"),
            new LanguageData("Ukrainian", "Українська", "uk"),
            new LanguageData("Swedish", "svenska", "sv"),
            new LanguageData("Hungarian", "Magyar", "hu"),
            new LanguageData("Irish", "Gaeilge", "ga"),
            new LanguageData("Latvian", "Latviešu valoda", "lv"),
            new LanguageData("Lithuanian", "Lietuvių", "lt"),
            new LanguageData("Macedonian", "Македонски", "mk"),
            new LanguageData("Norwegian", "norsk", "no"),
            new LanguageData("Romanian", "Română", "ro"),
            new LanguageData("Serbian", "Српски", "sr"),
            new LanguageData("Vietnamese", "Tiếng Việt", "vi")
    };
    // arrayListOf copies the array into a new ArrayList in the same order.
    languages = CollectionsKt.arrayListOf(languageDataArray);
    // Kotlin's mapOf over pairs builds a LinkedHashMap, so iteration follows this written order.
    // If a key were repeated, the later pair would replace the earlier one; no key repeats here.
    languageNames = MapsKt.mapOf(
            new Pair("default", "Default"),
            new Pair("af", "Afrikaans"),
            new Pair("sq", "shqiptar"),
            new Pair("ar", "عربى"),
            new Pair("az", "Azərbaycan"),
            new Pair("en", "English"),
            new Pair("eu", "Euskal"),
            new Pair("be", "беларускі"),
            new Pair("bn", "বাঙালি"),
            new Pair("bg", "български"),
            new Pair("es", "Español"),
            new Pair("de", "Deutsche"),
            new Pair("pt", "Português"),
            new Pair("in", "bahasa Indonesia"),
            new Pair("ms", "Melayu"),
            new Pair("it", "Italiano"),
            new Pair("fr", "français"),
            new Pair("zh-CN", "简体中文"),
            new Pair("zh-TW", "中國傳統的"),
            new Pair("ja", "日本人"),
            new Pair("hi", "हिंदी"),
            new Pair("ru", "русский"),
            new Pair("cs", "čeština"),
            new Pair("da", "dansk"),
            new Pair("el", "Ελληνικά"),
            new Pair("ca", "Català"),
            new Pair("th", "ไทย"),
            new Pair("hr", "Hrvatski"),
            new Pair("pl", "Polskie"),
            new Pair("nl", "Nederlands"),
            new Pair("tl", "Filipino"),
            new Pair("ko", "한국어"),
            new Pair("la", "Latine"),
            new Pair("eo", "Esperanto"),
            new Pair("et", "Eesti "),
            new Pair("fi", "Suomalainen"),
            new Pair("tr", "Türk"),
            new Pair("uk", "Українська"),
            new Pair("gl", "Galego"),
            new Pair("ka", "ქართული"),
            new Pair("gu", "ગુજરાતી"),
            new Pair("ht", "HaitianCreole"),
            new Pair("iw", "עברית"),
            new Pair("sv", "svenska"),
            new Pair("hu", "Magyar"),
            new Pair("is", "Íslensku"),
            new Pair("ga", "Gaeilge"),
            new Pair("kn", "ಕನ್ನಡ"),
            new Pair("lv", "Latviešu valoda"),
            new Pair("lt", "Lietuvių"),
            new Pair("mk", "Македонски"),
            new Pair("mt", "Malti"),
            new Pair("no", "norsk"),
            new Pair("fa", "فارسی"),
            new Pair("ro", "Română"),
            new Pair("sr", "Српски"),
            new Pair("sk", "slovenský"),
            new Pair("sl", "Slovenščina"),
            new Pair("sw", "Kiswahili"),
            new Pair("ta", "தமிழ்"),
            new Pair("te", "తెలుగు"),
            new Pair("ur", "اردو"),
            new Pair("vi", "Tiếng Việt"),
            new Pair("cy", "Cymraeg"),
            new Pair("yi", "Yiddish")
    );
  }

  private LanguageCatalog() {
  }
}
