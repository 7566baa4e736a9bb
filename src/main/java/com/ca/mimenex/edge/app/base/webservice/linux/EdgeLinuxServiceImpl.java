/*
 * Inherits every method of EdgeService4LinuxD2DImpl unchanged and adds only a settable
 * IEdgeService4LinuxD2D field. Neither constructor does any work.
 */
package com.ca.mimenex.edge.app.base.webservice.linux;

import com.ca.mimenex.linuximaging.webservice.edge.IEdgeService4LinuxD2D;

/**
 * The Linux backup servers' web service, as the console and the gateway make it: it carries the
 * console's methods and their NonSecured marks from EdgeService4LinuxD2DImpl. On a gateway a
 * subclass sets the service to the console's over the queues.
 */
public class EdgeLinuxServiceImpl extends EdgeService4LinuxD2DImpl {

    /**
     * Null until setService is called.
     */
    private IEdgeService4LinuxD2D service;

    public EdgeLinuxServiceImpl() {
    }

    public EdgeLinuxServiceImpl(boolean local) {
    }

    public void setService(IEdgeService4LinuxD2D service) {
        this.service = service;
    }
}
