// Stand-in for the host framework's HTTP request option: whether a non-2xx answer is thrown as DWHttpFailedException.
package com.drarenor.http.client;

public class DWRequestOption {

    private final boolean throwOnHttpError;

    public DWRequestOption(boolean throwOnHttpError) {
        this.throwOnHttpError = throwOnHttpError;
    }

    public boolean isThrowOnHttpError() {
        return throwOnHttpError;
    }
}
