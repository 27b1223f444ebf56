/*
 * Holds a prod and a targetProd value as plain strings, both null until set. ModelDTO and
 * ModelOidDTO carry it as their app information.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;

public class ModelAppInfoDTO implements Serializable {

    private static final long serialVersionUID = 1905122041950251207L;

    private String prod;
    private String targetProd;

    public String getProd() {
        return prod;
    }

    public void setProd(String prod) {
        this.prod = prod;
    }

    public String getTargetProd() {
        return targetProd;
    }

    public void setTargetProd(String targetProd) {
        this.targetProd = targetProd;
    }
}
