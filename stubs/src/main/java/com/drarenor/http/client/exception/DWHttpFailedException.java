// Stand-in for the host framework's HTTP failure: a non-2xx answer with its status and body.
package com.drarenor.http.client.exception;

import com.drarenor.app.json.gson.DWGsonProvider;

public class DWHttpFailedException extends RuntimeException {

    private final int statusCode;
    private final String body;

    public DWHttpFailedException(int statusCode, String body) {
        super("HTTP " + statusCode + ": " + body);
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The response body as String, or read from its JSON into the given type. */
    @SuppressWarnings("unchecked")
    public <T> T getEntity(Class<T> type) {
        if (type == String.class) {
            return (T) body;
        }
        return DWGsonProvider.getGson().fromJson(body, type);
    }
}
