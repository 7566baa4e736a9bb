/*
 * Serializable heartbeat that a gateway host sends. The gateway UUID finds the gateway, and the
 * host UUID must equal the one bound at login. The host version decides whether an update is
 * needed. toString prints all three fields, and gatewayHostHeartbeat puts that text into its
 * rejection message.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.gateway;

import java.io.Serializable;

public class GatewayHostHeartbeatParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String gatewayUuid;
    private String hostUuid;
    private String hostVersion;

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

    @Override
    public String toString() {
        return "GatewayHostHeartbeatParam{gatewayUuid=" + gatewayUuid + ", hostUuid=" + hostUuid + ", hostVersion=" + hostVersion + "}";
    }
}
