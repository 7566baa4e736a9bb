/*
 * Runs method requests in-process. invoke looks up the bean registered in EdgeFactory for the
 * subclass's interface, applies the subclass's parameter replacements to the request in order, and
 * calls the method reflectively with the rewritten parameters. A SOAPFaultException thrown by the
 * bean is converted into a SerializableSoapFaultException with the remote handler's helper and
 * rethrown still wrapped in InvocationTargetException.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.mimenex.framework.jms.MethodRequestHandler;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

public abstract class GatewayLocalMethodRequestHandler extends MethodRequestHandler
{
	private static Logger logger = Logger.getLogger(GatewayLocalMethodRequestHandler.class);
	 
	protected Object invoke(Method method, MethodRequest request) throws Throwable
	{	
		Class<?> interfaceClass = getMethodInterfaceClass();
		Object bean = EdgeFactory.getBean(interfaceClass);
		
		// A missing bean is logged and yields a null result instead of an exception.
		if(bean == null)
		{
			logger.error(interfaceClass.getName() + " was not registered in EdgeFactory.");
			return null;
		}
		
		List<IRequestReplacement> reqReplacements = getRequestReplacements();
		if(reqReplacements != null)
		{
			for(int i = 0; i < reqReplacements.size(); i++)
			{
				IRequestReplacement replacement = reqReplacements.get(i);
				replacement.replace(request);
			}
		}		
						
		try
		{        
		    // Parameters are read after the replacements, so the bean receives the rewritten
		    // values.
		    return method.invoke(bean, request.getParameters());
		}
		catch(InvocationTargetException e)
		{
			if(e.getTargetException() instanceof SOAPFaultException)
			{
				SerializableSoapFaultException se = GatewayRemoteServiceRequestHandler.serializeSoapFaultException((SOAPFaultException)e.getTargetException());
				throw new InvocationTargetException(se);
			}
			else
			{
				// Other target exceptions propagate unchanged.
				throw e;
			}
		}
	}

	@Override
	protected abstract List<IRequestReplacement> getRequestReplacements();
}
