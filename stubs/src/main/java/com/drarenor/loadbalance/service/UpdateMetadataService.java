// Stand-in for the load-balance library's service-discovery metadata updater: keeps instance metadata per product in memory.
package com.drarenor.loadbalance.service;

import com.drarenor.app.common.DWApplicationConfigUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateMetadataService {

    private static final Logger log = LoggerFactory.getLogger(UpdateMetadataService.class);

    private final Map<String, Map<String, Object>> instanceMetadata = new HashMap<>();

    /** Adds the entries to this instance's metadata of the application's own product (setting "appId"). */
    public void updateInstanceMetadata(Map<String, ?> metadata) {
        updateInstanceMetadata(DWApplicationConfigUtils.getProperty("appId"), metadata);
    }

    public synchronized void updateInstanceMetadata(String prod, Map<String, ?> metadata) {
        instanceMetadata.computeIfAbsent(prod, k -> new HashMap<>()).putAll(metadata);
        log.info("instance metadata of {} now holds {}", prod, instanceMetadata.get(prod).keySet());
    }

    /** Would copy the instance metadata to the service metadata; nothing here reads service metadata, so none is kept. */
    public void updateServiceMetadataIfNeed() {
    }

    public void updateServiceMetadataIfNeed(String prod) {
    }
}
