/*
 * Declares a factory that gives the IRemoteNodeService for a gateway id.
 */
package com.ca.mimenex.edge.app.base.webservice.node;

import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

public interface IRemoteNodeServiceFactory {
    IRemoteNodeService createRemoteNodeService(GatewayId gatewayId);
}
