/*
 * Carries the metadata sent with an event, such as trace id, send time, app, tenant and two
 * untyped maps, as a mutable bean with plain accessors and a debug string. It is held by the event
 * object as its header.
 */
package com.drarenor.lcdp.modeldriven.pojo;

import java.util.Date;
import java.util.Map;

/**
 * @Description: 事件中心事件头信息
 */
public class EventCenterEventHeaderDTO {
    private String traceId;
    /**
     * The setter stores the given Date reference as is, so later changes to that Date object by
     * the caller show up here too.
     */
    private Date eventSendTime;
    private String appId;
    /**
     * Because the accessors are getTenantid and setTenantid, the JavaBeans property name is
     * tenantid, not tenantId.
     */
    private String tenantid;
    /**
     * Raw Map with no key or value types, so nothing checks entries at compile time and readers
     * must cast what they get.
     */
    private Map eocMap;
    private Map initiator;

    public Map getInitiator() {
        return initiator;
    }

    public void setInitiator(Map initiator) {
        this.initiator = initiator;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public Date getEventSendTime() {
        return eventSendTime;
    }

    public void setEventSendTime(Date eventSendTime) {
        this.eventSendTime = eventSendTime;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTenantid() {
        return tenantid;
    }

    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }

    public Map getEocMap() {
        return eocMap;
    }

    public void setEocMap(Map eocMap) {
        this.eocMap = eocMap;
    }

    @Override
    public String toString() {
        return "EventCenterEventHeaderDTO{"
                + "traceId='" + traceId + '\''
                + ", eventSendTime=" + eventSendTime
                + ", appId='" + appId + '\''
                + ", tenantid='" + tenantid + '\''
                + ", eocMap=" + eocMap
                + ", initiator=" + initiator
                + '}';
    }
}
