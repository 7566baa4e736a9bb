/*
 * Serializable site record. ensureLocalSite creates the site that has local set, and
 * addOrUpdateGateway creates one non-local site for each new gateway, named after that gateway.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.gateway;

import java.io.Serializable;

/**
 * A site: a network that the console reaches through the site's gateway.
 */
public class SiteInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private SiteId id;
    private String name;
    /**
     * ensureLocalSite creates a local site only when no stored site has this flag set.
     */
    private boolean local;

    public SiteId getId() {
        return id;
    }

    public void setId(SiteId id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
