/*
 * Base for handlers that forward requests to a remote web service over a fresh connection per
 * request. Subclasses choose the connection type, the non-secure method names and the parameter
 * replacements. invoke checks that the request context is a ConnectionContext, applies the
 * replacements, and opens a connection secured unless the method is non-secure. It then calls the
 * method reflectively on the connection's service and closes the connection when done.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.mimenex.framework.jms.MethodRequestHandler;
import com.mimenex.framework.jms.exceptions.MethodRequestException;
import com.ca.mimenex.edge.app.base.common.connection.Connection;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.soap.SOAPFault;
import javax.xml.ws.soap.SOAPFaultException;

public abstract class GatewayRemoteServiceRequestHandler extends MethodRequestHandler {
	private IConnectionFactory connectionFactory;

	public GatewayRemoteServiceRequestHandler() {
		// Looked up once per handler instance and reused for every request it handles.
		this.connectionFactory = EdgeFactory.getBean(IConnectionFactory.class);
	}

	protected abstract Connection<?, ?> createConnection(IConnectionFactory connectionFactory, ConnectionContext context);
	
	protected abstract boolean isNonSecureMethod(MethodRequest request);
	
	protected Object invoke(Method method, MethodRequest request) throws Throwable {

		// A null context also fails here, because instanceof is false for null.
		if (!(request.getContext() instanceof ConnectionContext)) {
			throw new MethodRequestException("Handle service request failed, the context data of method request is not of type ConnectionData.");
		}
    
		ConnectionContext context = (ConnectionContext) request.getContext();
		
		List<IRequestReplacement> replacements = getRequestReplacements();
		if(replacements != null)
		{			
			// Replacements run before the connection is created, so an exception from one means no
			// connection is opened.
			for(IRequestReplacement replacement : replacements)
			{
				replacement.replace(request);
			}
		}
		
		// try-with-resources closes the connection after the call returns or throws, including
		// when a SOAP fault is converted below.
		try(Connection<?, ?> connection = createConnection(connectionFactory, context)) {
			connection.setAutoUpdateUuid(false);
			
			boolean nonSecureMethod = isNonSecureMethod(request);
            // Methods outside the subclass's non-secure set connect with connect(true); names like
            // login connect with connect(false).
            connection.connect(!nonSecureMethod);																			
			
			try
			{
				return method.invoke(connection.getService(), request.getParameters());
			}
			catch(InvocationTargetException e)
			{
				if(e.getTargetException() instanceof SOAPFaultException)
				{
					// Replaces the SOAP fault with a serializable copy but keeps the
					// InvocationTargetException wrapper, so callers handle both kinds of failure
					// the same way.
					SerializableSoapFaultException se = serializeSoapFaultException((SOAPFaultException)e.getTargetException());
					throw new InvocationTargetException(se);
				}
				else
				{
					throw e;
				}
			}
		}
	}
            
    /**
     * Copies only the fault code, fault string and fault actor; any other fault detail is dropped.
     * GatewayLocalMethodRequestHandler also uses this helper.
     */
    public static SerializableSoapFaultException serializeSoapFaultException(SOAPFaultException e)
    {
        SOAPFault  soapFault = e.getFault();
        SerializableSoapFaultException se = new SerializableSoapFaultException(soapFault.getFaultCode(), soapFault.getFaultString(), soapFault.getFaultActor());
        return se;
    }
}
