/*
 * Console connection whose proxy is the IEdgeService port itself, so getService returns it
 * unchanged, and a secure connect performs no check.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.mimenex.edge.app.base.webservice.contract.common.IWebServiceProvider;

/**
 * A connection to the console's web service.
 */
public class ConsoleConnection extends Connection<Object, Object> {

    public ConsoleConnection(IConnectionContextProvider contextProvider, IWebServiceProvider<Object> serviceProvider) {
        super(contextProvider, serviceProvider);
    }

    @Override
    protected Object getService(Object proxy) {
        // The factory's provider returns the port directly, so there is no wrapper to unwrap.
        return proxy;
    }

    /**
     * No auth UUID is checked for the console.
     */
    @Override
    protected void validate(Object service, String authUuid) {
    }
}
