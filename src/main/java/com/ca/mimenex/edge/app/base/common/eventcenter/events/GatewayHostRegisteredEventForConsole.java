/*
 * Event carrying the entity of a gateway that was registered with the console.
 */
package com.ca.mimenex.edge.app.base.common.eventcenter.events;

import com.ca.mimenex.edge.app.base.common.eventcenter.IEdgeEventCenter;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;

/**
 * A gateway host registered with the console.
 */
public class GatewayHostRegisteredEventForConsole implements IEdgeEventCenter.IEdgeEvent {

    /**
     * Set only at construction; the getter returns the same instance.
     */
    private GatewayEntity gateway;

    public GatewayHostRegisteredEventForConsole(GatewayEntity gateway) {
        this.gateway = gateway;
    }

    public GatewayEntity getGateway() {
        return gateway;
    }
}
