/*
 * Gateway handler for calls on ILinuximagingService. It lists five methods as non-secure and opens
 * Linux D2D connections for the given context. It also rewrites the registration argument of
 * validateRegistrationInfo and registerD2DServer so that it points at the gateway.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.ca.mimenex.edge.app.base.common.connection.Connection;
import com.ca.mimenex.edge.app.base.common.connection.DefaultConnectionContextProvider;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;
import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LinuxBackupServerServiceRequestHandler extends GatewayRemoteServiceRequestHandler
{
	/**
	 * Looked up by method name alone, so overloads are not told apart.
	 */
	private static Set<String> nonSecureMethods = new HashSet<String>(
			Arrays.asList("validateUser", 
					"login",
					"EstablishTrust", 
					"validateUserByUUID",
					"validateUserAndUpdateIfNeeded"));
	
	/**
	 * Static and shared by every instance; each entry targets the D2DServerRegistrationInfo at
	 * parameter 0 of its own method.
	 */
	private static List<IRequestReplacement> replacements = new ArrayList<IRequestReplacement>(
			Arrays.asList(new LinuxBackupServerRegisterReplacement("validateRegistrationInfo", 0),
					new LinuxBackupServerRegisterReplacement("registerD2DServer", 0)));
	
	@Override
	protected Connection<?, ?> createConnection(IConnectionFactory connectionFactory, ConnectionContext connCxt)
	{
		// The connection context is wrapped in a DefaultConnectionContextProvider before the
		// factory creates the Linux D2D connection.
		return connectionFactory.createLinuxD2DConnection(
				new DefaultConnectionContextProvider(connCxt));
	}

	@Override
	protected boolean isNonSecureMethod(MethodRequest request)
	{
		return nonSecureMethods.contains(request.getMethodInfo().getName());
	}

	@Override
	protected List<IRequestReplacement> getRequestReplacements()
	{
		return replacements;
	}

	@Override
	public Class<?> getMethodInterfaceClass()
	{
		return ILinuximagingService.class;
	}
}
