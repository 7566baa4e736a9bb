/*
 * Reports that a response received for a request was not valid, naming the request's method info.
 */
package com.mimenex.framework.jms.exceptions;

import com.mimenex.framework.jms.MessageServiceContext;
import com.mimenex.framework.jms.MethodRequest;

public class InvalidResponseException extends RequestSideException
{
    private static final long serialVersionUID = -2908715330204616176L;

    public InvalidResponseException(MessageServiceContext context,
            MethodRequest request)
    {
        // The request must be non-null, since its method info is read here.
        super(context, request, "Invalid response of method " + request.getMethodInfo() + ".");
    }
}
