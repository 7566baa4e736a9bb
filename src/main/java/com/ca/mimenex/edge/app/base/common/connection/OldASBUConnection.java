/*
 * Connection to the old tape backup server's IABFuncService.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.mimenex.edge.app.base.webservice.abintegration.ABFunWebServiceClientProxy;
import com.ca.mimenex.edge.app.base.webservice.abintegration.IABFuncService;
import com.ca.mimenex.edge.app.base.webservice.contract.common.IWebServiceProvider;

/**
 * The old tape backup server has no auth UUID: nothing is validated.
 */
public class OldASBUConnection extends Connection<ABFunWebServiceClientProxy, IABFuncService> {

    public OldASBUConnection(IConnectionContextProvider contextProvider, IWebServiceProvider<ABFunWebServiceClientProxy> serviceProvider) {
        super(contextProvider, serviceProvider);
    }

    @Override
    protected IABFuncService getService(ABFunWebServiceClientProxy proxy) {
        // The proxy already returns the typed service, so no cast is needed.
        return proxy.getService();
    }

    /**
     * Left empty; a secure connect therefore checks nothing.
     */
    @Override
    protected void validate(IABFuncService service, String authUuid) {
    }
}
