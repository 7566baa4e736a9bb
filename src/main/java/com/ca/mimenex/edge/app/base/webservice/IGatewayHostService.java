/*
 * The calls the console makes on a gateway host: set the heartbeat interval in seconds, and start
 * an update, which may fail with EdgeServiceFault.
 */
package com.ca.mimenex.edge.app.base.webservice;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;

/**
 * What the console calls on a gateway host.
 */
public interface IGatewayHostService {

    void setHeartbeatInterval(int intervalInSecs);

    void doGatewayUpdate() throws EdgeServiceFault;
}
