/*
 * Mutable holder of two maps keyed by group name: one maps to service interface classes, the other
 * to DWServiceInfo entries for their implementations. The configuration reads the "commons" entry
 * of the interface map to find the EAI CRUD interface.
 */
package com.drarenor.lcdp.modeldriven.config;

import com.drarenor.app.module.DWServiceInfo;

import java.util.List;
import java.util.Map;

public class ModelDrivenServiceCommonsProvider {
    private Map<String, List<Class<?>>> interfaceServices;
    private Map<String, List<DWServiceInfo>> implementServices;

    /**
     * Stores the given maps as they are, without copying them, so later changes to them show
     * through the getters.
     */
    public ModelDrivenServiceCommonsProvider(Map<String, List<Class<?>>> inf,
                                             Map<String, List<DWServiceInfo>> impl) {
        this.interfaceServices = inf;
        this.implementServices = impl;
    }

    /**
     * Leaves both maps null until the setters are called, so getters may return null.
     */
    public ModelDrivenServiceCommonsProvider() {
    }

    public Map<String, List<Class<?>>> getInterfaceServices() {
        return interfaceServices;
    }

    public void setInterfaceServices(Map<String, List<Class<?>>> interfaceServices) {
        this.interfaceServices = interfaceServices;
    }

    public Map<String, List<DWServiceInfo>> getImplementServices() {
        return implementServices;
    }

    public void setImplementServices(Map<String, List<DWServiceInfo>> implementServices) {
        this.implementServices = implementServices;
    }
}
