/*
 * Gateway handler for calls on IInstantVMService. It names that interface, treats validateUser and
 * validateUserByUUID as non-secure methods, applies no parameter replacements and opens instant VM
 * connections for the given context.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.ca.arcflash.webservice.IInstantVMService;
import com.ca.mimenex.edge.app.base.common.connection.Connection;
import com.ca.mimenex.edge.app.base.common.connection.DefaultConnectionContextProvider;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstantVMServiceRequestHandler extends GatewayRemoteServiceRequestHandler
{
	/**
	 * Matched by method name only, so every overload that has one of these names counts.
	 */
	private static Set<String> nonSecureMethods = new HashSet<String>(
			Arrays.asList("validateUser", "validateUserByUUID"));
	
	@Override
	public Class<?> getMethodInterfaceClass()
	{
		return IInstantVMService.class;
	}

	@Override
	protected boolean isNonSecureMethod(MethodRequest request)
	{
		return nonSecureMethods.contains(request.getMethodInfo().getName());
	}
	
	/**
	 * Empty and shared by all instances, so requests pass through with their parameters unchanged.
	 */
	private static List<IRequestReplacement> replacements = new ArrayList<IRequestReplacement>();
	
	@Override
	protected List<IRequestReplacement> getRequestReplacements()
	{
		return replacements;
	};
	
	@Override
	protected Connection<?, ?> createConnection(IConnectionFactory connectionFactory, ConnectionContext context)
	{
		// The context is wrapped in a DefaultConnectionContextProvider before the factory creates
		// the instant VM connection.
		return connectionFactory.createInstantVMConnection(
				new DefaultConnectionContextProvider(context));
	}
}
