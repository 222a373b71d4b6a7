/*
 * Resolves the app's locale and tests it for English, Chinese, Japanese or mainland Chinese. When
 * either locale feature flag is on, a stored override chosen by index is preferred; otherwise the
 * device default is used.
 */
package com.evernote.util;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;

import java.util.Locale;

import app.log.AppLogger;

public class LocaleUtil {
    static {
        AppLogger.forClass(LocaleUtil.class);
    }

    public static Locale getCurrentLocale() {
        Locale localeOverride = getLocaleOverride();
        return localeOverride == null ? Locale.getDefault() : localeOverride;
    }

    @Nullable
    public static Locale getLocaleOverride() {
        // The result is null, meaning no override, only when both flags are off.
        if (!Global.features().isLocaleSupported() && !Global.features().isLocaleOverrideEnabled()) {
            return null;
        }
        // The stored pref must parse as an integer or parseInt throws NumberFormatException; 0
        // gives en-US, 1 ja-JP, 2 ko-KR, 3 zh-TW, 4 zh-CN, 5 en-IN, and any other value null.
        int index = Integer.parseInt(AppPrefs.Prefs.localeIndex.getValue());
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        if (index != 4) {
                            if (index != 5) {
                                return null;
                            }
                            return new Locale("en", "IN");
                        }
                        return Locale.SIMPLIFIED_CHINESE;
                    }
                    return Locale.TAIWAN;
                }
                return Locale.KOREA;
            }
            return Locale.JAPAN;
        }
        return Locale.US;
    }

    public static boolean isEnglish() {
        return getCurrentLocale().getLanguage().equals(Locale.ENGLISH.getLanguage());
    }

    public static boolean isChinese() {
        return isChinese(getCurrentLocale());
    }

    public static boolean isChinese(Locale currentLocale) {
        // The final language test accepts any zh locale whatever its country, so zh-TW and zh-HK
        // both count.
        return currentLocale.equals(Locale.CHINESE) || currentLocale.equals(Locale.SIMPLIFIED_CHINESE) || currentLocale.equals(Locale.TRADITIONAL_CHINESE) || currentLocale.getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    public static boolean isJapanese() {
        Locale currentLocale = getCurrentLocale();
        // Only an exact ja-JP or a bare ja locale matches; ja with any other country does not.
        return currentLocale.equals(Locale.JAPAN) || currentLocale.equals(Locale.JAPANESE);
    }

    public static boolean isChineseMainland() {
        Locale currentLocale = getCurrentLocale();
        // This needs country cn in any case plus the zh language: zh-CN passes, while bare zh
        // fails for its empty country.
        return currentLocale.getCountry().toLowerCase().equals("cn") && (currentLocale.equals(Locale.CHINESE) || currentLocale.equals(Locale.SIMPLIFIED_CHINESE) || currentLocale.getLanguage().equals(Locale.CHINESE.getLanguage()));
    }
}
