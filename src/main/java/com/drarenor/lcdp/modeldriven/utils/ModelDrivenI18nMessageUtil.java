/*
 * Holds a static lookup of the localized publish-failure message from the resource bundle; it
 * cannot be instantiated.
 */
package com.drarenor.lcdp.modeldriven.utils;

public class ModelDrivenI18nMessageUtil {

    private ModelDrivenI18nMessageUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 取得發佈錯誤訊息
     */
    public static String getPublishErrorMessage() {
        return ResourceBundleUtils.getString("lcdp.modeldriven.publish.fail");
    }

}
