/*
 * The gateway side of the per-JVM application. It holds the gateway's lifecycle state, its
 * message-service settings and its connect information, each volatile so that values written on
 * one thread are seen on the others. Only state changes are logged.
 */
package com.ca.mimenex.edge.app.base.common.udpapplication;

import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayConnectInfo;
import com.ca.mimenex.edge.app.base.webservice.gateway.settings.GatewayMessageServiceSettings;

import org.apache.log4j.Logger;

public class GatewayApplication extends UDPApplication {

    private static Logger logger = Logger.getLogger(GatewayApplication.class);

    /**
     * Null until the first setGatewayAppState.
     */
    private volatile GatewayAppState gatewayAppState;
    private volatile GatewayMessageServiceSettings messageServiceSettings;
    /**
     * Null until set.
     */
    private volatile GatewayConnectInfo gatewayConnectInfo;

    public GatewayAppState getGatewayAppState() {
        return gatewayAppState;
    }

    public void setGatewayAppState(GatewayAppState gatewayAppState) {
        logger.info("Gateway state: " + gatewayAppState);
        // The field is written after the log line.
        this.gatewayAppState = gatewayAppState;
    }

    public GatewayMessageServiceSettings getMessageServiceSettings() {
        return messageServiceSettings;
    }

    public void setMessageServiceSettings(GatewayMessageServiceSettings messageServiceSettings) {
        this.messageServiceSettings = messageServiceSettings;
    }

    public GatewayConnectInfo getGatewayConnectInfo() {
        return gatewayConnectInfo;
    }

    public void setGatewayConnectInfo(GatewayConnectInfo gatewayConnectInfo) {
        this.gatewayConnectInfo = gatewayConnectInfo;
    }

    public static enum GatewayAppState {
        /**
         * Unlike the console's states, these include Updating.
         */
        Starting, Initializing, Updating, Ready, InitializationFailed, Stopping
    }
}
