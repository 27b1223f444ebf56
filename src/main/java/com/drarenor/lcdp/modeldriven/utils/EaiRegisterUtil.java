/*
 * Registers EAI service headers with a registration endpoint, and polls the local and product EAI
 * endpoints until they answer. Each registerService overload first checks the
 * espEnabledRegistration flag of the model-driven properties; when those properties are missing or
 * the flag is off, it returns an empty map. The overload that takes a code either hands the
 * headers to the optional event publisher or builds a registration payload through EaiInfoUtils
 * and posts it synchronously. The other two overloads always publish a Spring application event.
 * tryEaiPath blocks on tryLocalEaiPath first, so the local /eai endpoint must answer 200 before
 * the product path is polled, and both poll every five seconds with no attempt limit.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.gateway.controller.EaiInfoUtils;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.DWRequestOption;
import com.drarenor.http.client.entity.DWJsonEntity;
import com.drarenor.lcdp.modeldriven.config.ModelDrivenProperties;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.event.EaiRegDataInfo;
import com.drarenor.lcdp.modeldriven.event.EaiRegisterEventProperties;
import com.drarenor.lcdp.modeldriven.event.EaiRegisterEventPublisher;
import com.drarenor.lcdp.modeldriven.event.EaiServiceRegisterEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

/**
 * * EAI註冊util
 */
@Component
public class EaiRegisterUtil {

    private static final Logger log = LoggerFactory.getLogger(EaiRegisterUtil.class);
    /**
     * Prefix put in front of log lines so that entries from this class can be found.
     */
    private static final String CLASS_LOG_TAG = "[" + EaiRegisterUtil.class.getSimpleName() + "]";


    private final DWEAIProperties eaiProperties;
    private final DWHttpClient dwHttpClient;
    private final ApplicationEventPublisher applicationEventPublisher;
    /**
     * This field and the two below are null when the qualified bean is absent; the async branch
     * reads them only after the allNotNull check.
     */
    private final EaiRegisterEventProperties eaiRegisterEventProperties;
    private final EaiRegisterEventPublisher eaiRegisterEventPublisher;
    private final ModelDrivenProperties modelDrivenProperties;

    /**
     * Optional parameters let the context start without the event and model-driven beans, and each
     * missing one is stored as null.
     */
    @Autowired
    public EaiRegisterUtil(DWEAIProperties eaiProperties,
                           DWHttpClient dwHttpClient,
                           ApplicationEventPublisher applicationEventPublisher,
                           @Qualifier("lcdp-eai-reg-event-properties") Optional<EaiRegisterEventProperties> optionalEaiRegisterEventProperties,
                           @Qualifier("lcdp-eai-reg-event-publisher") Optional<EaiRegisterEventPublisher> optionalEaiRegisterEventPublisher,
                           @Qualifier("dw-modeldriven-properties") Optional<ModelDrivenProperties> optionalModelDrivenProperties) {
        this.eaiProperties = eaiProperties;
        this.dwHttpClient = dwHttpClient;
        this.applicationEventPublisher = applicationEventPublisher;
        this.eaiRegisterEventProperties = optionalEaiRegisterEventProperties.orElse(null);
        this.eaiRegisterEventPublisher = optionalEaiRegisterEventPublisher.orElse(null);
        this.modelDrivenProperties = optionalModelDrivenProperties.orElse(null);
    }

    /**
     * 自動生成EAI註冊項
     *
     * @param newEaiHeaders 註冊用的EaiHeader
     */
    public Object autoRegisterEAI(List<DWEAIHeader> newEaiHeaders, String code) throws Exception {
        // Delegates to the code-aware overload, so its checked exceptions reach the caller.
        return registerService(newEaiHeaders, code);
    }

    /**
     * Delegates to the overload that always publishes a Spring event and sets no model code.
     */
    public Object autoRegisterEAI(List<DWEAIHeader> newEaiHeaders) {
        return registerService(newEaiHeaders);
    }

