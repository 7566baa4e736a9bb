/*
 * Builds a VM proxy's context from a node record held in memory, with no lookup in the data file.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.mimenex.edge.app.base.appdaos.EdgeD2DHost;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;

/**
 * The context of a VM backup proxy from its node record.
 */
public class VMProxyConnectionContextProvider implements IConnectionContextProvider {

    private EdgeD2DHost proxy;

    public VMProxyConnectionContextProvider(EdgeD2DHost proxy) {
        this.proxy = proxy;
    }

    @Override
    public ConnectionContext create() throws EdgeServiceFault {
        // Uses the held record as it is now, so changes to that object show in later connects.
        return NodeConnectionContextProvider.createContext(proxy);
    }
}
