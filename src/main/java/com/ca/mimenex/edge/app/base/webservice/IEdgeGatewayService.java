/*
 * The gateway calls the console serves. EdgeWebServiceImpl forwards each method to the
 * implementation registered in EdgeFactory under this interface.
 */
package com.ca.mimenex.edge.app.base.webservice;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayConnectInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatParam;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatResponse2;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayLoginInfo;

/**
 * What gateways call on the console.
 */
public interface IEdgeGatewayService {

    /**
     * Each method can fail with EdgeServiceFault, whose bean carries the error code the caller
     * receives.
     */
    GatewayConnectInfo gatewayLogin(GatewayLoginInfo loginInfo) throws EdgeServiceFault;

    GatewayHostHeartbeatResponse2 gatewayHostHeartbeat(GatewayHostHeartbeatParam param) throws EdgeServiceFault;

    /**
     * Takes both UUIDs as plain strings and returns nothing; any failure arrives only as a fault.
     */
    void announceGatewayHostReady(String gatewayUuid, String hostUuid) throws EdgeServiceFault;
}
