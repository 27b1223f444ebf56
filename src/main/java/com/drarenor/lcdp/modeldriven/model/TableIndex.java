/*
 * Describes one table index by its name, its ordered column list and its type, with value equality
 * so that indexes can be compared or kept in hash collections.
 */
package com.drarenor.lcdp.modeldriven.model;

import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;

import java.util.List;
import java.util.Objects;

/**
 * An index of a table: name, columns in order and type. Two indexes are equal when name, type
 * and columns (in order) are equal.
 */
public class TableIndex {

    private String name;

    private List<String> member;

    private IndexTypeEnum type;

    public TableIndex() {
    }

    /**
     * Leaves type null, so an index built this way equals only another index whose type is also
     * null.
     */
    public TableIndex(String name, List<String> member) {
        this.name = name;
        this.member = member;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getMember() {
        return member;
    }

    public void setMember(List<String> member) {
        this.member = member;
    }

    public IndexTypeEnum getType() {
        return type;
    }

    public void setType(IndexTypeEnum type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TableIndex that = (TableIndex) o;
        // The member lists compare by List.equals, so order counts: [a, b] and [b, a] differ.
        // Because type is an enum, == compares it.
        return Objects.equals(name, that.name) && type == that.type && Objects.equals(member, that.member);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal indexes always get equal
        // hash codes.
        return Objects.hash(name, type, member);
    }

    @Override
    public String toString() {
        return "TableIndex{" +
            "name='" + name + '\'' +
            ", member=" + member +
            ", type=" + type +
            '}';
    }
}
