/*
 * Mutable bean describing one data view as a tree: the tables list, whose entries may nest joined
 * tables, one return-fields object, query conditions and an order list, plus two execution
 * strings. Fields are plain references with no defaults, so each list or object is null until set,
 * and lists are stored and returned without copying.
 */
package com.drarenor.lcdp.modeldriven.dataview.dto;

import com.drarenor.lcdp.modeldriven.pojo.QueryConditionDTO;
import java.util.List;

/**
 * A data-view definition (view_info of a request, or the JSON stored in dw_lcdp_data_view.dataView).
 */
public class DataViewInfoParameterDTO {

    private String code;

    private String executeType;

    private String actionType;

    /**
     * This list holds the top level of the table tree; deeper tables hang from each entry's join
     * list.
     */
    private List<DataViewInfoTableDTO> tables;

    /**
     * This is a single object rather than a list, unlike the other structured members of this
     * class.
     */
    private DataViewInfoReturnFieldsDTO returnFields;

    /**
     * Query conditions use QueryConditionDTO from the pojo package rather than a type from the
     * dataview package.
     */
    private List<QueryConditionDTO> queryConditions;

    /**
     * Entries keep list order, and this class does not sort them.
     */
    private List<DataViewInfoOrderConditionDTO> orderList;

    /**
     * executeSql and executeTableName are free strings, and no check here ties either one to
     * executeType.
     */
    private String executeSql;

    private String executeTableName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExecuteType() {
        return executeType;
    }

    public void setExecuteType(String executeType) {
        this.executeType = executeType;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public List<DataViewInfoTableDTO> getTables() {
        return tables;
    }

    public void setTables(List<DataViewInfoTableDTO> tables) {
        this.tables = tables;
    }

    public DataViewInfoReturnFieldsDTO getReturnFields() {
        return returnFields;
    }

    public void setReturnFields(DataViewInfoReturnFieldsDTO returnFields) {
        this.returnFields = returnFields;
    }

    public List<QueryConditionDTO> getQueryConditions() {
        return queryConditions;
    }

    public void setQueryConditions(List<QueryConditionDTO> queryConditions) {
        this.queryConditions = queryConditions;
    }

    public List<DataViewInfoOrderConditionDTO> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<DataViewInfoOrderConditionDTO> orderList) {
        this.orderList = orderList;
    }

    public String getExecuteSql() {
        return executeSql;
    }

    public void setExecuteSql(String executeSql) {
        this.executeSql = executeSql;
    }

    public String getExecuteTableName() {
        return executeTableName;
    }

    public void setExecuteTableName(String executeTableName) {
        this.executeTableName = executeTableName;
    }
}
