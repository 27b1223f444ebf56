/*
 * Holds per-technology lists of headers, keyed by a string id, for any header type that extends
 * DWHeader.
 */
package com.drarenor.lcdp.modeldriven.pojo;

import com.drarenor.app.container.DWHeader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TechEaiData<H extends DWHeader> {

    /**
     * key => category.tech id, value => list of EAIHeader datas.
     */
    protected Map<String, List<H>> techHeaders = new HashMap<>();


    public Map<String, List<H>> getTechHeaders() {
        return techHeaders;
    }

    /**
     * Replaces the initial empty HashMap with the given map, which may be null.
     */
    public void setTechHeaders(Map<String, List<H>> techHeaders) {
        this.techHeaders = techHeaders;
    }


}
