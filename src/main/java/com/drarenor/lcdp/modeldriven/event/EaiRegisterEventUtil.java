/*
 * Tells callers whether event-based registration is switched on.
 */
package com.drarenor.lcdp.modeldriven.event;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.BEAN_REG_EVENT_PROPERTIES;

public class EaiRegisterEventUtil {

    @Autowired(required = false)
    @Qualifier(BEAN_REG_EVENT_PROPERTIES)
    private EaiRegisterEventProperties eventProperties;

    public void beforeRegisterEaiService(){
    }

    /**
     * Injection is optional, so a missing properties bean, as when the registration condition
     * fails, yields false; otherwise the bound enabled flag decides.
     */
    public boolean isEventEnabled(){
        if(eventProperties!= null){
            return eventProperties.isEnabled();
        }
        return false;
    }
}
