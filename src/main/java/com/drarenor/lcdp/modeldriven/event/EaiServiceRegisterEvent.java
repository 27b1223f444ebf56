/*
 * Spring application event wrapping one EaiRegDataInfo: publishers create it, and the async
 * listener reads the data back through getDataInfo.
 */
package com.drarenor.lcdp.modeldriven.event;

import org.springframework.context.ApplicationEvent;

public class EaiServiceRegisterEvent extends ApplicationEvent {
    private static final long serialVersionUID = 3494196970930151513L;
    private EaiRegDataInfo dataInfo;

    public EaiServiceRegisterEvent(final EaiRegDataInfo dataInfo) {
        // The data info also becomes the event source, so it must not be null; ApplicationEvent
        // rejects a null source with an IllegalArgumentException.
        super(dataInfo);
        this.dataInfo = dataInfo;
    }

    public EaiRegDataInfo getDataInfo() {
        return dataInfo;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EaiServiceRegisterEvent{");

        sb.append("dataInfo=").append(dataInfo);

        sb.append('}');
        return sb.toString();
    }
}
