// Stand-in for the host framework's cross-domain (CORS) settings; only its URL-pattern entry is used.
package com.drarenor.gateway.filter;

public class DWCrossDomainProperties {

    /** URL patterns a module adds to the cross-domain filter (this host has no such filter; nothing reads them). */
    public static class UrlPatterns {

        public UrlPatterns(String[] patterns) {
        }
    }
}
