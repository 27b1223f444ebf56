// Stand-in for the host framework's invocation target: a service header and the method to run.
package com.drarenor.app.container;

public class DWTargetAPI {

    private final DWHeader header;
    private final DWMethod method;

    public DWTargetAPI(DWHeader header, DWMethod method) {
        this.header = header;
        this.method = method;
    }

    public DWHeader getHeader() {
        return header;
    }

    public DWMethod getMethod() {
        return method;
    }
}
