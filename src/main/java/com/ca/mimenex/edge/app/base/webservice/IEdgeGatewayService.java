package com.ca.mimenex.edge.app.base.webservice;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatParam;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatResponse2;

/**
 * What gateways call on the console.
 */
public interface IEdgeGatewayService {

    GatewayHostHeartbeatResponse2 gatewayHostHeartbeat(GatewayHostHeartbeatParam param) throws EdgeServiceFault;

    void announceGatewayHostReady(String gatewayUuid, String hostUuid) throws EdgeServiceFault;
}
