package com.ca.mimenex.edge.app.base.webservice.linux;

import com.ca.mimenex.edge.app.base.webservice.EdgeWebServiceImpl;
import com.ca.mimenex.linuximaging.webservice.edge.IEdgeService4LinuxD2D;
import com.mimenex.edge.common.annotation.NonSecured;

/**
 * The console's web service for Linux backup servers.
 */
public class EdgeService4LinuxD2DImpl implements IEdgeService4LinuxD2D {

    private String uuid;

    public String getUuid() {
        return uuid;
    }

    protected void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    @NonSecured
    public int validateLinuxD2DByUUID(String uuid) {
        if (!EdgeWebServiceImpl.isAuthUuid(uuid)) {
            throw new SecurityException("The auth UUID is not valid.");
        }
        return 0;
    }
}
