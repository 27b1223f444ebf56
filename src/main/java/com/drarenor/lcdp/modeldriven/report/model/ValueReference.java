/*
 * Pairs one result column path with its translation dictionary as a plain bean.
 */
package com.drarenor.lcdp.modeldriven.report.model;

import com.drarenor.lcdp.modeldriven.report.pojo.Dictionary;
import java.util.List;

/**
 * A result column (fullPath) and the dictionary that translates its values.
 */
public class ValueReference {

    private String fullPath;

    /**
     * A list of Dictionary entries, each mapping a code to a replacement value; null until it is
     * set.
     */
    private List<Dictionary> dictionary;

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public List<Dictionary> getDictionary() {
        return dictionary;
    }

    public void setDictionary(List<Dictionary> dictionary) {
        this.dictionary = dictionary;
    }
}
