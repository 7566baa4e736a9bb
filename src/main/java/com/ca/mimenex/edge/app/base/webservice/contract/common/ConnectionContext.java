/*
 * Carries everything a provider needs to reach a node: its address, the auth UUID it accepts, the
 * gateway of its site and per-call timeouts. The address is fixed at construction. The no-argument
 * constructor leaves protocol and host null and the port 0. Auth UUID, gateway and timeouts are
 * set afterwards through setters.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.common;

import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;

import java.io.Serializable;

/**
 * How to reach a node: its address, the auth UUID it accepts, the gateway of its site and the
 * timeouts of a call (0: the defaults).
 */
public class ConnectionContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private String protocol;
    private String host;
    private int port;
    private String authUuid;
    /**
     * The gateway of the node's site. It is printed by toString, together with the address.
     */
    private GatewayEntity gateway;
    /**
     * Zero, the field default, means the default timeout applies; the unit is not fixed by this
     * class.
     */
    private int connectTimeout;
    private int requestTimeout;

    public ConnectionContext() {
    }

    public ConnectionContext(String protocol, String host, int port) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getAuthUuid() {
        return authUuid;
    }

    public void setAuthUuid(String authUuid) {
        this.authUuid = authUuid;
    }

    public GatewayEntity getGateway() {
        return gateway;
    }

    public void setGateway(GatewayEntity gateway) {
        this.gateway = gateway;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    @Override
    public String toString() {
        // Prints the address and the gateway but leaves out the auth UUID and both timeouts.
        return "ConnectionContext{" + protocol + "://" + host + ":" + port + ", gateway=" + gateway + "}";
    }
}
