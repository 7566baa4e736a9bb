/*
 * Serializable, mutable site id compared only by recordId. It has no toString of its own, so
 * getSite puts getRecordId into its fault message.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.gateway;

import java.io.Serializable;

public class SiteId implements Serializable {

    private static final long serialVersionUID = 1L;

    private int recordId;

    public SiteId() {
    }

    public SiteId(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SiteId && ((SiteId) other).recordId == recordId;
    }

    @Override
    public int hashCode() {
        return recordId;
    }
}
