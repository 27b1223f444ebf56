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
     * A fresh copy for one request (callers may change it).
     */
    public Map<String, Object> newProfile() {
        return new HashMap<>(profile);
    }
}
