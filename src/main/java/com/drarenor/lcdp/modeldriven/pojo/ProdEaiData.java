/*
 * Pairs a product name with a list of per-technology header data, all typed with the service
 * header class.
 */
package com.drarenor.lcdp.modeldriven.pojo;

import com.drarenor.app.service.eai.DWEAIHeader;

import java.util.List;

public class ProdEaiData {
    private String prod;
    /**
     * Starts null; each element maps ids to header lists, as defined in TechEaiData.
     */
    private List<TechEaiData<DWEAIHeader>> techEaiData;

    public String getProd() {
        return prod;
    }

    public void setProd(String prod) {
        this.prod = prod;
    }

    public List<TechEaiData<DWEAIHeader>> getTechEaiData() {
        return techEaiData;
    }

    public void setTechEaiData(List<TechEaiData<DWEAIHeader>> techEaiData) {
        this.techEaiData = techEaiData;
    }
}
