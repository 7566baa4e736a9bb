/*
 * Stand-in (see README) for the Linux backup server's registration data. Not product code.
 */
package com.ca.mimenex.linuximaging.webservice.data.register;

import java.io.Serializable;

public class D2DServerRegistrationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serverName;
    private String serverWSDL;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerWSDL() {
        return serverWSDL;
    }

    public void setServerWSDL(String serverWSDL) {
        this.serverWSDL = serverWSDL;
    }
}
