/*
 * Identifies a model by its code and the table names it covers, plus an optional target tenant and
 * ModelAppInfoDTO. The four constructors fill growing subsets of the fields, and the setters can
 * set the rest afterward.
 */
package com.drarenor.lcdp.modeldriven.model;

import jakarta.validation.constraints.NotEmpty;

import java.io.Serializable;
import java.util.List;

import org.springframework.validation.annotation.Validated;

@Validated
public class ModelOidDTO implements Serializable {

    private static final long serialVersionUID = -1523608815067156602L;

    @NotEmpty
    private String code;

    @NotEmpty
    private List<String> tableNames;

    private String targetTenantId;

    private ModelAppInfoDTO modelAppInfoDTO;

    public ModelOidDTO() {
    }

    public ModelOidDTO(String code) {
        this.code = code;
    }

    public ModelOidDTO(String code, List<String> tableName, String targetTenantId) {
        this.code = code;
        // The list is stored as given, not copied, so later changes by the caller show here.
        this.tableNames = tableName;
        this.targetTenantId = targetTenantId;
    }

    public ModelOidDTO(String code, List<String> tableNames, String targetTenantId, ModelAppInfoDTO modelAppInfo) {
        this.code = code;
        this.tableNames = tableNames;
        this.targetTenantId = targetTenantId;
        this.modelAppInfoDTO = modelAppInfo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getTableNames() {
        return tableNames;
    }

    public void setTableNames(List<String> tableNames) {
        this.tableNames = tableNames;
    }

    public String getTargetTenantId() {
        return targetTenantId;
    }

    public void setTargetTenantId(String targetTenantId) {
        this.targetTenantId = targetTenantId;
    }

    public ModelAppInfoDTO getModelAppInfoDTO() {
        return modelAppInfoDTO;
    }

    public void setModelAppInfoDTO(ModelAppInfoDTO modelAppInfoDTO) {
        this.modelAppInfoDTO = modelAppInfoDTO;
    }

    @Override
    public String toString() {
        // tableNames is printed inside quotes through the list's own toString, e.g.
        // tableNames='[a, b]'.
        return "ModelOidDTO{" +
                "code='" + code + '\'' +
                ", tableNames='" + tableNames + '\'' +
                ", targetTenantId='" + targetTenantId + '\'' +
                ", modelAppInfoDTO=" + modelAppInfoDTO +
                '}';
    }
}
