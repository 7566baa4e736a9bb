/*
 * Reports that an acknowledgement received for a request was not valid, naming the request's
 * method info.
 */
package com.mimenex.framework.jms.exceptions;

import com.mimenex.framework.jms.MessageServiceContext;
import com.mimenex.framework.jms.MethodRequest;

public class InvalidAcknowledgementException extends RequestSideException
{
    private static final long serialVersionUID = -8639212788339416872L;

    public InvalidAcknowledgementException(MessageServiceContext context,
            MethodRequest request)
    {
        // The request must be non-null, since its method info is read here.
        super(context, request, "Invalid acknowledgement of method " + request.getMethodInfo() + ".");
    }
}
