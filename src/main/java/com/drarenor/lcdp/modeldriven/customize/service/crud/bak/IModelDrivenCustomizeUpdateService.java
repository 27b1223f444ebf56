/*
 * Plain update contract over header and body maps, with no EAI id or DWService parent.
 */
package com.drarenor.lcdp.modeldriven.customize.service.crud.bak;

import java.util.Map;

public interface IModelDrivenCustomizeUpdateService {
    Object update(Map<String, Object> header, Map<String, Object> body) throws Exception;
}
