/*
 * Holds the model-driven settings as one process-wide instance: an instance is built, filled
 * through its setters, published with setProperties, and then read anywhere through getProperties,
 * which fails until that publication has happened. Besides flags and the role, it carries two
 * String-keyed maps, one to a Class and one to a DWServiceInfo, that start empty and are handed
 * out by reference, so callers that add to them change the shared instance.
 */
package com.drarenor.lcdp.modeldriven.customize;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.module.DWServiceInfo;

import java.util.HashMap;
import java.util.Map;

public class BMProperties {
    /**
     * Static slot shared by every caller; it is null until setProperties runs, and
     * setProperties(null) returns it to that state.
     */
    private static BMProperties properties;
    /**
     * Starts false, so an instance that was never configured reports itself as disabled.
     */
    private boolean enabled = false;
    private BMRole role;
    private String bmCrudAdapter;
    private boolean bmdRegistryNacosToEsp; // BMD eaiServies Auto-Registry

    private Map<String, Class<?>> bmdCrudInterfaceService; // BMDService interface and implement class
    private Map<String, DWServiceInfo> bmdCrudImplementService; // BMDService interface and implement class
    /**
     * Both maps start empty rather than null, so the getters return maps that can be filled in
     * place; the setters may still replace them with any map, or with null.
     */
    public BMProperties(){
        this.bmdCrudInterfaceService = new HashMap<>();
        this.bmdCrudImplementService = new HashMap<>();
    }

    private boolean initRegEvent = false;

    public static BMProperties getProperties() {
        // Throws DWRuntimeException rather than returning null, so a read before setProperties
        // fails right here instead of with a later NullPointerException.
        if(properties == null){
            throw new DWRuntimeException("BMProperties properties is not ready, please contact lcdp-modeldriven for this issue.");
        }
        return properties;
    }

    public static void setProperties(BMProperties properties) {
        BMProperties.properties = properties;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BMRole getRole() {
        return role;
    }

    public void setRole(BMRole role) {
        this.role = role;
    }

    public String getBmCrudAdapter() {
        return bmCrudAdapter;
    }

    public void setBmCrudAdapter(String bmCrudAdapter) {
        this.bmCrudAdapter = bmCrudAdapter;
    }

    public Map<String, Class<?>> getBmdCrudInterfaceService() {
        return bmdCrudInterfaceService;
    }

    public void setBmdCrudInterfaceService(Map<String, Class<?>> bmdCrudInterfaceService) {
        this.bmdCrudInterfaceService = bmdCrudInterfaceService;
    }

    public Map<String, DWServiceInfo> getBmdCrudImplementService() {
        return bmdCrudImplementService;
    }

    public void setBmdCrudImplementService(Map<String, DWServiceInfo> bmdCrudImplementService) {
        this.bmdCrudImplementService = bmdCrudImplementService;
    }

    public boolean isInitRegEvent() {
        return initRegEvent;
    }

    public void setInitRegEvent(boolean initRegEvent) {
        this.initRegEvent = initRegEvent;
    }

    public boolean isBmdRegistryNacosToEsp() {
        return bmdRegistryNacosToEsp;
    }

    public void setBmdRegistryNacosToEsp(boolean bmdRegistryNacosToEsp) {
        this.bmdRegistryNacosToEsp = bmdRegistryNacosToEsp;
    }

    @Override
    public String toString() {
        return "BMProperties{" +
                "enabled=" + enabled +
                ", role=" + role +
                ", bmCrudAdapter='" + bmCrudAdapter + '\'' +
                ", bmdRegistryNacosToEsp=" + bmdRegistryNacosToEsp +
                ", bmdCrudInterfaceService=" + bmdCrudInterfaceService +
                ", bmdCrudImplementService=" + bmdCrudImplementService +
                ", initRegEvent=" + initRegEvent +
                '}';
    }
}
