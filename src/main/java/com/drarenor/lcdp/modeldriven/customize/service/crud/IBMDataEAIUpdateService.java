/*
 * Declares the update operation exposed under EAI id lcdp.bmd.crud.eai.update; it receives header
 * and body maps and may throw any exception.
 */
package com.drarenor.lcdp.modeldriven.customize.service.crud;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

/**
 * 修改类接口
 */
public interface IBMDataEAIUpdateService extends DWService{

    @EAIService(id = "lcdp.bmd.crud.eai.update")
    Object update(Map<String, Object> header, Map<String, Object> body) throws Exception;

}
