/*
 * Serializable answer to a gateway login, filled by EdgeGatewayBean.gatewayLogin. It holds four
 * queue names built from the gateway UUID, the broker URL with its placeholders filled, and the
 * broker credential. It also holds the heartbeat interval and the console version. needToUpdate is
 * true when the gateway host's version string differs from the console's.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.gateway;

import java.io.Serializable;

/**
 * What the console answers a gateway's login: the four queues, the broker URL template and
 * credential, and whether the gateway must update.
 */
public class GatewayConnectInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Example: gateway UUID u gives UDP.Gateway.u.InvocFromConsoleReq here; the other three queues
     * differ only in their QueueType suffix.
     */
    private String fromConsoleRequestQueue;
    private String fromConsoleResponseQueue;
    private String toConsoleRequestQueue;
    private String toConsoleResponseQueue;
    /**
     * True whenever the version the host sent at login is not equal to the console version,
     * including when the host sent none.
     */
    private boolean needToUpdate;
    private String consoleVersion;
    /**
     * The URL after gatewayLogin replaced $BROKER_PROTOCOL with the broker protocol, and
     * $BROKER_PORT as well when that protocol is tcp.
     */
    private String mqBrokerUrl;
    private String mqBrokerHost;
    private int mqBrokerPort;
    private String mqBrokerUsername;
    /**
     * The console's broker password, a random UUID drawn at the console's first run; all gateways
     * receive the same one.
     */
    private String mqBrokerPassword;
    /**
     * Copied from the console data file at login; its unit is not fixed by this class.
     */
    private int heartbeatInterval;

    public String getFromConsoleRequestQueue() {
        return fromConsoleRequestQueue;
    }

    public void setFromConsoleRequestQueue(String fromConsoleRequestQueue) {
        this.fromConsoleRequestQueue = fromConsoleRequestQueue;
    }

    public String getFromConsoleResponseQueue() {
        return fromConsoleResponseQueue;
    }

    public void setFromConsoleResponseQueue(String fromConsoleResponseQueue) {
        this.fromConsoleResponseQueue = fromConsoleResponseQueue;
    }

    public String getToConsoleRequestQueue() {
        return toConsoleRequestQueue;
    }

    public void setToConsoleRequestQueue(String toConsoleRequestQueue) {
        this.toConsoleRequestQueue = toConsoleRequestQueue;
    }

    public String getToConsoleResponseQueue() {
        return toConsoleResponseQueue;
    }

    public void setToConsoleResponseQueue(String toConsoleResponseQueue) {
        this.toConsoleResponseQueue = toConsoleResponseQueue;
    }

    public boolean isNeedToUpdate() {
        return needToUpdate;
    }

    public void setNeedToUpdate(boolean needToUpdate) {
        this.needToUpdate = needToUpdate;
    }

    public String getConsoleVersion() {
        return consoleVersion;
    }

    public void setConsoleVersion(String consoleVersion) {
        this.consoleVersion = consoleVersion;
    }

    public String getMqBrokerUrl() {
        return mqBrokerUrl;
    }

    public void setMqBrokerUrl(String mqBrokerUrl) {
        this.mqBrokerUrl = mqBrokerUrl;
    }

    public String getMqBrokerHost() {
        return mqBrokerHost;
    }

    public void setMqBrokerHost(String mqBrokerHost) {
        this.mqBrokerHost = mqBrokerHost;
    }

    public int getMqBrokerPort() {
        return mqBrokerPort;
    }

    public void setMqBrokerPort(int mqBrokerPort) {
        this.mqBrokerPort = mqBrokerPort;
    }

    public String getMqBrokerUsername() {
        return mqBrokerUsername;
    }

    public void setMqBrokerUsername(String mqBrokerUsername) {
        this.mqBrokerUsername = mqBrokerUsername;
    }

    public String getMqBrokerPassword() {
        return mqBrokerPassword;
    }

    public void setMqBrokerPassword(String mqBrokerPassword) {
        this.mqBrokerPassword = mqBrokerPassword;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    @Override
    public String toString() {
        // Prints the broker URL, the two request queues, the update flag, the version and the
        // interval; response queues, broker host, port and credential are left out.
        return "GatewayConnectInfo{broker=" + mqBrokerUrl + ", fromConsoleRequestQueue=" + fromConsoleRequestQueue
                + ", toConsoleRequestQueue=" + toConsoleRequestQueue + ", needToUpdate=" + needToUpdate + ", consoleVersion="
                + consoleVersion + ", heartbeatInterval=" + heartbeatInterval + "}";
    }
}
