// Stand-in for the host framework's token source for outgoing calls: the app token from the settings, the user token from the request.
package com.drarenor.app.persistconn;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.service.DWServiceContext;

public class TokenProvider {

    /** This app's token: setting "iamApToken". */
    public static String getAppToken() {
        return DWApplicationConfigUtils.getProperty("iamApToken");
    }

    /** The token of the current request. */
    public static String getToken() {
        return DWServiceContext.getContext().getToken();
    }
}
