/*
 * Declares a factory that gives the IRemoteNativeFacade for a gateway id.
 */
package com.ca.mimenex.edge.app.base.webservice.jni;

import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

public interface IRemoteNativeFacadeFactory {
    IRemoteNativeFacade createRemoteNativeFacade(GatewayId gatewayId);
}
