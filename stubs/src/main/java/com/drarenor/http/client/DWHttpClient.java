// Stand-in for the host framework's HTTP client bean: hands requests on to Apache HttpClient 4.
package com.drarenor.http.client;

import com.drarenor.http.client.exception.DWHttpFailedException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

public class DWHttpClient {

    private final CloseableHttpClient client = HttpClients.createDefault();

    /** Sends the request; the caller closes the response. With option true a non-2xx answer is thrown. */
    public CloseableHttpResponse execute(HttpUriRequest request, DWRequestOption option) {
        CloseableHttpResponse response;
        try {
            response = client.execute(request);
        } catch (IOException e) {
            throw new UncheckedIOException("HTTP " + request.getMethod() + " " + request.getURI() + " failed", e);
        }
        int status = response.getStatusLine().getStatusCode();
        if (option != null && option.isThrowOnHttpError() && (status < 200 || status >= 300)) {
            try (CloseableHttpResponse failed = response) {
                String body = failed.getEntity() == null ? "" : EntityUtils.toString(failed.getEntity(), StandardCharsets.UTF_8);
                throw new DWHttpFailedException(status, body);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return response;
    }

    /** Sets the supplied headers on the request, then sends it (non-2xx answers are returned, not thrown). */
    public CloseableHttpResponse execute(HttpUriRequest request, Supplier<Map> headerSupplier) {
        Map<?, ?> headers = headerSupplier.get();
        if (headers != null) {
            headers.forEach((name, value) -> request.setHeader(String.valueOf(name), value == null ? null : String.valueOf(value)));
        }
        return execute(request, new DWRequestOption(false));
    }
}
