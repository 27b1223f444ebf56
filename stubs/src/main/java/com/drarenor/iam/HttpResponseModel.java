// Stand-in for the IAM client's HTTP response: status code and body.
package com.drarenor.iam;

public class HttpResponseModel {

    private final int httpStatusCode;
    private final String responseBody;

    public HttpResponseModel(int httpStatusCode, String responseBody) {
        this.httpStatusCode = httpStatusCode;
        this.responseBody = responseBody;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
