// Stand-in for the host framework's info on the apps merged into this process: the target app, source apps and their modules.
package com.drarenor.app.merge;

import java.util.List;
import java.util.Set;

public class DWAppMergedInfo {

    private final DWSourceAppInfo targetAppInfo;
    private final List<DWSourceAppInfo> sourceAppList;
    private final Set<String> moduleNames;

    public DWAppMergedInfo(DWSourceAppInfo targetAppInfo, List<DWSourceAppInfo> sourceAppList, Set<String> moduleNames) {
        this.targetAppInfo = targetAppInfo;
        this.sourceAppList = sourceAppList;
        this.moduleNames = moduleNames;
    }

    public DWSourceAppInfo getTargetAppInfo() {
        return targetAppInfo;
    }

    public List<DWSourceAppInfo> getSourceAppList() {
        return sourceAppList;
    }

    public Set<String> getModuleNames() {
        return moduleNames;
    }
}
