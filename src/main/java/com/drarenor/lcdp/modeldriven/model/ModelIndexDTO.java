/*
 * Serializable bean for one index, holding a name, an ordered list of member column names and a
 * type string, with a toString of all three.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;
import java.util.List;

/**
 * An index of a model schema: name (id), columns (member) and type (index, unique or pk).
 */
public class ModelIndexDTO implements Serializable {

    private static final long serialVersionUID = -2230846153726331907L;

    private String id;

    /**
     * Column order follows list order, and the list is kept by reference.
     */
    private List<String> member;

    /**
     * Any string is stored here; the three types named in the class comment are not checked.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getMember() {
        return member;
    }

    public void setMember(List<String> member) {
        this.member = member;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ModelIndexDTO{" +
            "id='" + id + '\'' +
            ", member=" + member +
            ", type='" + type + '\'' +
            '}';
    }
}
