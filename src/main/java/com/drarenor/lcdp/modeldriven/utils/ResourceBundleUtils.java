/*
 * Looks up localized text from the modeldriven-message bundle for the current locale.
 */
package com.drarenor.lcdp.modeldriven.utils;

import java.util.ResourceBundle;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * @Description: loading the message resource bundle.<br/>
 *
 */
public class ResourceBundleUtils {
    /**
     * Throws so that this static-only class is never instantiated.
     */
    private ResourceBundleUtils(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * 讀檔回資訊回來
     */
    public static String getString(String propertyName){
        // The locale comes from Spring's LocaleContextHolder; a missing key throws
        // MissingResourceException.
        return ResourceBundle.getBundle("modeldriven-message", LocaleContextHolder.getLocale()).getString(propertyName);
    }
}
