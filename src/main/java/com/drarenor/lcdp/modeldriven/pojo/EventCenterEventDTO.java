/*
 * Holds one event as a plain mutable bean: an id, a header object with trace, app, tenant and map
 * data, and a body of any type, with no logic beyond accessors and a debug string.
 */
package com.drarenor.lcdp.modeldriven.pojo;

/**
 * @Description: 事件中心事件对象
 */
public class EventCenterEventDTO {
    private String eventId;
    private EventCenterEventHeaderDTO eventHeader;
    /**
     * Typed as Object, so readers must check or cast the body themselves, and toString shows it
     * through the body's own toString.
     */
    private Object eventBody;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public EventCenterEventHeaderDTO getEventHeader() {
        return eventHeader;
    }

    public void setEventHeader(EventCenterEventHeaderDTO eventHeader) {
        this.eventHeader = eventHeader;
    }

    public Object getEventBody() {
        return eventBody;
    }

    public void setEventBody(Object eventBody) {
        this.eventBody = eventBody;
    }

    @Override
    public String toString() {
        return "EventCenterEventDTO{"
                + "eventId='" + eventId + '\''
                + ", eventHeader=" + eventHeader
                + ", eventBody=" + eventBody
                + '}';
    }
}