    /**
     * call EAI服務註冊
     */
    public Object registerService(List<DWEAIHeader> newEaiHeaders, String code) throws Exception {
        // Returned as-is by the disabled and async branches, so those callers get an empty map
        // either way.
        Map<String, Object> resultValue = new HashMap<>();

        if (modelDrivenProperties == null || !modelDrivenProperties.isEspEnabledRegistration()) { // 未設定或為false時會忽略esp註冊
            log.warn("{}[registerService] 1 ignored reg esp, cause disabled(properties:eaiAutoRegistrationEnable)", CLASS_LOG_TAG);
            return resultValue;
        }

        // allNotNull must pass before isAsync is read, which keeps a missing properties bean from
        // being dereferenced; both beans present with async=true selects the event path.
        if (ObjectUtils.allNotNull(eaiRegisterEventPublisher, eaiRegisterEventProperties) && eaiRegisterEventProperties.isAsync()) {
            log.debug("{}[autoRegisterEAI] using ASync... code({}) eaiRegisterEventPublisher ({}), eaiRegisterEventProperties({})", CLASS_LOG_TAG, code, eaiRegisterEventPublisher, eaiRegisterEventProperties);
            EaiRegDataInfo eaiRegDataInfo = new EaiRegDataInfo();
            eaiRegDataInfo.setEaiHeaders(newEaiHeaders);
            eaiRegDataInfo.setModelCodeName(code);
            eaiRegDataInfo.setEaiProperties(eaiProperties);
            EaiServiceRegisterEvent dataEvent = new EaiServiceRegisterEvent(eaiRegDataInfo);
            log.debug("[autoRegisterEAI] starting call eaiRegisterEventPublisher in code({})", code);
            // Publishes through the custom publisher rather than Spring's and returns at once,
            // without waiting for registration to finish.
            eaiRegisterEventPublisher.publishDataChangeEvent(dataEvent);
            log.debug("[autoRegisterEAI] finished call eaiRegisterEventPublisher in code({})", code);
            return resultValue;
        }

        log.debug("using Sync... code({}) eaiRegisterEventPublisher({}), eaiRegisterEventProperties({})", code, eaiRegisterEventPublisher, eaiRegisterEventProperties);
        // Only the service ids are taken from the headers; the other header fields do not reach
        // the sync payload.
        List<String> newEaiServiceIds = newEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList());
        log.info("EAI Services start auto-registering code({}), newEaiServiceIds({})...", code, newEaiServiceIds);
        // Replaces the empty map with the registration payload that EaiInfoUtils builds from the
        // id supplier and the injected EAI properties.
        resultValue = EaiInfoUtils.getSrvRegInfo(() -> newEaiServiceIds, eaiProperties);

        HttpPost post = new HttpPost(EaiInfoUtils.getEAIRegSrvURL());

