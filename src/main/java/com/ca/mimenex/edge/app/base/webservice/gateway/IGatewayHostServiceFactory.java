/*
 * Declares one factory method that gives the IGatewayHostService for a gateway id.
 */
package com.ca.mimenex.edge.app.base.webservice.gateway;

import com.ca.mimenex.edge.app.base.webservice.IGatewayHostService;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

public interface IGatewayHostServiceFactory {
    IGatewayHostService createGatewayHostService(GatewayId gatewayId);
}
