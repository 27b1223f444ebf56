// Stand-in for the IAM client's request helpers: settings, request model, JSON body, IAM headers and the exception for a failed status.
package com.drarenor.iam;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.resource.DWApplicationMessageResourceBundleUtils;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.http.client.exception.DWExternalAPIHttpFailedException;

import java.util.HashMap;
import java.util.Map;

public class IAMHttpRequester {

    /** Settings "iamUrl", "iamContentType" (application/json), "iamCharset" (charset=UTF-8), "iamTokenMode" (true). */
    public static DWIAMProperties getProperties() {
        DWIAMProperties properties = new DWIAMProperties();
        properties.setUrl(DWApplicationConfigUtils.getProperty("iamUrl"));
        properties.setContentType(DWApplicationConfigUtils.getProperty("iamContentType", "application/json"));
        properties.setCharset(DWApplicationConfigUtils.getProperty("iamCharset", "charset=UTF-8"));
        properties.setIAMTokenMode(Boolean.parseBoolean(DWApplicationConfigUtils.getProperty("iamTokenMode", "true")));
        return properties;
    }

    public static HttpRequestModel getHttpRequestModel() {
        DWIAMProperties properties = getProperties();
        HttpRequestModel model = new HttpRequestModel();
        model.setContentType(properties.getContentType());
        model.setCharSet(properties.getCharset());
        return model;
    }

    public static String createRequestBody(Object body) {
        return body instanceof String ? (String) body : DWGsonProvider.getGson().toJson(body);
    }

    /** Content type, the app token of the current request (or setting "iamApToken") and, in token mode, the model's user token. */
    public static Map<String, String> createRequestHeader(ServiceModel model) {
        DWIAMProperties properties = getProperties();
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", properties.getContentType() + ";" + properties.getCharset());
        Object appToken = DWServiceContext.getContext().getRequestHeader().get("digi-middleware-auth-app");
        header.put("digi-middleware-auth-app", appToken != null ? appToken.toString() : DWApplicationConfigUtils.getProperty("iamApToken", ""));
        if (properties.isIAMTokenMode() && model.getToken() != null) {
            header.put("digi-middleware-auth-user", model.getToken());
        }
        return header;
    }

    /** Code 10903, or 10904 with instructor login=true for 401/406; the response may be null when no answer came. */
    public static DWException handleHttpStatus(HttpRequestModel request, HttpResponseModel response) {
        int status = response == null ? -1 : response.getHttpStatusCode();
        String body = response == null ? null : response.getResponseBody();
        String message = DWApplicationMessageResourceBundleUtils.getString("10900", request.getUrl(),
            String.valueOf(request.getRequestHeader()), request.getRequestBody(), status, body);
        boolean login = status == 401 || status == 406;
        DWException exception = new DWExternalAPIHttpFailedException(login ? "10904" : "10903", message, request.getUrl(), status, body);
        if (login) {
            exception.getInstructors().put("login", true);
        }
        return exception;
    }
}
