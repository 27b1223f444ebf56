// Stand-in for the ESP SDK's invoker: posts a RequestModel to the ESP gateway's /eai endpoint and returns its JSON answer.
package com.drarenor.athena.esp.sdk;

import com.drarenor.athena.esp.sdk.enums.InvokeTypeEnum;
import com.drarenor.athena.esp.sdk.init.EspSdkInitialize;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.google.gson.Gson;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Invoker {

    static final String EAI_PATH = "/eai";

    private static final CloseableHttpClient CLIENT = HttpClients.createDefault();
    private static final Gson GSON = new Gson();

    /**
     * POST {esp domain}/eai with headers digi-service {"prod","name"}, digi-host {"prod","ver","acct","lang"},
     * digi-tenantid, digi-eoc, digi-datakey, digi-debug (JSON, when set), then the model's own headers;
     * body = the model's JSON. A non-2xx answer is thrown as IllegalStateException.
     */
    public static ResponseModel invokeRestSync(RequestModel model) {
        if (model.getInvokeType() != null && model.getInvokeType() != InvokeTypeEnum.SYNC) {
            throw new IllegalArgumentException("only SYNC invocation is supported");
        }
        String domain = EspSdkInitialize.getEspDomain();
        if (domain == null || domain.isBlank()) {
            throw new IllegalStateException("ESP domain is not set (esp.domain)");
        }
        HttpPost post = new HttpPost(domain.replaceAll("/+$", "") + EAI_PATH);

        Map<String, String> service = new LinkedHashMap<>();
        service.put("prod", model.getServiceProd());
        service.put("name", model.getServiceName());
        post.setHeader("digi-service", GSON.toJson(service));
        Map<String, String> host = new LinkedHashMap<>();
        host.put("prod", model.getHostProd());
        host.put("ver", model.getHostVer());
        host.put("acct", model.getHostAcct());
        host.put("lang", model.getLanguage());
        post.setHeader("digi-host", GSON.toJson(host));
        if (model.getTenantId() != null) {
            post.setHeader("digi-tenantid", model.getTenantId());
        }
        if (model.getEocMap() != null) {
            post.setHeader("digi-eoc", GSON.toJson(model.getEocMap()));
        }
        if (model.getDatakeyMap() != null) {
            post.setHeader("digi-datakey", GSON.toJson(model.getDatakeyMap()));
        }
        if (!model.getDebugInfo().isEmpty()) {
            post.setHeader("digi-debug", GSON.toJson(model.getDebugInfo()));
        }
        if (model.isNeedCompress()) {
            post.setHeader("Accept-Encoding", "gzip");
        }
        model.getHeaders().forEach(post::setHeader);
        post.setEntity(new StringEntity(model.getBodyJsonString() == null ? "{}" : model.getBodyJsonString(), ContentType.APPLICATION_JSON));

        try (CloseableHttpResponse response = CLIENT.execute(post)) {
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (status < 200 || status >= 300) {
                throw new IllegalStateException("ESP call " + model.getServiceName() + " answered HTTP " + status + ": " + body);
            }
            return new ResponseModel(body);
        } catch (IOException e) {
            throw new UncheckedIOException("ESP call " + model.getServiceName() + " failed", e);
        }
    }
}
