/*
 * Serves IEdgeGatewayService method requests without an auth check. invoke fetches the
 * implementation from EdgeFactory on every call, applies any request replacements to the request
 * in list order, and then calls the method reflectively with the request's parameters.
 */
package com.mimenex.edge.msp;

import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.mimenex.framework.jms.MethodRequestHandler;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.IEdgeGatewayService;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;

public class GatewayServiceHandler extends MethodRequestHandler
{
    private static Logger logger = Logger.getLogger(GatewayServiceHandler.class);
    
    @Override
    public Class<?> getMethodInterfaceClass()
    {
        return IEdgeGatewayService.class;
    }

    @Override
    protected Object invoke(Method method, MethodRequest request) throws Throwable
    {
        Class<?> intfClass = getMethodInterfaceClass();
        Object instance = EdgeFactory.getBean(intfClass);
        // When no bean is registered, the call logs and returns null instead of throwing, so the
        // request yields a null result rather than an error.
        if (instance == null)
        {
            logger.error(intfClass.getName() + " was not registered in EdgeFactory.");
            return null;
        }
        
        List<IRequestReplacement> reqReplacements = getRequestReplacements();
        // Replacements must rewrite the request before its parameters are read by method.invoke;
        // getRequestReplacements below returns null, so as written this block is skipped.
        if (reqReplacements != null)
        {
            for (int i = 0; i < reqReplacements.size(); i++)
            {
                IRequestReplacement replacement = reqReplacements.get(i);
                replacement.replace(request);
            }
        }
        
        return method.invoke(instance, request.getParameters());        
    }

    @Override
    protected List<IRequestReplacement> getRequestReplacements()
    {
        return null;
    }

}
