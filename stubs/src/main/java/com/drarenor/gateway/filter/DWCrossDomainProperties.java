// Stand-in for the host framework's cross-domain (CORS) settings; only its URL-pattern entry is used.
package com.drarenor.gateway.filter;

public class DWCrossDomainProperties {

    /** URL patterns a module adds to the cross-domain filter. */
    public static class UrlPatterns {

        private final String[] patterns;

        public UrlPatterns(String[] patterns) {
            this.patterns = patterns;
        }

        public String[] getPatterns() {
            return patterns;
        }
    }
}
