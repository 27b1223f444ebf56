/*
 * Registers a batch of EAI service ids with the registration endpoint in one HTTP POST. It builds
 * the body from the ids and the injected DWEAIProperties through EaiInfoUtils. It then adds the
 * action, content-type and app-token headers and sends the request with DWHttpClient. The response
 * is read only to be logged.
 */
package com.drarenor.lcdp.modeldriven.event;

import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.persistconn.TokenProvider;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.gateway.controller.EaiInfoUtils;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.DWRequestOption;
import com.drarenor.http.client.entity.DWJsonEntity;
import com.drarenor.http.client.exception.DWHttpFailedException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EaiRegisterProcessor {
    private static final Logger log = LoggerFactory.getLogger(EaiRegisterProcessor.class);
    private static final String CLASS_LOG_TAG = "["+EaiRegisterProcessor.class.getSimpleName()+"]";

    @Autowired
    DWHttpClient dwHttpClient;

    @Autowired
    DWEAIProperties eaiProperties;

    /**
     * Failures of the HTTP call itself are caught and logged here. Anything thrown before the try,
     * such as while building the body or getting the app token, propagates to the caller.
     */
    public void execute(EaiRegDataInfo dataInfo) throws Exception {
        List<DWEAIHeader> newEaiHeaders = dataInfo.getEaiHeaders();
        String modelCode = dataInfo.getModelCodeName();

        List<String> newEaiServiceIds = newEaiHeaders.stream()
                .map(DWEAIHeader::getEAIServiceId)
                .collect(Collectors.toList());
        log.info("{} code({}) EAI Services start auto-registering ({})...", CLASS_LOG_TAG, modelCode, newEaiServiceIds);

        // The body is built from the injected DWEAIProperties, not from the properties carried in
        // dataInfo.
        Map<String, Object> result = EaiInfoUtils.getSrvRegInfo(() -> newEaiServiceIds, eaiProperties);

        HttpPost post = new HttpPost(EaiInfoUtils.getEAIRegSrvURL());
        post.setEntity(new DWJsonEntity(result));

        EntityUtils.toString(post.getEntity(), StandardCharsets.UTF_8);

        post.addHeader("digi-action", "reg");
        post.addHeader("Content-Type", "application/json; charset=utf-8");

        String appToken = TokenProvider.getAppToken();
        // The app token comes from TokenProvider; the user token kept in the data info's extra map
        // is not sent.
        post.addHeader("digi-middleware-auth-app", appToken);

        // The try-with-resources closes the response whichever branch runs.
        try (CloseableHttpResponse response = (CloseableHttpResponse) dwHttpClient.execute(post, new DWRequestOption(false))) {
            // Stays empty when the response has no entity or no content stream, so the error log
            // never prints null.
            String responseBody = "";
            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {
                InputStream responseStream = httpEntity.getContent();
                if (responseStream != null) {
                    responseBody = IOUtils.toString(responseStream, StandardCharsets.UTF_8);
                }
            }
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success: a 201 or a 204, for example, takes the error branch and
            // logs the body.
            if (statusCode != HttpStatus.SC_OK) {
                log.error("{} code({}) Something wrong for registering eai services, httpCode:{}, response({})", CLASS_LOG_TAG, modelCode, statusCode, responseBody);
            } else {
                log.info("{} code({}) EAI Services have registered automatically successfully.", CLASS_LOG_TAG, modelCode);
            }
        } catch (Exception e) {
            // A DWHttpFailedException carries the server's response, so its body is logged instead
            // of the exception.
            if (e instanceof DWHttpFailedException) {
                String responseMesg = ((DWHttpFailedException) e).getEntity(String.class);
                log.error("{} code({}) eai auto register failed! (DWHttpFailedException, response({}))", CLASS_LOG_TAG, modelCode, responseMesg);
            } else {
                log.error("{} code({}) eai auto register failed! ({})", CLASS_LOG_TAG, modelCode, e);
            }
        } finally {
            // Logged on every path, whether the call succeeded or failed.
            log.info("{} code({}) EAI Services finished auto-registering...", CLASS_LOG_TAG, modelCode);
        }
    }

}
