/*
 * Ignores the gateway id and always returns the one shared RemoteNativeFacadeImpl instance, so
 * every gateway gets the same object.
 */
package com.ca.mimenex.edge.app.base.webservice.jni;

import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

/**
 * On a gateway the native calls of its own site are local.
 */
public class DefaultRemoteNativeFacadeFactory implements IRemoteNativeFacadeFactory {

    @Override
    public IRemoteNativeFacade createRemoteNativeFacade(GatewayId gatewayId) {
        return RemoteNativeFacadeImpl.getInstance();
    }
}
