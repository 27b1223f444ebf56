/*
 * Sends HTTP requests to the EOC web service using connection settings held in one static
 * EocProperties instance. setProperties must run before any request, because getProperties throws
 * until it has. submit builds headers through the IAM requester, serialises the payload to JSON
 * with Gson, and fills a fresh request model with the configured timeouts and pool limits. It then
 * prefixes the configured base URL to the service path and sends the request. handleHttpStatus
 * turns any status other than 200 into an exception and flags authentication failures.
 */
package com.drarenor.lcdp.modeldriven.eoc;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.resource.DWApplicationMessageResourceBundleUtils;
import com.drarenor.http.client.exception.DWExternalAPIHttpFailedException;
import com.drarenor.iam.HttpRequestModel;
import com.drarenor.iam.HttpRequester;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.IAMHttpRequester;
import com.drarenor.iam.ServiceModel;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;

/**
 * EOC The interface that requests the underlying web service API.
 */
public class EocHttpRequester {

    /**
     * Every caller in the process shares this value, so replacing it through setProperties affects
     * all later requests.
     */
    private static EocProperties properties;

    /**
     * The constructor is package-private because every member is static and instances are not
     * needed.
     */
    EocHttpRequester() {

    }

    public static void setProperties(EocProperties properties) {
        EocHttpRequester.properties = properties;
    }

    /**
     * Get EOC configuration information
     * 
     * @return EocProperties EOC correlation attribute
     */
    public static EocProperties getProperties() {
        // Fails fast instead of returning null when setProperties has not been called yet.
        if(properties == null){
            throw new DWRuntimeException("EocHttpRequester properties is not ready, please contact lcdp modeldriven for this issue.");
        }
        return properties;
    }

 
    public static Object submit(ServiceModel serviceModel) throws Exception {
        // Create request header
        Map<String, String> requestHeader = createRequestHeader(serviceModel);

        // Building request content
        String requestBody = null;

        // When both params and body are set, params wins and body is ignored. With neither, the
        // request body stays null.
        if (serviceModel.getParams() != null) {
            requestBody = createRequestBody(serviceModel.getParams());
        } else if (serviceModel.getBody() != null) {
            requestBody = createRequestBody(serviceModel.getBody());
        }

        // retrieve http request object
        HttpRequestModel requestModel = getHttpRequestModel();
        requestModel.setRequestBody(requestBody);
        requestModel.setRequestHeader(requestHeader);
        requestModel.setRequestMethod(serviceModel.getRequestMethod());

        //Splice Url
        String eocUrl = getProperties().getUrl();

        // A null or empty base URL is rejected before anything is sent.
        if (StringUtils.isEmpty(eocUrl)) {
            throw new DWException("value of 'eocUrl' can not be null, it should be configed in properties");
        }

        // Plain concatenation with no separator handling, so base "host/api" and path "/emp" give
        // "host/api/emp".
        requestModel.setUrl(eocUrl + serviceModel.getInvokeURL());

        // Submit the http request
        HttpResponseModel responseModel = HttpRequester.submitRequest(requestModel);
        int httpStatusCode = responseModel.getHttpStatusCode();
        // Only exactly 200 counts as success, so other 2xx codes such as 201 are also thrown as
        // errors.
        if (httpStatusCode != HttpStatus.SC_OK) {
            throw handleHttpStatus(requestModel, responseModel);
        }

        // Declared as Object but always the HttpResponseModel, which callers cast back.
        return responseModel;
    }

    /**
     * Prepare HttpRequestModel.
     * 
     * @return HttpRequestModel HTTP default configuration
     */
    public static HttpRequestModel getHttpRequestModel() {
        // A new model is built on every call, so the body, header or URL set on it never carries
        // over into another request.
        EocProperties properties = getProperties();
        HttpRequestModel requestModel = new HttpRequestModel();
        requestModel.setContentType(properties.getContentType());
        requestModel.setCharSet(properties.getCharset());
        requestModel.setConnectionPoolRequestTimeout(properties.getConnectionRequestTimeout());
        requestModel.setConnectionTimeout(properties.getConnectionTimeout());
        requestModel.setSoTimeout(properties.getRequestSocketTimeout());
        requestModel.setEncode(properties.getEncode());
        requestModel.setMaxTotalConnections(properties.getConnectionMaxTotal());
        requestModel.setKeepAliveTimeout(properties.getKeepAliveTimeout());
        return requestModel;
    }

    /**
     * Convert content to Json string.
     * 
     * @param params The request parameter content
     * @return String Json string
     */
    public static String createRequestBody(Object params) throws Exception {
        return DWGsonProvider.getGson().toJson(params);
    }

    /**
     * Build the request header information.
     * 
     * @param serviceModel Request information
     * @return Request header information
     */
    public static Map<String, String> createRequestHeader(ServiceModel serviceModel) throws Exception {
        return IAMHttpRequester.createRequestHeader(serviceModel);
    }

    /**
     * Handle request Response error message.
     *
     * @param responseModel Response information
     * @return DWException error message
     */
    public static DWException handleHttpStatus(HttpRequestModel requestModel, HttpResponseModel responseModel) {
        // Message 10900 is filled with the URL, headers, body, status and response body, in that
        // order.
        String iamErrorMessage = DWApplicationMessageResourceBundleUtils.getString("10900", requestModel.getUrl(),
                requestModel.getRequestHeader().toString(), requestModel.getRequestBody(),
                responseModel.getHttpStatusCode(), responseModel.getResponseBody());

        String errorCode = "10903";

        boolean login = false;
        // Treats 401 and 406 as authentication failures: they get code 10904 instead of 10903, and
        // a login instructor is set below.
        if (responseModel.getHttpStatusCode() == 406 || responseModel.getHttpStatusCode() == 401) {
            errorCode = "10904";
            login = true;
        }

        DWException exception = new DWExternalAPIHttpFailedException(errorCode, iamErrorMessage, requestModel.getUrl(),
                responseModel.getHttpStatusCode(), responseModel.getResponseBody());
        if (login) {
            exception.getInstructors().put("login", true);
        }
        return exception;
    }

}
