// Stand-in for the IAM client's service call: sends a ServiceModel to the IAM server (setting "iamUrl") and returns its HttpResponseModel.
package com.drarenor.iam;

public class IAMService {

    /** POSTs params (or else body) as JSON to iamUrl + invokeURL; the caller reads the status of the answer. */
    public static Object invoke(ServiceModel model) {
        HttpRequestModel request = IAMHttpRequester.getHttpRequestModel();
        Object payload = model.getParams() != null ? model.getParams() : model.getBody();
        request.setRequestBody(payload == null ? null : IAMHttpRequester.createRequestBody(payload));
        request.setRequestHeader(IAMHttpRequester.createRequestHeader(model));
        request.setRequestMethod(model.getRequestMethod());
        request.setHttpContext(model.getHttpContext());
        request.setUrl(IAMHttpRequester.getProperties().getUrl() + model.getInvokeURL());
        return HttpRequester.submitRequest(request);
    }
}
