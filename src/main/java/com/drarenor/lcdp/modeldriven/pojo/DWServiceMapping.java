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

    @Override
    public String toString() {
        return "DWServiceMapping{" +
                "mappingId=" + mappingId +
                ", tableName='" + tableName + '\'' +
                ", exposeEaiId='" + exposeEaiId + '\'' +
                ", exposeCallbackEaiId='" + exposeCallbackEaiId + '\'' +
                '}';
    }
}
