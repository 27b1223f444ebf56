/*
 * Plain holder pairing a target product with a BMD service name; both start null and change only
 * through their setters.
 */
package com.drarenor.lcdp.modeldriven.customize.pojo;

public class BMDataLayerInvokeInfo {

    private String targetProd;

    private String bmdServiceName;

    public String getTargetProd() {
        return targetProd;
    }

    public void setTargetProd(String targetProd) {
        this.targetProd = targetProd;
    }

    public String getBmdServiceName() {
        return bmdServiceName;
    }

    public void setBmdServiceName(String bmdServiceName) {
        this.bmdServiceName = bmdServiceName;
    }
}
