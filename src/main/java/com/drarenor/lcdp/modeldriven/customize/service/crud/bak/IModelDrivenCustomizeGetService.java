/*
 * Plain get contract over header and message maps that declares no checked exception.
 */
package com.drarenor.lcdp.modeldriven.customize.service.crud.bak;

import java.util.Map;

public interface IModelDrivenCustomizeGetService {
    Object get(Map<String, Object> header, Map<String, Object> message);

}
