/*
 * Picks the share-folder service for a gateway id; each implementation decides whether the id
 * changes the result.
 */
package com.ca.mimenex.edge.app.base.webservice.destinationmanagement;

import com.ca.mimenex.edge.app.base.webservice.IRemoteShareFolderService;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

public interface IRemoteShareFolderServiceFactory {
    IRemoteShareFolderService createRemoteShareFolderService(GatewayId gatewayId);
}
