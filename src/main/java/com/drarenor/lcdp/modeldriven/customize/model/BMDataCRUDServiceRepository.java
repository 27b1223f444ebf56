/*
 * Registry of service interface classes and their DWServiceInfo implementations, each kept both by
 * key and in an insertion-order list. addInterf and addImplet update a map and its matching list
 * together.
 */
package com.drarenor.lcdp.modeldriven.customize.model;

import com.drarenor.app.module.DWServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BMDataCRUDServiceRepository {

    private Map<String, Class<?>> interfs = new HashMap<>();
    private Map<String, DWServiceInfo> implems = new HashMap<>();

    private List<Class<?>> interfsAll = new ArrayList<>();
    private List<DWServiceInfo> implemsAll = new ArrayList<>();

    public List<Class<?>> getInterfsAll() {
        return interfsAll;
    }

    public void setInterfsAll(List<Class<?>> interfsAll) {
        this.interfsAll = interfsAll;
    }

    public List<DWServiceInfo> getImplemsAll() {
        return implemsAll;
    }

    public void setImplemsAll(List<DWServiceInfo> implemsAll) {
        this.implemsAll = implemsAll;
    }

    public Map<String, Class<?>> getInterfs() {
        return interfs;
    }

    /**
     * Setters replace one collection alone, so a map and its list can fall out of step.
     */
    public void setInterfs(Map<String, Class<?>> interfs) {
        this.interfs = interfs;
    }

    public Map<String, DWServiceInfo> getImplems() {
        return implems;
    }

    public void setImplems(Map<String, DWServiceInfo> implems) {
        this.implems = implems;
    }

    /**
     * A repeated key overwrites the map entry but still appends to interfsAll, so the list can
     * outgrow the map.
     */
    public void addInterf(final String key, final Class<?> interfaceClazz) {
        this.interfs.put(key, interfaceClazz);
        this.interfsAll.add(interfaceClazz);
    }

    /**
     * As with addInterf, a duplicate key overwrites in implems yet adds another entry to
     * implemsAll.
     */
    public void addImplet(final String key, final DWServiceInfo implServiceInfo) {
        this.implems.put(key, implServiceInfo);
        this.implemsAll.add(implServiceInfo);
    }
}
