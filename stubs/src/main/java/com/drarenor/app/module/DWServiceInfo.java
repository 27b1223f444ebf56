// Stand-in for the host framework's service registration entry: module, service interface and its implementation.
package com.drarenor.app.module;

public class DWServiceInfo {

    private final String moduleName;
    private final Class<?> serviceInterface;
    private final Class<?> implementation;

    public DWServiceInfo(String moduleName, Class<?> serviceInterface, Class<?> implementation) {
        this.moduleName = moduleName;
        this.serviceInterface = serviceInterface;
        this.implementation = implementation;
    }

    public String getModuleName() {
        return moduleName;
    }

    public Class<?> getServiceInterface() {
        return serviceInterface;
    }

    public Class<?> getImplementation() {
        return implementation;
    }
}
