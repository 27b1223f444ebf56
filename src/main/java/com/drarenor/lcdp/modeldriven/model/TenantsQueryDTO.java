/*
 * Query payload naming a code and an optional list of target tenant ids. When validated, Bean
 * Validation rejects a null or empty code. toString prints the code under the label formId.
 */
package com.drarenor.lcdp.modeldriven.model;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

public class TenantsQueryDTO {


    @NotEmpty
    private String code;

    private List<String> targetTenantIds;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getTargetTenantIds() {
        return targetTenantIds;
    }

    public void setTargetTenantIds(List<String> targetTenantIds) {
        this.targetTenantIds = targetTenantIds;
    }

    @Override
    public String toString() {
        return "FormTenantsQueryDTO{" +
                "formId='" + code + '\'' +
                ", targetTenantIds=" + targetTenantIds +
                '}';
    }
}
