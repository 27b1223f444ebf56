/*
 * Declares a Spring-validated service contract with two operations, each taking request and header
 * maps and registered under its own EAI service id.
 */
package com.drarenor.lcdp.modeldriven.service;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

import org.springframework.validation.annotation.Validated;

@Validated
public interface IModelDesignService extends DWService {

    /**
     * The return type is Object, so callers must cast the result themselves.
     */
    @EAIService(id = "modeldriven.schema.update2")
    Object putModelSchema(Map<String, Object> request, Map<String, Object> header) throws Exception;

    @EAIService(id = "modeldriven.schema.delete2")
    Object deleteModelSchema(Map<String, Object> request, Map<String, Object> header) throws Exception;
}
