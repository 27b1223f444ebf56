// Stand-in for the host framework's request-header helper: the headers an IAM API call needs, taken from the current request.
package com.drarenor.http.client.utils;

import com.drarenor.app.service.DWServiceContext;

import java.util.HashMap;
import java.util.Map;

public class DWRequestHeaderUtils {

    /** A new, mutable map: JSON content type plus the caller's app and user tokens when the request has them. */
    public static Map<String, String> getIamApiRequiredHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        DWServiceContext context = DWServiceContext.getContext();
        Object appToken = context.getRequestHeader().get("digi-middleware-auth-app");
        if (appToken != null) {
            headers.put("digi-middleware-auth-app", appToken.toString());
        }
        if (context.getToken() != null) {
            headers.put("digi-middleware-auth-user", context.getToken());
        }
        return headers;
    }
}
