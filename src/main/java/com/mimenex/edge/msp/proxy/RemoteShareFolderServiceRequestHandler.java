/*
 * Binds IRemoteShareFolderService to GatewayLocalMethodRequestHandler; it supplies only the
 * interface class and returns null, not an empty list, for request replacements.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.framework.jms.IRequestReplacement;
import com.ca.mimenex.edge.app.base.webservice.IRemoteShareFolderService;

import java.util.List;

public class RemoteShareFolderServiceRequestHandler extends GatewayLocalMethodRequestHandler {
	@Override
	public Class<?> getMethodInterfaceClass() {
		return IRemoteShareFolderService.class;
	}

	@Override
	protected List<IRequestReplacement> getRequestReplacements() {
		// No parameter replacement is needed for the IRemoteShareFolderService.
		return null;
	}
}
