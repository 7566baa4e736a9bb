/*
 * Stand-in (see README) for the data a Linux backup server synchronizes to the console. Not product code.
 */
package com.ca.mimenex.linuximaging.webservice.data.sync;

import java.io.Serializable;

public class SyncData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String gatewayUUID;

    public String getGatewayUUID() {
        return gatewayUUID;
    }

    public void setGatewayUUID(String gatewayUUID) {
        this.gatewayUUID = gatewayUUID;
    }
}
