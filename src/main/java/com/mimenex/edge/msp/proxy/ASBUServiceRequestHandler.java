/*
 * Routes gateway method requests to a remote service reached through an ASBU connection, calling
 * methods declared on IArchiveToTapeService. The inherited invoke applies this class's parameter
 * replacements first, then asks isNonSecureMethod whether to connect without security, then calls
 * the method on the connection's service.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.ca.mimenex.edge.app.base.common.connection.Connection;
import com.ca.mimenex.edge.app.base.common.connection.DefaultConnectionContextProvider;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;
import com.ca.asbu.webservice.IArchiveToTapeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ASBUServiceRequestHandler extends GatewayRemoteServiceRequestHandler
{

	/**
	 * Matched exactly against the request's method name; a match makes the inherited invoke call
	 * connect(false) instead of connect(true).
	 */
	private static Set<String> nonSecureMethods = new HashSet<String>( Arrays.asList(
			"validateUser",
			"login",
			"EstablishTrust",
			"validateUserByUUID",
			"validateUserAndUpdateIfNeeded" ) );
	
	/**
	 * One static list shared by every instance; the constructor arguments are passed to
	 * HostnameAndWsdlReplacement as they stand.
	 */
	private static List<IRequestReplacement> replacements = new ArrayList<IRequestReplacement>( 
			Arrays.asList(
				new HostnameAndWsdlReplacement("register", 2, 3),
				new HostnameAndWsdlReplacement("unregister", 1)
			));
	
    @Override
    protected Connection<?, ?> createConnection(IConnectionFactory connectionFactory, ConnectionContext context) {
        return connectionFactory.createASBUConnection(new DefaultConnectionContextProvider(context));               
    }

    @Override
    protected boolean isNonSecureMethod(MethodRequest request) {
        return nonSecureMethods.contains(request.getMethodInfo().getName());
    }
    
    @Override
    protected List<IRequestReplacement> getRequestReplacements() {
        return replacements;
    }

	@Override
	public Class<?> getMethodInterfaceClass() {
		return IArchiveToTapeService.class;
	}
}
