// Stand-in for the host framework's merged-app helper: this process runs one app (setting "appId"), merged with none; plus the app the current thread acts for.
package com.drarenor.app.merge;

import com.drarenor.app.common.DWApplicationConfigUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.Callable;

public class DWSourceAppAwareUtils {

    private static final ThreadLocal<String> CURRENT_APP_ID = new ThreadLocal<>();

    public static DWAppMergedInfo getAppMergedInfo() {
        return new DWAppMergedInfo(new DWSourceAppInfo(DWApplicationConfigUtils.getProperty("appId")),
            new ArrayList<>(), new LinkedHashSet<>());
    }

    /** The app id the current thread acts for (switched by DWSourceAppSwitchProcessor), else this app's. */
    public static String getCurrentAppId() {
        String appId = CURRENT_APP_ID.get();
        return appId != null ? appId : DWApplicationConfigUtils.getProperty("appId");
    }

    /** Runs the action acting for the app id, then switches back. */
    public static <T> T switchTo(String appId, Callable<T> action) throws Exception {
        String previous = CURRENT_APP_ID.get();
        CURRENT_APP_ID.set(appId);
        try {
            return action.call();
        } finally {
            if (previous == null) {
                CURRENT_APP_ID.remove();
            } else {
                CURRENT_APP_ID.set(previous);
            }
        }
    }
}
