/*
 * Connection to the archive-to-tape web service of a tape backup server. The service is taken from
 * the client proxy, and a secure connect checks the node's auth UUID with validateUserByUUID.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.asbu.webservice.IArchiveToTapeService;
import com.ca.asbu.webservice.WebServiceClientProxy;
import com.ca.mimenex.edge.app.base.webservice.contract.common.IWebServiceProvider;

public class ASBUConnection extends Connection<WebServiceClientProxy, IArchiveToTapeService> {

    public ASBUConnection(IConnectionContextProvider contextProvider, IWebServiceProvider<WebServiceClientProxy> serviceProvider) {
        super(contextProvider, serviceProvider);
    }

    @Override
    protected IArchiveToTapeService getService(WebServiceClientProxy proxy) {
        // The cast holds for proxies from CachedConnectionFactory.createASBUConnection, which wrap
        // an IArchiveToTapeService port.
        return (IArchiveToTapeService) proxy.getService();
    }

    @Override
    protected void validate(IArchiveToTapeService service, String authUuid) {
        // Runs only from Connection.connect(true); anything it throws leaves connect.
        service.validateUserByUUID(authUuid);
    }
}
