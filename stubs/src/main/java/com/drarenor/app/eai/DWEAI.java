// Stand-in for the host framework's remote EAI call: posts std_data.parameter to the EAI server and hands back the answer's parameter.
package com.drarenor.app.eai;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceContext;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DWEAI {

    /** Path of the EAI call on the EAI server. */
    public static final String EAI_PATH = "/CROSS/RESTful";

    private final DWEAIProperties properties;
    private final String targetProd;
    private final String eaiServiceId;
    private final Map<String, Object> parameter;
    private final Map<String, String> customHeader = new LinkedHashMap<>();

    DWEAI(DWEAIProperties properties, String targetProd, String eaiServiceId, Map<String, Object> parameter) {
        this.properties = properties;
        this.targetProd = targetProd;
        this.eaiServiceId = eaiServiceId;
        this.parameter = parameter;
    }

    public Map<String, String> getCustomHeader() {
        return customHeader;
    }

    /**
     * POSTs {"std_data":{"parameter":...}} with headers digi-service {"prod","name"}, digi-host {"prod","ver"}
     * and the caller's token; answers std_data.parameter, or throws DWEaiException when
     * std_data.execution.code is not "0" or the HTTP status is not 200.
     */
    public Map<String, Object> execute() throws IOException {
        Gson gson = DWGsonProvider.getGson();
        Map<String, Object> digiService = new LinkedHashMap<>();
        digiService.put("prod", targetProd);
        digiService.put("name", eaiServiceId);
        Map<String, Object> digiHost = new LinkedHashMap<>();
        digiHost.put("prod", properties.getHostProd());
        digiHost.put("ver", DWApplicationConfigUtils.getProperty("eaiHostVer"));
        Map<String, Object> stdData = new HashMap<>();
        stdData.put("parameter", parameter != null ? parameter : new HashMap<>());
        Map<String, Object> body = new HashMap<>();
        body.put("std_data", stdData);

        HttpPost post = new HttpPost(properties.getServerUrl() + EAI_PATH);
        post.setHeader("digi-service", gson.toJson(digiService));
        post.setHeader("digi-host", gson.toJson(digiHost));
        String token = DWServiceContext.getContext().getToken();
        if (token != null) {
            post.setHeader("token", token);
        }
        customHeader.forEach(post::setHeader);
        post.setEntity(new StringEntity(gson.toJson(body), ContentType.APPLICATION_JSON));

        String responseBody;
        int status;
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            status = response.getStatusLine().getStatusCode();
            responseBody = response.getEntity() != null
                ? EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8) : "";
        }
        if (status != HttpStatus.SC_OK) {
            throw new DWEaiException(String.valueOf(status), eaiServiceId + " answered HTTP " + status + ": " + responseBody);
        }
        JsonElement answer = JsonParser.parseString(responseBody);
        if (!answer.isJsonObject() || !(answer.getAsJsonObject().get("std_data") instanceof JsonObject)) {
            throw new DWEaiException("-1", eaiServiceId + " answered without std_data: " + responseBody);
        }
        DWEAIResult eaiResult = gson.fromJson(answer, DWEAIResult.class);
        String code = eaiResult.getCode() != null ? eaiResult.getCode() : "0";
        if (!"0".equals(code)) {
            DWEaiException exception = new DWEaiException(code, eaiResult.getDescription());
            exception.setDescription(eaiResult.getDescription());
            exception.setSqlCode(eaiResult.getSqlCode());
            throw exception;
        }
        Map<String, Object> result = eaiResult.getParameter();
        return result != null ? result : new HashMap<>();
    }
}
