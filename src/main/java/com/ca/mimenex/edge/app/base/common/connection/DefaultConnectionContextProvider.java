/*
 * Context provider that hands out one fixed context, used for console connections.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;

public class DefaultConnectionContextProvider implements IConnectionContextProvider {

    private ConnectionContext context;

    public DefaultConnectionContextProvider(ConnectionContext context) {
        this.context = context;
    }

    @Override
    public ConnectionContext create() {
        // Returns the same instance on every call, so changes made to it are seen by later
        // connects.
        return context;
    }
}
