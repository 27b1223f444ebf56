/*
 * Declares the EAI entry points that change a model design, one for update and one for delete.
 * Each takes the header and message body maps, is bound to its id by @EAIService, and may throw
 * any exception to the caller.
 */
package com.drarenor.lcdp.modeldriven.service;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

import org.springframework.validation.annotation.Validated;

/**
 * 建模数据操作服务
 *
 */
@Validated
public interface IEAIModelDrivenDesignService extends DWService {
    /**
     * put
     *
     * @param headers
     * @param messageBody
     * @return
     */
    @EAIService(id = "modeldriven.schema.update")
    Object putModelDesign(Map<String, Object> headers,
                   Map<String, Object> messageBody) throws Exception;

    /**
     * Uses the same map-based signature as the update call.
     */
    @EAIService(id = "modeldriven.schema.delete")
    Object deleteModelDesign(Map<String, Object> headers,
                   Map<String, Object> messageBody) throws Exception;
}
