/*
 * Mutable bean holding only a department id string, null until set.
 */
package com.drarenor.lcdp.modeldriven.eoc.pojo;

/**
 * A department returned by EOC.
 */
public class Dept {

    private String deptId;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }
}
