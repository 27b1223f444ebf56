// Stand-in for the ESP SDK's set-up: remembers the gateway domain the application passes in.
package com.drarenor.athena.esp.sdk.init;

import com.drarenor.app.common.DWApplicationConfigUtils;

public class EspSdkInitialize {

    private static volatile String espDomain;

    /** Keeps the gateway domain; the middleware domains are not used by this stand-in. */
    public static void initConfig(String espDomain, String mdcDomain, String tmDomain, String eocDomain) {
        EspSdkInitialize.espDomain = espDomain;
    }

    /** Taken and not kept: nothing here calls the LMC. */
    public static void initLmcConfig(String lmcUrl) {
    }

    /** The gateway domain given to initConfig, else setting "esp.domain". */
    public static String getEspDomain() {
        return espDomain != null ? espDomain : DWApplicationConfigUtils.getProperty("esp.domain");
    }
}
