/*
 * Holds two switch settings, dataPermission and triggerEvent, as free strings. Nothing here limits
 * their values, and both are null until set.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;

public class ModelSwitchCfg implements Serializable {

    private static final long serialVersionUID = -175884155378466156L;

    private String dataPermission;

    private String triggerEvent;

    public String getDataPermission() {
        return dataPermission;
    }

    public void setDataPermission(String dataPermission) {
        this.dataPermission = dataPermission;
    }

    public String getTriggerEvent() {
        return triggerEvent;
    }

    public void setTriggerEvent(String triggerEvent) {
        this.triggerEvent = triggerEvent;
    }
}
