/*
 * Sends a ServiceModel to the configured IAM server and returns the raw response. submit builds
 * headers via createRequestHeader and serialises params or body. It then fills the request model
 * from IAMHttpRequester, prefixes the IAM base URL and sends the request through HttpRequester.
 * Non-200 statuses become the exception that IAMHttpRequester.handleHttpStatus builds. Headers
 * draw on the current DWServiceContext, so both methods expect to run inside a request.
 */
package com.drarenor.lcdp.modeldriven.permission.service;

import com.drarenor.app.resource.DWResourceBundleUtils;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.iam.DWIAMProperties;
import com.drarenor.iam.HttpRequestModel;
import com.drarenor.iam.HttpRequester;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.IAMHttpRequester;
import com.drarenor.iam.ServiceModel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpStatus;

/**
 * ModelDrivenDataPermission HTTP接口请求处理类
 */
public class ModelDrivenDataPermissionIAMHttpRequester {
    /**
     * 构造方法
     */
    ModelDrivenDataPermissionIAMHttpRequester() {
    }

    /**
     * 提交请求，包含内部请求构造工作
     *
     * @see ServiceModel
     * @see HttpResponseModel
     */
    public static Object submit(ServiceModel model) throws Exception {
        Map<String, String> requestHeader = createRequestHeader(model);

        // Params take priority: when both params and body are set the body is ignored, and when
        // neither is set the request goes out with a null body.
        String requestBody = null;
        if (model.getParams() != null) {
            requestBody = IAMHttpRequester.createRequestBody(model.getParams());
        } else if (model.getBody() != null) {
            requestBody = IAMHttpRequester.createRequestBody(model.getBody());
        }

        HttpRequestModel requestModel = IAMHttpRequester.getHttpRequestModel();
        requestModel.setRequestBody(requestBody);
        requestModel.setRequestHeader(requestHeader);
        requestModel.setRequestMethod(model.getRequestMethod());
        requestModel.setHttpContext(model.getHttpContext());
        String iamUrl = IAMHttpRequester.getProperties().getUrl();

        // Base URL and invoke path are joined as is, with no separator added; for example,
        // API_LOGIN_INTERNAL is appended right after the configured URL.
        requestModel.setUrl(iamUrl + model.getInvokeURL());
        HttpResponseModel responseModel = HttpRequester.submitRequest(requestModel);

        int httpStatusCode = responseModel.getHttpStatusCode();
        if (httpStatusCode == HttpStatus.SC_OK) {
            // Declared as Object, but on success this is always the HttpResponseModel.
            return responseModel;
        } else {
            throw IAMHttpRequester.handleHttpStatus(requestModel, responseModel);
        }
    }

    /**
     * 获取请求要用到的请求头
     *
     * @return Map
     */
    public static Map<String, String> createRequestHeader(ServiceModel model) {
        Map<String, String> header = new HashMap<>();
        DWIAMProperties properties = IAMHttpRequester.getProperties();
        // Content type and charset are joined by ';'. For example, values "application/json" and
        // "charset=UTF-8" give "application/json;charset=UTF-8".
        header.put("Content-Type", properties.getContentType() + ";" + properties.getCharset());

        DWServiceContext context = DWServiceContext.getContext();
        // The app token is forwarded from the incoming request; when it is absent, an empty header
        // is sent rather than omitted.
        String iamApToken = (String) context.getRequestHeader().getOrDefault("digi-middleware-auth-app", "");
        header.put("digi-middleware-auth-app", iamApToken);

        // The user token is added only in IAM token mode and comes from the model, not the
        // context.
        if (properties.isIAMTokenMode()) {
            header.put("digi-middleware-auth-user", model.getToken());
        }

        Locale locale = DWResourceBundleUtils.getCurrentLocale();
        if (locale != null)
            header.put("Accept-Language", locale.toLanguageTag());

        return header;
    }
}
