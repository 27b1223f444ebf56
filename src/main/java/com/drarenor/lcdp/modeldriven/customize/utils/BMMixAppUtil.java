/*
 * Reads the running application's merged-app information to list the apps and the shared commons
 * modules combined into it.
 */
package com.drarenor.lcdp.modeldriven.customize.utils;

import com.drarenor.app.merge.DWAppMergedInfo;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.merge.DWSourceAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BMMixAppUtil {

    private BMMixAppUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static List<String> getMergedAppNames() {
        List<String> mergedAppNames = new ArrayList<>();

        List<DWSourceAppInfo> mergedSourceInfo = getMergedSourceInfo();
        // Names are taken from the app ids in source-list order, with the target app last when it
        // exists.
        mergedSourceInfo.stream().forEach(dwSourceAppInfo -> mergedAppNames.add(dwSourceAppInfo.getAppId()));

        return mergedAppNames;
    }

    public static List<DWSourceAppInfo> getMergedSourceInfo() {
        DWAppMergedInfo appMergedInfo = DWSourceAppAwareUtils.getAppMergedInfo();
        List<DWSourceAppInfo> mergedSourceInfo = appMergedInfo.getSourceAppList();
        DWSourceAppInfo targetAppInfo = appMergedInfo.getTargetAppInfo();

        if (targetAppInfo != null) {
            // The target app is appended directly to the list returned by getSourceAppList rather
            // than to a new list, so callers receive that same list object.
            mergedSourceInfo.add(targetAppInfo);
        }

        return mergedSourceInfo;
    }

    public static List<String> getCommonMergedModuleNames() {
        List<String> commonsModuleNames = new ArrayList<>();

        // commons_xxx module
        DWAppMergedInfo appMergedInfo = DWSourceAppAwareUtils.getAppMergedInfo();
        Set<String> mergedModuleNames = appMergedInfo.getModuleNames();
        for (String mergedModuleName : mergedModuleNames) {
            // The commons_ prefix check is case-sensitive, and the result keeps the iteration
            // order of the module set.
            if(mergedModuleName.startsWith("commons_")) {
                commonsModuleNames.add(mergedModuleName);
            }
        }

        return commonsModuleNames;
    }
}
