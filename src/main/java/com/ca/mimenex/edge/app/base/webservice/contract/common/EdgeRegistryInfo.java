/*
 * Serializable holder of two registry values: the admin user name and the web server port. The
 * port stays 0 until it is set.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.common;

import java.io.Serializable;

/**
 * The application's values in the registry.
 */
public class EdgeRegistryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String adminUser;
    private int webServerPort;

    public String getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    public int getWebServerPort() {
        return webServerPort;
    }

    public void setWebServerPort(int webServerPort) {
        this.webServerPort = webServerPort;
    }
}
