/*
 * Serves IEdgeService4LinuxD2D calls that arrive as method requests. invoke requires the request
 * context to be a String auth uuid and validates it through validateLinuxD2DByUUID unless the
 * method is marked NonSecured. It then calls the method reflectively on the single
 * EdgeLinuxServiceImpl instance this handler holds. The set of open method names is built once, at
 * class load, from annotations on EdgeService4LinuxD2DImpl.
 */
package com.mimenex.edge.msp;

import com.mimenex.edge.common.annotation.NonSecured;
import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.mimenex.framework.jms.MethodRequestHandler;
import com.mimenex.framework.jms.exceptions.MethodRequestException;
import com.ca.mimenex.edge.app.base.webservice.linux.EdgeLinuxServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.linux.EdgeService4LinuxD2DImpl;
import com.ca.mimenex.linuximaging.webservice.edge.IEdgeService4LinuxD2D;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EdgeService4LinuxD2DHandler extends MethodRequestHandler
{
    private IEdgeService4LinuxD2D service = new EdgeLinuxServiceImpl(true);
    private static Set<String> nonSecuredMethods;

    static
    {
        nonSecuredMethods = new HashSet<String>();

        // Only names are stored, so any overload sharing a name with an annotated method also
        // skips validation; getDeclaredMethods ignores inherited methods, so annotations on
        // superclasses are not seen.
        for (Method method : EdgeService4LinuxD2DImpl.class.getDeclaredMethods())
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
        return IEdgeService4LinuxD2D.class;
    }

    @Override
    protected Object invoke(Method method, MethodRequest request) throws Throwable
    {
        // This check runs before the non-secured lookup, so even open methods are rejected when
        // the context is missing or not a String.
        if (!(request.getContext() instanceof String))
        {
            throw new MethodRequestException(
                    "Handle edge service request failed, the context data of method request is not of type String(auth uuid).");
        }
 
        if (!nonSecuredMethods.contains(request.getMethodInfo().getName()))
        {
            String authUuid = (String) request.getContext();
            service.validateLinuxD2DByUUID(authUuid);
        }
        
        return method.invoke(service, request.getParameters());
    }

    protected List<IRequestReplacement> getRequestReplacements()
    {
        return null;
    }
}
