// Stand-in for the host framework's commons-service registry: service interfaces and implementations by module.
package com.drarenor.app.service.commons.config;

import com.drarenor.app.module.DWServiceInfo;

import java.util.List;
import java.util.Map;

public class DWServiceCommonsProvider {

    private final Map<String, List<Class<?>>> interfaceServices;
    private final Map<String, List<DWServiceInfo>> implementationServices;

    public DWServiceCommonsProvider(Map<String, List<Class<?>>> interfaceServices,
                                    Map<String, List<DWServiceInfo>> implementationServices) {
        this.interfaceServices = interfaceServices;
        this.implementationServices = implementationServices;
    }

    public Map<String, List<Class<?>>> getInterfaceServices() {
        return interfaceServices;
    }

    public Map<String, List<DWServiceInfo>> getImplementationServices() {
        return implementationServices;
    }
}
