package com.ca.mimenex.edge.app.base.webservice.linux;

/**
 * The Linux backup servers' web service, as the console and the gateway make it.
 */
public class EdgeLinuxServiceImpl extends EdgeService4LinuxD2DImpl {

    public EdgeLinuxServiceImpl() {
    }

    public EdgeLinuxServiceImpl(boolean local) {
    }
}
