// Stand-in for the host framework's info on an app merged into this process.
package com.drarenor.app.merge;

public class DWSourceAppInfo {

    private final String appId;

    public DWSourceAppInfo(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
