// Stand-in for the host framework's merged-app helper: this process runs one app (setting "appId"), merged with none.
package com.drarenor.app.merge;

import com.drarenor.app.common.DWApplicationConfigUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class DWSourceAppAwareUtils {

    public static DWAppMergedInfo getAppMergedInfo() {
        return new DWAppMergedInfo(new DWSourceAppInfo(DWApplicationConfigUtils.getProperty("appId")),
            new ArrayList<>(), new LinkedHashSet<>());
    }
}
