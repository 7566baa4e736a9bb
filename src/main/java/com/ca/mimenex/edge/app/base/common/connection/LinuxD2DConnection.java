/*
 * Connection to a Linux backup server's ILinuximagingService through its
 * BaseWebServiceClientProxy; a secure connect validates the node's auth UUID on that service.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.mimenex.edge.app.base.webservice.contract.common.IWebServiceProvider;
import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;
import com.ca.mimenex.linuximaging.webservice.client.BaseWebServiceClientProxy;

public class LinuxD2DConnection extends Connection<BaseWebServiceClientProxy, ILinuximagingService> {

    public LinuxD2DConnection(IConnectionContextProvider contextProvider, IWebServiceProvider<BaseWebServiceClientProxy> serviceProvider) {
        super(contextProvider, serviceProvider);
    }

    @Override
    protected ILinuximagingService getService(BaseWebServiceClientProxy proxy) {
        // The cast matches the port that createLinuxD2DConnection wraps.
        return (ILinuximagingService) proxy.getService();
    }

    @Override
    protected void validate(ILinuximagingService service, String authUuid) {
        // Called only when connect is asked to be secure.
        service.validateUserByUUID(authUuid);
    }
}
