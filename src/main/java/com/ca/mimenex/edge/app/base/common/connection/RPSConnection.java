/*
 * Connection to a recovery point server's IRPSService4CPM service; a secure connect validates the
 * node's auth UUID.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.arcflash.rps.webservice.RPSWebServiceClientProxy;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4CPM;
import com.ca.mimenex.edge.app.base.webservice.contract.common.IWebServiceProvider;

public class RPSConnection extends Connection<RPSWebServiceClientProxy, IRPSService4CPM> {

    public RPSConnection(IConnectionContextProvider contextProvider, IWebServiceProvider<RPSWebServiceClientProxy> serviceProvider) {
        super(contextProvider, serviceProvider);
    }

    @Override
    protected IRPSService4CPM getService(RPSWebServiceClientProxy proxy) {
        // The cast matches the port that createRPSConnection wraps.
        return (IRPSService4CPM) proxy.getService();
    }

    @Override
    protected void validate(IRPSService4CPM service, String authUuid) {
        // Called only from a secure connect.
        service.validateUserByUUID(authUuid);
    }
}
