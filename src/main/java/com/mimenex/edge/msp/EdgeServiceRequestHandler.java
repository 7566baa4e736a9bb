/*
 * Dispatches IEdgeCM4D2D method requests to a single EdgeWebServiceImpl. invoke insists that the
 * request context is a String auth uuid and checks it with validateUserByUUID unless the called
 * method's name is in the non-secured set. It then invokes the method reflectively with the
 * request parameters. The non-secured set is filled once, at class load, from NonSecured
 * annotations declared on EdgeWebServiceImpl.
 */
package com.mimenex.edge.msp;

import com.mimenex.edge.common.annotation.NonSecured;
import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.mimenex.framework.jms.MethodRequestHandler;
import com.mimenex.framework.jms.exceptions.MethodRequestException;
import com.ca.arcflash.webservice.toedge.IEdgeCM4D2D;
import com.ca.mimenex.edge.app.base.webservice.EdgeWebServiceImpl;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EdgeServiceRequestHandler extends MethodRequestHandler
{
    private IEdgeCM4D2D service = new EdgeWebServiceImpl();
    private static Set<String> nonSecuredMethods;
    
    static
    {
		nonSecuredMethods = new HashSet<String>();

		for (Method method : EdgeWebServiceImpl.class.getDeclaredMethods())
		{
        	if (method.getAnnotation(NonSecured.class) != null)
        	{
        		nonSecuredMethods.add(method.getName());
        	}
        }    	
    }

    @Override
    public Class<?> getMethodInterfaceClass()
    {
        return IEdgeCM4D2D.class;
    }

    @Override
    protected Object invoke(Method method, MethodRequest request) throws Throwable
    {
        if (!(request.getContext() instanceof String))
        {
            throw new MethodRequestException(
                    "Handle edge service request failed, the context data of method request is not of type String(auth uuid).");
        }
 
        // The lookup uses the name from the request's method info, matching how names were
        // collected; if validateUserByUUID throws, the target method is not invoked.
        if (!nonSecuredMethods.contains(request.getMethodInfo().getName()))
        {
        	String authUuid = (String)request.getContext();
        	service.validateUserByUUID(authUuid);
        }
        
        return method.invoke(service, request.getParameters());
    }

    protected List<IRequestReplacement> getRequestReplacements()
    {
        return null;
    }
}
