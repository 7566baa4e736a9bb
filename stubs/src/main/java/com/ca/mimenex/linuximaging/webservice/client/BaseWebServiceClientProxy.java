/*
 * Stand-in (see README) for the Linux backup server's client proxy. Not product code.
 */
package com.ca.mimenex.linuximaging.webservice.client;

import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;

import stubs.agents.ClientProxy;

public class BaseWebServiceClientProxy extends ClientProxy {

    public BaseWebServiceClientProxy(int port, String protocol, ILinuximagingService service, String host) {
        super(port, protocol, service, host);
    }
}
