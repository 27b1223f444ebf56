// Stand-in for the host framework's commons-service registry: service interfaces by module (the implementations
// it is given are not read).
package com.drarenor.app.service.commons.config;

import com.drarenor.app.module.DWServiceInfo;

import java.util.List;
import java.util.Map;

public class DWServiceCommonsProvider {

    private final Map<String, List<Class<?>>> interfaceServices;

    public DWServiceCommonsProvider(Map<String, List<Class<?>>> interfaceServices,
                                    Map<String, List<DWServiceInfo>> implementationServices) {
        this.interfaceServices = interfaceServices;
    }

    public Map<String, List<Class<?>>> getInterfaceServices() {
        return interfaceServices;
    }
}
