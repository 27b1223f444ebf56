/*
 * Groups a model's extension data: the main table name, one ModelExtendModelInfo per parent link,
 * and the list of extending ModelSchemaDTO entries.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelSchemaExtends implements Serializable {

    /**
     * The same value appears in ModelExtendModelInfo and ModelSwitchCfg. Java matches it per class
     * name, so the sharing does not mix up deserialization.
     */
    private static final long serialVersionUID = -175884155378466156L;

    private String extendMainTable;

    private List<ModelExtendModelInfo> extendModelInfo;

    /**
     * Starts as an empty ArrayList, so callers can add to getExtendModels() at once, while
     * extendModelInfo stays null until set. setExtendModels can still replace the list with null.
     */
    private List<ModelSchemaDTO> extendModels = new ArrayList<>();

    public String getExtendMainTable() {
        return extendMainTable;
    }

    public void setExtendMainTable(String extendMainTable) {
        this.extendMainTable = extendMainTable;
    }

    public List<ModelExtendModelInfo> getExtendModelInfo() {
        return extendModelInfo;
    }

    public void setExtendModelInfo(List<ModelExtendModelInfo> extendModelInfo) {
        this.extendModelInfo = extendModelInfo;
    }

    public List<ModelSchemaDTO> getExtendModels() {
        return extendModels;
    }

    public void setExtendModels(List<ModelSchemaDTO> extendModels) {
        this.extendModels = extendModels;
    }

    @Override
    public String toString() {
        return "ModelSchemaExtends{" +
                "extendMainTable='" + extendMainTable + '\'' +
                ", extendModelInfo=" + extendModelInfo +
                ", extendModels=" + extendModels +
                '}';
    }
}