        post.setEntity(new DWJsonEntity(resultValue));
        EntityUtils.toString(post.getEntity(), StandardCharsets.UTF_8);
        // The same digi-action=reg header is set on every registration and probe request in this
        // class.
        post.addHeader("digi-action", "reg");
        CloseableHttpResponse response = null;
        // try-with-resources closes the response when the block ends, whatever the status.
        try (CloseableHttpResponse httpResponse = (CloseableHttpResponse) dwHttpClient.execute(post, new DWRequestOption(false))) {
            response = httpResponse;
            HttpEntity httpEntity = httpResponse.getEntity();
            // The body is read before the status so that a non-200 reply can be logged with its
            // content.
            String responseBody = getResponseBody(httpEntity);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // A non-200 status is only logged; the caller is not told through an exception.
            if (statusCode != HttpStatus.SC_OK) {
                log.error("Something wrong in the process of eai services auto-registration...");
                log.error(responseBody);
            } else {
                log.info("EAI Services have registered automatically.");
            }
        } catch (Exception e) {
            log.error("eai auto register failed!", e);
        }
        // Unlike the other branches, which return a Map, this returns the HTTP response object, or
        // null after a caught failure.
        return response;
    }

    /**
     * Does not check the async properties; it always publishes a Spring event, and the model code
     * is left unset.
     */
    public Object registerService(List<DWEAIHeader> newEaiHeaders) {
        Map<String, Object> resultValue = new HashMap<>();

        if (modelDrivenProperties == null || !modelDrivenProperties.isEspEnabledRegistration()) { // 未設定或為false時會忽略esp註冊
            log.warn("{}[registerService] 2 ignored reg esp, cause disabled(properties:eaiAutoRegistrationEnable)", CLASS_LOG_TAG);
            return resultValue;
        }

        log.debug("{}[registerService] using ASync(eaiRegisterEventPublisher), eaiRegisterEventProperties({})", CLASS_LOG_TAG, eaiRegisterEventProperties);
        EaiRegDataInfo eaiRegDataInfo = new EaiRegDataInfo();
        eaiRegDataInfo.setEaiHeaders(newEaiHeaders);
        eaiRegDataInfo.setEaiProperties(eaiProperties);
        EaiServiceRegisterEvent dataEvent = new EaiServiceRegisterEvent(eaiRegDataInfo);
        // Delivery and threading are left to Spring's event publisher and its listeners.
        applicationEventPublisher.publishEvent(dataEvent);
        return resultValue;
    }

    /**
     * The eaiProperties parameter shadows the field, so the event carries the caller's properties
     * instead of the injected ones.
     */
    public Object registerService(List<DWEAIHeader> newEaiHeaders, DWEAIProperties eaiProperties) {
        Map<String, Object> resultValue = new HashMap<>();

        if (modelDrivenProperties == null || !modelDrivenProperties.isEspEnabledRegistration()) { // 未設定或為false時會忽略esp註冊
            log.warn("{}[registerService] 3 ignored reg esp, cause disabled(properties:eaiAutoRegistrationEnable)", CLASS_LOG_TAG);
            return resultValue;
        }

        log.debug("{}[registerService] using ASync...  eaiRegisterEventPublisher ({}), eaiRegisterEventProperties({})", CLASS_LOG_TAG, eaiRegisterEventPublisher, eaiRegisterEventProperties);
        EaiRegDataInfo eaiRegDataInfo = new EaiRegDataInfo();
        // The model code comes from ModelDrivenContext for the current call, so this must run
        // where that context has been set.
        eaiRegDataInfo.setModelCodeName(ModelDrivenContext.getContext().getCode());
        eaiRegDataInfo.setEaiHeaders(newEaiHeaders);
        eaiRegDataInfo.setEaiProperties(eaiProperties);
        EaiServiceRegisterEvent dataEvent = new EaiServiceRegisterEvent(eaiRegDataInfo);
        applicationEventPublisher.publishEvent(dataEvent);
        return resultValue;
    }

    public static String getEaiServicePrefixOfProd(String prod) {
        // A null prod throws NullPointerException from toLowerCase; the lowercased text is then
        // handed to ModelStringUtil.
        return ModelStringUtil.replaceUnderScoreAndDashToDot(prod.toLowerCase());
    }

    /**
     * Blocks the calling thread until the local endpoint and then eaiRegProdPath both answer 200.
     */
    public HttpResponse tryEaiPath(String eaiRegProdPath) throws UnsupportedEncodingException, InterruptedException {
        // The returned local response is discarded; only the wait matters here.
        tryLocalEaiPath();
        // An empty JSON object serves as the probe body.
        String body = "{}";

        HttpPost post = new HttpPost(eaiRegProdPath);
        post.setEntity(new DWJsonEntity(body));
        post.setHeader("digi-action", "reg");
        String threadName = Thread.currentThread().getName();
        int retryCount = 0;
        // The loop ends only on a 200 response or on an exception that escapes, such as
        // InterruptedException from the sleep.
        while (true) {

            // Only IOException is caught; other exceptions from execute leave the method.
            try (CloseableHttpResponse httpResponse = (CloseableHttpResponse) dwHttpClient.execute(post, new DWRequestOption(false))) {
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    log.info("{}[tryEaiPath-{}] TH:{} >>> '{}' invoke success", CLASS_LOG_TAG, retryCount, threadName, eaiRegProdPath);
                    return httpResponse;
                } else {
                    log.error("{}[tryEaiPath-{}] TH:{} >>> '{}' is not ready to be invoked(localEai passed), responseStatus is {}, it'll be retry after 5 seconds",
                            CLASS_LOG_TAG, retryCount, threadName, eaiRegProdPath, statusCode);
                }
            } catch (IOException e) {
                log.error("{}[tryEaiPath-{}] TH:{} >>> Type-1 '{}' is not ready to be invoked, caused by exception:{}", CLASS_LOG_TAG, retryCount, threadName, eaiRegProdPath, ExceptionUtils.getMessage(e));
                retryCount++;
            }
            log.error("{}[tryEaiPath-{}] TH:{} >>> Type-2 '{}' is not ready and sleep 5 seconds", CLASS_LOG_TAG, retryCount, threadName, eaiRegProdPath);
            // Fixed five-second wait between attempts, with no backoff and no attempt limit.
            Thread.sleep(5000L);
            retryCount++;
        }
    }

    /**
     * Polls the application's own /eai endpoint on the loopback address.
     */
    public HttpResponse tryLocalEaiPath() throws UnsupportedEncodingException, InterruptedException {
        String localIp = "127.0.0.1";
        String localPort = DWApplicationConfigUtils.getProperty("serverPort");
        String localServiceUri = String.format("http://%s:%s/eai", localIp, localPort);
        int retryCount = 0;
        String body = "{}";
        HttpPost post = new HttpPost(localServiceUri);
        post.setEntity(new DWJsonEntity(body));
        post.setHeader("digi-action", "reg");
        String threadName = Thread.currentThread().getName();

        // Same retry shape as tryEaiPath: it returns on 200 and otherwise sleeps five seconds and
        // tries again.
        while (true) {
            try (CloseableHttpResponse response = (CloseableHttpResponse) dwHttpClient.execute(post, new DWRequestOption(false))) {
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    log.info("{}[tryLocalEaiPath-{}] TH:{} >>> '{}' invoke success", CLASS_LOG_TAG, retryCount, threadName, localServiceUri);
                    return response;
                } else {
                    log.error("{}[tryLocalEaiPath-{}] TH:{} >>> '{}' is not ready to be invoked, responseStatus is {}, it'll be retry after 5 seconds",
                            CLASS_LOG_TAG, retryCount, threadName, localServiceUri, statusCode);
                }
            } catch (IOException e) {
                log.error("{}[tryLocalEaiPath-{}] TH:{} >>> Type-1 '{}' is not ready to be invoked(will sleep 5 seconds), caused by exception:{}", CLASS_LOG_TAG, retryCount, threadName, localServiceUri, ExceptionUtils.getMessage(e));
                retryCount++;
            }
            log.error("{}[tryLocalEaiPath-{}] TH:{} >>> Type-2 '{}' is not ready and sleep 5 seconds", CLASS_LOG_TAG, retryCount, threadName, localServiceUri);
            Thread.sleep(5000);
            retryCount++;
        }
    }

    /**
     * Uses the dwHttpClient parameter, which shadows the field. A reply counts as success only
     * when it has status 200 and carries no non-empty error or errorCode value.
     */
    public HttpResponse retryRegProdApSrv(HttpPost post, DWHttpClient dwHttpClient) {
        long iRetryInterval = 5000;
        while (true) {
            log.info("retryRegProdApSrv --> url({})", post.getURI());
            try (CloseableHttpResponse response = (CloseableHttpResponse) dwHttpClient.execute(post, new DWRequestOption(false))) {
                HttpEntity httpEntity = response.getEntity();
                // The body is read before the status check, since both the failure logs and the
                // JSON parse need it.
                String responseBody = getResponseBody(httpEntity);
                int statusCode = response.getStatusLine().getStatusCode();
                // On a non-200 status it sleeps the interval, and continue closes this response
                // and sends the same post again.
                if (statusCode != HttpStatus.SC_OK) {
                    log.error("retryRegProdApSrv Something wrong in the process of eai services auto-registration, httpCode:{}, response:{}", statusCode, responseBody);
                    Thread.sleep(iRetryInterval);
                    continue;
                }
                // The body is parsed with the shared Gson instance into a generic map.
                Map<String, Object> responseBodyMap = DWGsonProvider.getGson().fromJson(responseBody, Map.class);

                // error is checked before errorCode. For {"errorCode":"E1"} the value is E1 and
                // the call is retried. For {"error":"","errorCode":"E1"} the empty error wins,
                // errorCode is never read, and the call is treated as success.
                String errorOrCodeValue = "";
                if (responseBodyMap.containsKey("error")) {
                    errorOrCodeValue = (String) responseBodyMap.get("error");
                } else if (responseBodyMap.containsKey("errorCode")) {
                    errorOrCodeValue = (String) responseBodyMap.get("errorCode");
                }

                if (StringUtils.isNotEmpty(errorOrCodeValue)) {

                    log.info("retryRegProdApSrv failed,  httpCode:{}, error({}), response:{}", statusCode, errorOrCodeValue, responseBody);
                    // The response is marked 417 before sleeping and retrying.
                    response.setStatusCode(HttpStatus.SC_EXPECTATION_FAILED);

                    Thread.sleep(iRetryInterval);
                    log.info("ESP response ==> httpCode:{}, message:{}", statusCode, responseBody);
                    continue;
                }
                log.info("retryRegProdApSrv success, httpCode:{}, error({}), response:{}", statusCode, errorOrCodeValue, post.getURI());
                log.info("EAI Services have registered automatically. responseReturn({})", response);
                return response;
            } catch (InterruptedException e) {
                log.error("Type-1  eai auto register failed!", e);
                Thread.currentThread().interrupt();
                return null;
            } catch (IOException e) {
                log.error("Type-1  eai auto register failed!", e);
                try {
                    Thread.sleep(iRetryInterval);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    /**
     * Returns an empty string when the entity or its content stream is null; otherwise it decodes
     * the stream as UTF-8.
     */
    private static String getResponseBody(HttpEntity httpEntity) throws IOException {
        String responseBody = "";
        if (httpEntity != null) {
            InputStream responseStream = httpEntity.getContent();
            if (responseStream != null) {
                responseBody = IOUtils.toString(responseStream, StandardCharsets.UTF_8);
            }
        }
        return responseBody;
    }
}
