/*
 * Connection to a backup agent's ID2D4EdgeService_Oolong service. The service is taken from the
 * arcflash client proxy, and a secure connect validates the node's auth UUID on it.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.arcflash.webservice.foredge.ID2D4EdgeService_Oolong;
import com.ca.mimenex.edge.app.base.webservice.contract.common.IWebServiceProvider;

public class D2DConnection extends Connection<WebServiceClientProxy, ID2D4EdgeService_Oolong> {

    public D2DConnection(IConnectionContextProvider contextProvider, IWebServiceProvider<WebServiceClientProxy> serviceProvider) {
        super(contextProvider, serviceProvider);
    }

    @Override
    protected ID2D4EdgeService_Oolong getService(WebServiceClientProxy proxy) {
        // The cast matches the port that createD2DConnection wraps; a proxy around another service
        // type fails here with ClassCastException.
        return (ID2D4EdgeService_Oolong) proxy.getService();
    }

    @Override
    protected void validate(ID2D4EdgeService_Oolong service, String authUuid) {
        // Called only when connect is asked to be secure.
        service.validateUserByUUID(authUuid);
    }
}
