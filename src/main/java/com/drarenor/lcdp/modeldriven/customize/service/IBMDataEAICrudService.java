/*
 * Declares the single operation behind EAI id lcdp.bmd.crud.code.get, marked AllowAnonymous, which
 * returns service mappings together with child table information.
 */
package com.drarenor.lcdp.modeldriven.customize.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

public interface IBMDataEAICrudService extends DWService {

    @EAIService(id = "lcdp.bmd.crud.code.get")
    @AllowAnonymous
    Object getBMCode(Map<String, Object> header, Map<String, Object> message) throws Exception;
}
