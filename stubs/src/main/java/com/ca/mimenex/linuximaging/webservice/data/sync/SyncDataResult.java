/*
 * Stand-in (see README) for the console's answer to a Linux backup server's synchronization. Not product code.
 */
package com.ca.mimenex.linuximaging.webservice.data.sync;

import java.io.Serializable;

public class SyncDataResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String siteName;

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
}
