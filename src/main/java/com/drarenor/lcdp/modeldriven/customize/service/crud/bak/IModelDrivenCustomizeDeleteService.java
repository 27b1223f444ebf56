/*
 * Plain delete contract over header and message maps, with no EAI id or DWService parent.
 */
package com.drarenor.lcdp.modeldriven.customize.service.crud.bak;

import java.util.Map;

public interface IModelDrivenCustomizeDeleteService {

    Object delete(Map<String, Object> header, Map<String, Object> message) throws Exception;

}
