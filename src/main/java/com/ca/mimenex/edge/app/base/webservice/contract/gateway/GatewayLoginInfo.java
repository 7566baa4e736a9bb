/*
 * Serializable login request of a gateway host. gatewayLogin requires consoleUuid to equal the
 * console's own UUID and finds the gateway by gatewayUuid. It binds hostUuid at the first login,
 * rejects a different host UUID later, and stores hostVersion.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.gateway;

import java.io.Serializable;

public class GatewayLoginInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String consoleUuid;
    private String gatewayUuid;
    private String hostUuid;
    /**
     * Compared as a string with the console version, both at login and in heartbeats.
     */
    private String hostVersion;
    private boolean hasRebootFlag;

    public String getConsoleUuid() {
        return consoleUuid;
    }

    public void setConsoleUuid(String consoleUuid) {
        this.consoleUuid = consoleUuid;
    }

    public String getGatewayUuid() {
        return gatewayUuid;
    }

    public void setGatewayUuid(String gatewayUuid) {
        this.gatewayUuid = gatewayUuid;
    }

    public String getHostUuid() {
        return hostUuid;
    }

    public void setHostUuid(String hostUuid) {
        this.hostUuid = hostUuid;
    }

    public String getHostVersion() {
        return hostVersion;
    }

    public void setHostVersion(String hostVersion) {
        this.hostVersion = hostVersion;
    }

    public boolean isHasRebootFlag() {
        return hasRebootFlag;
    }

    public void setHasRebootFlag(boolean hasRebootFlag) {
        this.hasRebootFlag = hasRebootFlag;
    }
}
