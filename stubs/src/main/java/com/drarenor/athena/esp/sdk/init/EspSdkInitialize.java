// Stand-in for the ESP SDK's set-up: remembers the gateway and middleware domains the application passes in.
package com.drarenor.athena.esp.sdk.init;

import com.drarenor.app.common.DWApplicationConfigUtils;

public class EspSdkInitialize {

    private static volatile String espDomain;
    private static volatile String mdcDomain;
    private static volatile String tmDomain;
    private static volatile String eocDomain;
    private static volatile String lmcUrl;

    public static void initConfig(String espDomain, String mdcDomain, String tmDomain, String eocDomain) {
        EspSdkInitialize.espDomain = espDomain;
        EspSdkInitialize.mdcDomain = mdcDomain;
        EspSdkInitialize.tmDomain = tmDomain;
        EspSdkInitialize.eocDomain = eocDomain;
    }

    public static void initLmcConfig(String lmcUrl) {
        EspSdkInitialize.lmcUrl = lmcUrl;
    }

    /** The gateway domain given to initConfig, else setting "esp.domain". */
    public static String getEspDomain() {
        return espDomain != null ? espDomain : DWApplicationConfigUtils.getProperty("esp.domain");
    }
}
