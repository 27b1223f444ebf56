// Stand-in for the IAM client's token service (bean "dwUserTokenService"): exchanges a user token for one bound to a tenant.
package com.drarenor.iam;

import java.util.HashMap;
import java.util.Map;

public class UserTokenService {

    static final String API_TOKEN_EXCHANGE = "/api/iam/v2/identity/token/exchange";

    /** POSTs {"tenantId"} with the user token to iamUrl + API_TOKEN_EXCHANGE; the answer (status and body, e.g. {"token":...}) is returned as is. */
    public HttpResponseModel exchangeToken(String userToken, String tenantId) {
        Map<String, Object> params = new HashMap<>();
        params.put("tenantId", tenantId);
        ServiceModel model = new ServiceModel();
        model.setInvokeURL(API_TOKEN_EXCHANGE);
        model.setParams(params);
        model.setToken(userToken);
        HttpRequestModel request = IAMHttpRequester.getHttpRequestModel();
        request.setRequestBody(IAMHttpRequester.createRequestBody(params));
        Map<String, String> header = IAMHttpRequester.createRequestHeader(model);
        header.put("digi-middleware-auth-user", userToken == null ? "" : userToken);
        request.setRequestHeader(header);
        request.setUrl(IAMHttpRequester.getProperties().getUrl() + API_TOKEN_EXCHANGE);
        return HttpRequester.submitRequest(request);
    }
}
