/*
 * Connection to an agent's instant VM service. The service is taken from the arcflash client
 * proxy, and a secure connect validates the node's auth UUID.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.arcflash.webservice.IInstantVMService;
import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.mimenex.edge.app.base.webservice.contract.common.IWebServiceProvider;

public class InstantVMConnection extends Connection<WebServiceClientProxy, IInstantVMService> {

    public InstantVMConnection(IConnectionContextProvider contextProvider, IWebServiceProvider<WebServiceClientProxy> serviceProvider) {
        super(contextProvider, serviceProvider);
    }

    @Override
    protected IInstantVMService getService(WebServiceClientProxy proxy) {
        // The cast matches the IInstantVMService port that createInstantVMConnection wraps.
        return (IInstantVMService) proxy.getService();
    }

    @Override
    protected void validate(IInstantVMService service, String authUuid) {
        // Called only from a secure connect.
        service.validateUserByUUID(authUuid);
    }
}
