/*
 * Declares the delete operation exposed under EAI id lcdp.bmd.crud.eai.delete; it receives header
 * and body maps and may throw any exception.
 */
package com.drarenor.lcdp.modeldriven.customize.service.crud;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

/**
 * 删除类接口
 */
public interface IBMDataEAIDeleteService extends DWService{
    @EAIService(id = "lcdp.bmd.crud.eai.delete")
    Object delete(Map<String, Object> header, Map<String, Object> body) throws Exception;

}
