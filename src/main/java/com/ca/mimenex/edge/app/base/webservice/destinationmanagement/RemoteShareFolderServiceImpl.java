/*
 * Implements the share-folder service interface, which declares no methods.
 */
package com.ca.mimenex.edge.app.base.webservice.destinationmanagement;

import com.ca.mimenex.edge.app.base.webservice.IRemoteShareFolderService;

public class RemoteShareFolderServiceImpl implements IRemoteShareFolderService {
}
