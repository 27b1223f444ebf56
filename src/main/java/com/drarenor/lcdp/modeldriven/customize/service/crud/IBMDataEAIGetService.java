/*
 * Declares the get operation exposed under EAI id lcdp.bmd.crud.eai.get, taking header and message
 * maps and returning an untyped result.
 */
package com.drarenor.lcdp.modeldriven.customize.service.crud;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

public interface IBMDataEAIGetService extends DWService {

    @EAIService(id = "lcdp.bmd.crud.eai.get")
    Object get(Map<String, Object> header, Map<String, Object> message) throws Exception;
}
