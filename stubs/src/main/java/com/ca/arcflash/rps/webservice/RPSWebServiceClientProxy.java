/*
 * Stand-in (see README) for the recovery point server's client proxy. Not product code.
 */
package com.ca.arcflash.rps.webservice;

import com.ca.arcflash.rps.webservice.endpoint.IRPSService4CPM;

import stubs.agents.ClientProxy;

public class RPSWebServiceClientProxy extends ClientProxy {

    public RPSWebServiceClientProxy(int port, String protocol, IRPSService4CPM service, String host) {
        super(port, protocol, service, host);
    }
}
