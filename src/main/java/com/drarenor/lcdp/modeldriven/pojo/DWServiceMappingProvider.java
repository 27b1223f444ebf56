/*
 * Offers a register method that receives a list of DWServiceMapping entries.
 */
package com.drarenor.lcdp.modeldriven.pojo;

import java.util.List;

public class DWServiceMappingProvider {
    /**
	 * 初始化插件，注册对应的{@link DWServiceMapping}
	 */
    public void register(List<DWServiceMapping> serviceMapping) {

    }
}
