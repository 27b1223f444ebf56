/*
 * Sends one JSON POST to an EAI endpoint and returns an HttpResponseModel holding the status code
 * and body text. The body is the map from EaiRequestDataInfo, and the app and user tokens from
 * TokenProvider are sent as two middleware auth headers. A non-200 status is only logged and still
 * returned, a DWHttpFailedException is logged and swallowed, and any other exception is mapped by
 * IAMHttpRequester.handleHttpStatus and thrown.
 */
package com.drarenor.lcdp.modeldriven.eai;

import com.drarenor.app.persistconn.TokenProvider;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.entity.DWJsonEntity;
import com.drarenor.http.client.exception.DWHttpFailedException;
import com.drarenor.http.client.utils.DWRequestHeaderUtils;
import com.drarenor.iam.HttpRequestModel;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.IAMHttpRequester;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Process Eai
 *
 */
@Component
public class EaiProcessService {

    private static final Logger log = LoggerFactory.getLogger(EaiProcessService.class);

    @Autowired
    DWHttpClient httpClient;

    public Object execute(EaiRequestDataInfo requestDataInfo) throws Exception {

        Map<String, Object> result = requestDataInfo.getBody();

        String uri = String.join("/", requestDataInfo.getUrl(), requestDataInfo.getApiPath());
        log.debug("[EaiProcessService] invoke EAI ({})...", uri);

        HttpPost post = new HttpPost(uri);

        post.setEntity(new DWJsonEntity(result));

        EntityUtils.toString(post.getEntity(), StandardCharsets.UTF_8);

        String appToken = TokenProvider.getAppToken();
        String userToken = TokenProvider.getToken();

        // The JSON content type and both token headers are added on top of the IAM required
        // headers, replacing any entries with the same names.
        Map<String, String> headers = DWRequestHeaderUtils.getIamApiRequiredHeaders();

        // set custom headers
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("digi-middleware-auth-app", appToken);
        headers.put("digi-middleware-auth-user", userToken);
        // These keep their defaults when no response arrives: the model stays null and the body
        // stays empty. An empty body also results when the response has no entity or no content
        // stream.
        HttpResponseModel responseModel = null;
        String responseBody = "";
        // Try-with-resources closes the response after its body has been read; the header map
        // reaches the client through a Supplier lambda.
        try(CloseableHttpResponse response = (CloseableHttpResponse) httpClient.execute(post, (Supplier<Map>) () -> headers)) {

            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null){

                InputStream responseStream = httpEntity.getContent();
                if (responseStream != null) {
                    responseBody = IOUtils.toString(responseStream, StandardCharsets.UTF_8);
                }
            }

            int statusCode = response.getStatusLine().getStatusCode();
            responseModel = new HttpResponseModel(statusCode, responseBody);
            // Only 200 counts as success, but neither branch throws, so callers must check the
            // status code inside the returned model.
            if (statusCode != HttpStatus.SC_OK) {
                log.error("Something wrong in the process of eai services auto-registration, httpCode:{}, response({})", statusCode, responseBody);
                //fail, return model, let it enter finally
            }else{
                log.info("ESP response ==> httpCode:{}, message:{}", statusCode, responseBody);
                log.info("EAI Services have registered automatically successfully.");
                //success, let it enter finally
            }

        } catch (Exception ex) {
            // Client-reported HTTP failures are logged with their response text and not rethrown,
            // so the method returns whatever model was built, which may be null.
            if (ex instanceof DWHttpFailedException) {
                DWHttpFailedException httpEx = (DWHttpFailedException) ex;
                String responseMesg = (String) httpEx.getEntity(String.class);
                log.error("eai auto register failed! (DWHttpFailedException, response({}))", responseMesg);

            }else{
                log.error("eai auto register failed! ({})", ex);

                // Other failures rebuild the request with an empty body and pass it, with a
                // possibly null response model, to handleHttpStatus.
                HttpRequestModel requestModel = new HttpRequestModel();
                requestModel.setUrl(uri);
                requestModel.setRequestHeader(headers);
                requestModel.setRequestBody("");

                //throw the mapped exception to make 'publish' fail
                throw IAMHttpRequester.handleHttpStatus(requestModel, responseModel);
            }

        }finally {
            //let publish finished
            log.info("EAI Services finished auto-registering...");
        }

        return responseModel;
    }

}
