/*
 * Mutable bean holding mapping settings as plain strings: a child table, a table name, a service
 * number, a code and a product. Every field starts null and is only read or written through its
 * accessors.
 */
package com.drarenor.lcdp.modeldriven.pojo;

public class MappingModelInfo {

    /**
    * 子表
    */
    private String childtbl;

    /**
     * 表名
     */
    private String tablename;

    /**
     * eai 服务编号
     */
    private String eaiid;

    /**
     * Unlike the fields around it, code has no description here; it is only stored and returned as
     * given.
     */
    private String code;

    /**
     * 产品
     */
    private String targetProd;

    public String getChildtbl() {
        return childtbl;
    }

    public void setChildtbl(String childtbl) {
        this.childtbl = childtbl;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public String getEaiid() {
        return eaiid;
    }

    public void setEaiid(String eaiid) {
        this.eaiid = eaiid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTargetProd() {
        return targetProd;
    }

    public void setTargetProd(String targetProd) {
        this.targetProd = targetProd;
    }
}
