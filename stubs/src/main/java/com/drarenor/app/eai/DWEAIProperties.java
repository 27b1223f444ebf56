// Stand-in for the host framework's EAI settings: the EAI server's URL and this host's product name.
package com.drarenor.app.eai;

public class DWEAIProperties {

    private String serverUrl;
    private String hostProd;

    public DWEAIProperties() {
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getHostProd() {
        return hostProd;
    }

    public void setHostProd(String hostProd) {
        this.hostProd = hostProd;
    }
}
