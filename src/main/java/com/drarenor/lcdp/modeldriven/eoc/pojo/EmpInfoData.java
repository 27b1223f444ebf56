/*
 * Holds an employee id together with that employee's department list, in which each entry can mark
 * the main department.
 */
package com.drarenor.lcdp.modeldriven.eoc.pojo;

import java.util.List;

public class EmpInfoData {
    String id;
    List<EmpInfoDept> depts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<EmpInfoDept> getDepts() {
        return depts;
    }

    public void setDepts(List<EmpInfoDept> depts) {
        this.depts = depts;
    }
}
