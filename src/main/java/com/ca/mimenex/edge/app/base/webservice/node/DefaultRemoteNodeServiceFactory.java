/*
 * Ignores the gateway id and returns whatever EdgeFactory.getBean gives for IRemoteNodeService, so
 * the answer never depends on which gateway is asked for.
 */
package com.ca.mimenex.edge.app.base.webservice.node;

import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

/**
 * On a gateway the service of its own site is the local one.
 */
public class DefaultRemoteNodeServiceFactory implements IRemoteNodeServiceFactory {

    @Override
    public IRemoteNodeService createRemoteNodeService(GatewayId gatewayId) {
        return EdgeFactory.getBean(IRemoteNodeService.class);
    }
}
