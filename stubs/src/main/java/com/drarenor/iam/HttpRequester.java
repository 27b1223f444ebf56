// Stand-in for the IAM client's HTTP sender: performs the request a HttpRequestModel describes with Apache HttpClient 4.
package com.drarenor.iam;

import com.drarenor.app.service.restful.DWRequestMethod;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class HttpRequester {

    private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

    /** Sends the request (POST is the only method callers use) and returns status and body; timeouts of 0 or less keep the client's defaults. */
    public static HttpResponseModel submitRequest(HttpRequestModel model) {
        if (model.getRequestMethod() != null && model.getRequestMethod() != DWRequestMethod.POST) {
            throw new IllegalArgumentException("unsupported request method " + model.getRequestMethod());
        }
        HttpPost post = new HttpPost(model.getUrl());
        post.setConfig(RequestConfig.custom()
            .setConnectTimeout(timeout(model.getConnectionTimeout()))
            .setSocketTimeout(timeout(model.getSoTimeout()))
            .setConnectionRequestTimeout(timeout(model.getConnectionPoolRequestTimeout()))
            .build());
        if (model.getRequestHeader() != null) {
            model.getRequestHeader().forEach(post::setHeader);
        }
        Charset charset = charset(model.getCharSet());
        if (model.getRequestBody() != null) {
            post.setEntity(new StringEntity(model.getRequestBody(), charset));
        }
        if (post.getFirstHeader("Content-Type") == null && model.getContentType() != null) {
            post.setHeader("Content-Type", model.getContentType() + ";charset=" + charset.name());
        }
        HttpContext context = model.getHttpContext() instanceof HttpContext ? (HttpContext) model.getHttpContext() : null;
        try (CloseableHttpResponse response = CLIENT.execute(post, context)) {
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), charset);
            return new HttpResponseModel(response.getStatusLine().getStatusCode(), body);
        } catch (IOException e) {
            throw new UncheckedIOException("HTTP POST " + model.getUrl() + " failed", e);
        }
    }

    private static int timeout(int value) {
        return value > 0 ? value : -1;
    }

    // Accepts "UTF-8" as well as "charset=UTF-8"; UTF-8 when not set.
    private static Charset charset(String value) {
        if (value == null || value.isBlank()) {
            return StandardCharsets.UTF_8;
        }
        String name = value.trim();
        if (name.toLowerCase().startsWith("charset=")) {
            name = name.substring("charset=".length());
        }
        return Charset.forName(name);
    }
}
