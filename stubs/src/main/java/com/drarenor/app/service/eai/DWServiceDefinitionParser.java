// Stand-in for the host framework's base service-definition parser: puts parsed service headers into the header registry.
package com.drarenor.app.service.eai;

import com.drarenor.app.container.DWHeader;

import java.util.List;

public abstract class DWServiceDefinitionParser {

    protected final DWEAIHeaderRepository repository;

    protected DWServiceDefinitionParser(DWEAIHeaderRepository repository) {
        this.repository = repository;
    }

    // The project reaches this by reflection on the superclass of DWEAIServiceDefinitionParser.
    @SuppressWarnings("unchecked")
    public void registerHeader(String module, List headers) {
        repository.register(module, (List<DWHeader>) headers);
    }
}
