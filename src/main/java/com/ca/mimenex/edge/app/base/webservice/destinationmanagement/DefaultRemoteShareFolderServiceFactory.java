/*
 * Ignores the gateway id and always returns the bean registered for IRemoteShareFolderService, so
 * every gateway id gets the same local service.
 */
package com.ca.mimenex.edge.app.base.webservice.destinationmanagement;

import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.IRemoteShareFolderService;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

/**
 * On a gateway the service of its own site is the local one.
 */
public class DefaultRemoteShareFolderServiceFactory implements IRemoteShareFolderServiceFactory {

    @Override
    public IRemoteShareFolderService createRemoteShareFolderService(GatewayId gatewayId) {
        return EdgeFactory.getBean(IRemoteShareFolderService.class);
    }
}
