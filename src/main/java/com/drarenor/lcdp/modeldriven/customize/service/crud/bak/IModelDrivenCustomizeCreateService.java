/*
 * Plain create contract over header and message maps, with no EAI id or DWService parent.
 */
package com.drarenor.lcdp.modeldriven.customize.service.crud.bak;

import java.util.Map;

public interface IModelDrivenCustomizeCreateService {

    Object create(Map<String, Object> header, Map<String, Object> message) throws Exception;
}
