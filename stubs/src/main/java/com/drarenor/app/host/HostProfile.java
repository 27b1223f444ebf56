// Stand-in for the host framework's sign-in: the caller's profile (user and tenant) comes from the settings `host.profile.*`.
package com.drarenor.app.host;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "host")
public class HostProfile {

    private Map<String, Object> profile = new HashMap<>();

    public Map<String, Object> getProfile() {
        return profile;
    }

    public void setProfile(Map<String, Object> profile) {
        this.profile = profile;
    }

    /**
     * A fresh copy for one request (callers may change it); the sids (userSid, tenantSid) are numbers, as the sign-in gives them.
     */
    public Map<String, Object> newProfile() {
        Map<String, Object> copy = new HashMap<>(profile);
        copy.replaceAll((key, value) -> key.endsWith("Sid") ? Long.valueOf(value.toString()) : value);
        return copy;
    }
}
