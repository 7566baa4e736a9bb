/*
 * Serializable answer of addOrUpdateGateway, carrying the id of the gateway record that was added
 * or renamed.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.gateway;

import java.io.Serializable;

public class GatewayRegistrationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private GatewayId gatewayId;

    public GatewayId getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(GatewayId gatewayId) {
        this.gatewayId = gatewayId;
    }
}
