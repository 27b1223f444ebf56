// Stand-in for the host framework's module message lookup: bundle "dw-module-message" for the current locale.
package com.drarenor.app.resource;

public class DWModuleMessageResourceBundleUtils {

    public static final String BASE_NAME = "dw-module-message";

    public static String getString(String key, Object... args) {
        return DWResourceBundleUtils.getString(BASE_NAME, key, args);
    }
}
