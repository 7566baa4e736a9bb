/*
 * Stand-in (see README) for the tape backup server's client proxy. Not product code.
 */
package com.ca.asbu.webservice;

import stubs.agents.ClientProxy;

public class WebServiceClientProxy extends ClientProxy {

    public WebServiceClientProxy(int port, String protocol, IArchiveToTapeService service, String host) {
        super(port, protocol, service, host);
    }
}
