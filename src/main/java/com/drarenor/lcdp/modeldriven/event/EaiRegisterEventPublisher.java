/*
 * Fills a registration event with values from the current DWServiceContext and hands it to
 * Spring's ApplicationEventPublisher. The listener runs on another thread, so the values it needs
 * travel inside the event's extra-info map: the profile, the token and the trace id.
 */
package com.drarenor.lcdp.modeldriven.event;

import com.drarenor.app.service.DWServiceContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;

import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.EXTRA_PROFILE;
import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.HEADER_TOKEN;
import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.KEY_LOG_TRACEID;

public class EaiRegisterEventPublisher{
    private static final Logger _log = LoggerFactory.getLogger(EaiRegisterEventPublisher.class);
    private static final String CLASS_LOG_TAG = "["+EaiRegisterEventPublisher.class.getSimpleName()+"]";

    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    /**
     * Writes into the event's own extra-info map, overwriting any existing token or traceId entry.
     */
    public void publishDataChangeEvent(final EaiServiceRegisterEvent eaiServiceRegisterEvent) {
        _log.debug("{}[publishDataChangeEvent] enter publishDataChangeEvent", CLASS_LOG_TAG);
        Map<String, Object> extraInfo = eaiServiceRegisterEvent.getDataInfo().getExtraInfo();
        // The profile is copied into a new map, so later changes to the context's profile do not
        // reach the event. An empty profile is not stored at all.
        Map<String , Object> profile = new HashMap<>(DWServiceContext.getContext().getProfile());
        if(MapUtils.isNotEmpty(profile)){
            eaiServiceRegisterEvent.getDataInfo().getExtraInfo().put(EXTRA_PROFILE,profile);
        }
        extraInfo.put(HEADER_TOKEN, getToken());
        extraInfo.put(KEY_LOG_TRACEID, DWServiceContext.getContext().getTraceId());
        _log.debug("{}[publishDataChangeEvent] applicationEventPublisher.publishEvent ({})", CLASS_LOG_TAG, eaiServiceRegisterEvent);
        this.applicationEventPublisher.publishEvent(eaiServiceRegisterEvent);
    }

    /**
     * Returns the context token, or an empty string when it is null or blank, so the stored token
     * is never null.
     */
    public static String getToken(){
        String token = DWServiceContext.getContext().getToken();
        if (StringUtils.isNotBlank(token)) {
            return token;
        } else {
            return "";
        }
    }

}
