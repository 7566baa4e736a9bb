/*
 * Binds IRemoteNativeFacade to GatewayLocalMethodRequestHandler and supplies two
 * EdgeAccountReplacement entries, one for scanRemoteNode and one for getRemoteCmInfo, both built
 * with the same arguments 0, 2 and 1.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.framework.jms.IRequestReplacement;
import com.ca.mimenex.edge.app.base.webservice.jni.IRemoteNativeFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Request handler that executes the request locally for
 * IRemoteNativeFacade method calls.
 *
 */
public class RemoteNativeFacadeRequestHandler extends GatewayLocalMethodRequestHandler {
	/**
	 * A static, mutable list shared by all instances and returned as-is.
	 */
	private static List<IRequestReplacement> replacements = new ArrayList<IRequestReplacement>(
			Arrays.asList(
					new IRequestReplacement[] {
						new EdgeAccountReplacement("scanRemoteNode", 0, 2, 1),
						new EdgeAccountReplacement("getRemoteCmInfo", 0, 2, 1)
					}
			)
	);

	@Override
	public Class<?> getMethodInterfaceClass() {
		return IRemoteNativeFacade.class;
	}

	@Override
	protected List<IRequestReplacement> getRequestReplacements() {
		return replacements;
	}
}
