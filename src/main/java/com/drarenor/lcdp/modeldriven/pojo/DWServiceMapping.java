/*
 * Holds one link between a modeling metadata table and the EAI ids exposed for it, plus the model
 * code, the model definition as JSON text, the owning product and the target product. The getters
 * and setters only store and return values and do no checks, so any field may be null. The two
 * string forms differ: toSimpleString leaves out the schema and the callback EAI id, while
 * toString keeps both EAI ids but leaves out code, schema and products.
 */
package com.drarenor.lcdp.modeldriven.pojo;

/**
 * 建模元数据表和EAI名称的映射关系
 *
 */
public class DWServiceMapping {
    /**
     * 唯一标识
     */
    Long mappingId;
    /**
     * 表名
     */
    String tableName;
    /**
     * 创建EAI信息
     */
    String exposeEaiId;
    /**
     * 回调eai信息
     */
    String exposeCallbackEaiId;
    /**
     * 模型代码
     */
    String code;
    /**
     * 模型定义(JSON)
     */
    String modelSchema;
    /**
     * 所属产品
     */
    String prod;
    /**
     * 目标产品
     */
    String targetProd;

    public Long getMappingId() {
        return mappingId;
    }

    public void setMappingId(Long mappingId) {
        this.mappingId = mappingId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getExposeEaiId() {
        return exposeEaiId;
    }

    public void setExposeEaiId(String exposeEaiId) {
        this.exposeEaiId = exposeEaiId;
    }

    public String getExposeCallbackEaiId() {
        return exposeCallbackEaiId;
    }

    public void setExposeCallbackEaiId(String exposeCallbackEaiId) {
        this.exposeCallbackEaiId = exposeCallbackEaiId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getModelSchema() {
        return modelSchema;
    }

    public void setModelSchema(String modelSchema) {
        this.modelSchema = modelSchema;
    }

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

    /**
     * A short form for logs, without the model schema.
     */
    public String toSimpleString() {
        // Leaves out modelSchema, which can be a long JSON text, and exposeCallbackEaiId; a null
        // field prints as the text null.
        return "DWServiceMapping{" +
                "mappingId=" + mappingId +
                ", tableName='" + tableName + '\'' +
                ", exposeEaiId='" + exposeEaiId + '\'' +
                ", code='" + code + '\'' +
                ", prod='" + prod + '\'' +
                ", targetProd='" + targetProd + '\'' +
                '}';
    }

    @Override
    public String toString() {
        // Prints only mappingId, tableName and the two EAI ids, so the schema text and product
        // fields never appear here.
        return "DWServiceMapping{" +
                "mappingId=" + mappingId +
                ", tableName='" + tableName + '\'' +
                ", exposeEaiId='" + exposeEaiId + '\'' +
                ", exposeCallbackEaiId='" + exposeCallbackEaiId + '\'' +
                '}';
    }
}
