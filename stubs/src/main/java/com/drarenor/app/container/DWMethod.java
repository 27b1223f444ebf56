// Stand-in for the host framework's method wrapper: the interface method a service header maps to.
package com.drarenor.app.container;

import java.lang.reflect.Method;

public class DWMethod {

    private final Method method;

    public DWMethod(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    public String getMethodName() {
        return method.getName();
    }
}
