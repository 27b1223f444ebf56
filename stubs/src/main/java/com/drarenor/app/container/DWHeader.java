// Stand-in for the host framework's service header: names a service of a module and the interface that serves it.
package com.drarenor.app.container;

public class DWHeader {

    private final String moduleName;
    private final String serviceName;
    private final Class<?> serviceType;

    public DWHeader(String moduleName, String serviceName, Class<?> serviceType) {
        this.moduleName = moduleName;
        this.serviceName = serviceName;
        this.serviceType = serviceType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Class<?> getServiceType() {
        return serviceType;
    }
}
