/*
 * Routes IABFuncService requests through GatewayRemoteServiceRequestHandler by asking the
 * connection factory for an old-ASBU connection built from the request's context.
 * isNonSecureMethod returns true for every request, whatever the method. The request replacement
 * list starts empty, and no code in this class adds to it.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.ca.mimenex.edge.app.base.common.connection.Connection;
import com.ca.mimenex.edge.app.base.common.connection.DefaultConnectionContextProvider;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.webservice.abintegration.IABFuncService;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;

import java.util.ArrayList;
import java.util.List;

public class OldASBUServiceReauestHandler extends GatewayRemoteServiceRequestHandler {
	/**
	 * Static, so one list object is shared by every instance; getRequestReplacements returns this
	 * same object instead of a copy.
	 */
	private static List<IRequestReplacement> replacements = new ArrayList<IRequestReplacement>();

	@Override
	protected Connection<?, ?> createConnection(final IConnectionFactory connectionFactory,
			final ConnectionContext context) {
		// connect to the old ASBU for all methods
		return connectionFactory.createOldASBUConnection(new DefaultConnectionContextProvider(context));
	}

	@Override
	protected boolean isNonSecureMethod(MethodRequest request) {
		// Every method is treated as non-secure.
		return true;
	}

	@Override
	public Class<?> getMethodInterfaceClass() {
		return IABFuncService.class;
	}

	@Override
	protected List<IRequestReplacement> getRequestReplacements() {
		return replacements;
	}

}
