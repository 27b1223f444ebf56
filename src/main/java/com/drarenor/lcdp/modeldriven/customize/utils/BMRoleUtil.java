/*
 * Reads this server's BM role from the lcdp.bm.role property and returns an empty string when the
 * property is unset.
 */
package com.drarenor.lcdp.modeldriven.customize.utils;

import org.springframework.core.env.Environment;

public class BMRoleUtil {

    private BMRoleUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 取得 BM 於本 SERVER 的 ROLE
     */
    public static String getBMRole(Environment environment) {
        return environment.getProperty("lcdp.bm.role", "");
    }
}
