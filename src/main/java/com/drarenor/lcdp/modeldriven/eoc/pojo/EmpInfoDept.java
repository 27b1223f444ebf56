/*
 * Holds one department id and a Boolean flag, which may be null, telling whether it is the
 * employee's main department.
 */
package com.drarenor.lcdp.modeldriven.eoc.pojo;

public class EmpInfoDept {
    Boolean mainDept;
    String id;

    public Boolean getMainDept() {
        return mainDept;
    }

    public void setMainDept(Boolean mainDept) {
        this.mainDept = mainDept;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
