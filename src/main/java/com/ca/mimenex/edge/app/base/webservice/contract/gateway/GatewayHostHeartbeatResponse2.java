/*
 * Serializable heartbeat answer: needToUpdate is true when the host version differs from the
 * console version, and false by default.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.gateway;

import java.io.Serializable;

public class GatewayHostHeartbeatResponse2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean needToUpdate;

    public boolean isNeedToUpdate() {
        return needToUpdate;
    }

    public void setNeedToUpdate(boolean needToUpdate) {
        this.needToUpdate = needToUpdate;
    }
}
