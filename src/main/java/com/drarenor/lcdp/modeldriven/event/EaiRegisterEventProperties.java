/*
 * Mutable settings bean with two boolean flags and a toString that prints both.
 */
package com.drarenor.lcdp.modeldriven.event;

/**
 * Settings of the EAI registration event (lcdp.eai.reg.event.*).
 */
public class EaiRegisterEventProperties {

    /**
     * Defaults to true, so the event stays enabled unless a setting turns it off.
     */
    private boolean enabled = true;

    /**
     * Defaults to false unless it is set.
     */
    private boolean async = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    @Override
    public String toString() {
        return "EaiRegisterEventProperties{" +
            "enabled=" + enabled +
            ", async=" + async +
            '}';
    }
}
