// Stand-in for the host framework's inner-invocation helper: relays the inner token of the current request to outgoing calls.
package com.drarenor.gateway.filter;

import com.drarenor.app.service.DWServiceContext;

import java.util.Map;

public class DWInnerInvocationUtils {

    public static final String HEADER_KEY_INNER_TOKEN = "digi-inner-token";

    /**
     * The inner token: the profile's entry under the header name, else the current request's header; null if none.
     */
    public static String getInnerToken(Map profile) {
        Object token = profile != null ? profile.get(HEADER_KEY_INNER_TOKEN) : null;
        if (token == null) {
            token = DWServiceContext.getContext().getRequestHeader().get(HEADER_KEY_INNER_TOKEN);
        }
        return token != null ? token.toString() : null;
    }
}
