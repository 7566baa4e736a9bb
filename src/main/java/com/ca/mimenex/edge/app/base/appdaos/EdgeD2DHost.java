/*
 * Serializable record of one managed node: its id, host name, protocol, port, auth UUID and
 * gateway id. ConsoleData keeps a list of these records, and
 * NodeConnectionContextProvider.createContext turns one into the ConnectionContext that a
 * connection uses.
 */
package com.ca.mimenex.edge.app.base.appdaos;

import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

import java.io.Serializable;

/**
 * A node that the console manages, reached through the gateway of its site.
 */
public class EdgeD2DHost implements Serializable {

    /**
     * Fixed at 1, so serialized forms stay compatible only while the field layout still matches.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Compared with the requested node id when NodeConnectionContextProvider searches the stored
     * nodes.
     */
    private int rhostid;
    private String rhostname;
    private String protocol;
    private int port;
    /**
     * Copied into the connection context and checked by the service on a secure connect.
     */
    private String authUuid;
    /**
     * Resolved to the gateway entity through IEdgeGatewayLocalService when a context is built.
     */
    private GatewayId gatewayId;

    public int getRhostid() {
        return rhostid;
    }

    public void setRhostid(int rhostid) {
        this.rhostid = rhostid;
    }

    public String getRhostname() {
        return rhostname;
    }

    public void setRhostname(String rhostname) {
        this.rhostname = rhostname;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getAuthUuid() {
        return authUuid;
    }

    public void setAuthUuid(String authUuid) {
        this.authUuid = authUuid;
    }

    public GatewayId getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(GatewayId gatewayId) {
        this.gatewayId = gatewayId;
    }
}
