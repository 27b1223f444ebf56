// Stand-in for the host framework's application message lookup: bundle "dw-application-message" for the current locale.
package com.drarenor.app.resource;

public class DWApplicationMessageResourceBundleUtils {

    public static final String BASE_NAME = "dw-application-message";

    public static String getString(String key, Object... args) {
        return DWResourceBundleUtils.getString(BASE_NAME, key, args);
    }
}
