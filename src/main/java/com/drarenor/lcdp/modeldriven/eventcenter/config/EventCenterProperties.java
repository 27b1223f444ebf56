/*
 * Holds the event center's base URL and call protocol. The endpoint path is fixed to the constant
 * path and is appended on every read of the URL.
 */
package com.drarenor.lcdp.modeldriven.eventcenter.config;

import com.drarenor.lcdp.modeldriven.eventcenter.constant.EventCenterConstant;
import com.drarenor.lcdp.modeldriven.eventcenter.constant.EventCenterProtocolEnum;

/**
 * 事件中心配置。
 *
 */
public class EventCenterProperties {

    /**
     * 事件中心Endpoint。
     */
    private String path = EventCenterConstant.EVENT_CENTER_PATH;

    /**
     * 事件中心透过何种方式呼叫。
     */
    private EventCenterProtocolEnum serviceType = EventCenterProtocolEnum.HTTP;

    /**
     * 事件中心URL。
     */
    private String url = "";

    /**
     * Getter.
     *
     * @return 事件中心URL。
     */
    public String getUrl() {
        // Base and path are joined with no separator handling. An empty base gives just the path,
        // and a base ending in a slash yields a double slash before restful.
        return this.url + path;
    }

    /**
     * Setter.
     *
     * @param url 事件中心URL。
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Getter.
     *
     * @return 事件中心透过何种方式呼叫。
     */
    public EventCenterProtocolEnum getServiceType() {
        return serviceType;
    }

    /**
     * Setter.
     *
     * @param serviceType 事件中心透过何种方式呼叫。
     */
    public void setServiceType(EventCenterProtocolEnum serviceType) {
        this.serviceType = serviceType;
    }

}
