/*
 * Serializable, mutable id of a gateway record. Equality and hash use only recordId, so do not
 * change it while the id is a map key.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.gateway;

import java.io.Serializable;

public class GatewayId implements Serializable {

    private static final long serialVersionUID = 1L;

    private int recordId;

    public GatewayId() {
    }

    public GatewayId(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    /**
     * Record ids above zero are valid; the 0 left by the no-argument constructor is not.
     */
    public boolean isValid() {
        return recordId > 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GatewayId && ((GatewayId) other).recordId == recordId;
    }

    @Override
    public int hashCode() {
        return recordId;
    }

    @Override
    public String toString() {
        return "GatewayId{" + recordId + "}";
    }
}
