// Stand-in for the host framework's EAI header: an EAI service id bound to a method of a service interface.
package com.drarenor.app.service.eai;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.container.DWMethod;

import java.lang.reflect.Method;

public class DWEAIHeader extends DWHeader {

    private DWMethod mappingMethod;

    public DWEAIHeader(String moduleName, String eaiServiceId, Class<?> serviceType) {
        super(moduleName, eaiServiceId, serviceType);
    }

    public String getEAIServiceId() {
        return getServiceName();
    }

    public DWMethod getMappingMethod() {
        return mappingMethod;
    }

    // The project reaches both variants by reflection; this host checks no sign-in, so the flag is not kept.
    public void setMappingMethod(Method method, boolean allowAnonymous) {
        this.mappingMethod = new DWMethod(method);
    }

    public void setMappingMethod(Method method, Boolean allowAnonymous) {
        this.mappingMethod = new DWMethod(method);
    }
}
