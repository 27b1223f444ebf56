// Stand-in for the host framework's EAI service parser: turns @EAIService interface methods into EAI headers and registers them.
package com.drarenor.app.service.eai;

import com.drarenor.app.service.AllowAnonymous;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DWEAIServiceDefinitionParser extends DWServiceDefinitionParser {

    public DWEAIServiceDefinitionParser(DWEAIHeaderRepository repository) {
        super(repository);
    }

    /**
     * Registers one header per @EAIService method of each interface under the module.
     */
    public List<DWEAIHeader> parse(String module, List<Class<?>> serviceInterfaces) {
        List<DWEAIHeader> headers = new ArrayList<>();
        for (Class<?> serviceInterface : serviceInterfaces) {
            for (Method method : serviceInterface.getMethods()) {
                EAIService eaiService = method.getAnnotation(EAIService.class);
                if (eaiService != null) {
                    DWEAIHeader header = new DWEAIHeader(module, eaiService.id(), serviceInterface);
                    header.setMappingMethod(method, method.isAnnotationPresent(AllowAnonymous.class));
                    headers.add(header);
                }
            }
        }
        registerHeader(module, headers);
        return headers;
    }

    // The project reaches this by reflection to (re)register refreshed headers.
    public void registerHeader(List<DWEAIHeader> headers) {
        Map<String, List<DWEAIHeader>> byModule = new LinkedHashMap<>();
        for (DWEAIHeader header : headers) {
            byModule.computeIfAbsent(header.getModuleName(), k -> new ArrayList<>()).add(header);
        }
        for (Map.Entry<String, List<DWEAIHeader>> entry : byModule.entrySet()) {
            registerHeader(entry.getKey(), entry.getValue());
        }
    }
}
