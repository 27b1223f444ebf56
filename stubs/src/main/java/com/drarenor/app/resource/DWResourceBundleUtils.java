// Stand-in for the host framework's locale/resource-bundle helper: current locale, locale parsing and bundle lookup.
package com.drarenor.app.resource;

import org.springframework.context.i18n.LocaleContextHolder;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DWResourceBundleUtils {

    /** Locale of the current request (Spring's LocaleContextHolder). */
    public static Locale getCurrentLocale() {
        return LocaleContextHolder.getLocale();
    }

    /** "zh_TW", "zh-TW" or "en" to a Locale. */
    public static Locale getLocale(String locale) {
        return Locale.forLanguageTag(locale.trim().replace('_', '-'));
    }

    // Message of the key in the bundle for the current locale, MessageFormat-filled; the key itself when absent.
    static String getString(String baseName, String key, Object... args) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(baseName, getCurrentLocale()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return args == null || args.length == 0 ? pattern : new MessageFormat(pattern, getCurrentLocale()).format(args);
    }
}
