/*
 * Declares the create operation exposed under EAI id lcdp.bmd.crud.eai.create, taking header and
 * message maps and returning an untyped result.
 */
package com.drarenor.lcdp.modeldriven.customize.service.crud;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

public interface IBMDataEAICreateService extends DWService {

    @EAIService(id = "lcdp.bmd.crud.eai.create")
    Object create(Map<String, Object> header, Map<String, Object> message) throws Exception;
}
