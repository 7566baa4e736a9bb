/*
 * Event carrying the UUID of the console that this gateway host was registered with.
 */
package com.ca.mimenex.edge.app.base.common.eventcenter.events;

import com.ca.mimenex.edge.app.base.common.eventcenter.IEdgeEventCenter;

/**
 * This gateway host was registered with a console.
 */
public class GatewayHostRegisteredEvent implements IEdgeEventCenter.IEdgeEvent {

    /**
     * Set only at construction.
     */
    private String consoleUuid;

    public GatewayHostRegisteredEvent(String consoleUuid) {
        this.consoleUuid = consoleUuid;
    }

    public String getConsoleUuid() {
        return consoleUuid;
    }
}
