/*
 * Stand-in (see README) for the backup agent's client proxy: wraps the agent's (or instant VM's)
 * service with its address. Not product code.
 */
package com.ca.arcflash.webservice;

import stubs.agents.ClientProxy;

public class WebServiceClientProxy extends ClientProxy {

    public WebServiceClientProxy(int port, String protocol, Object service, String host) {
        super(port, protocol, service, host);
    }
}
