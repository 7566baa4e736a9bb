/*
 * Base for errors on the requesting side, keeping the service context and the failed request next
 * to the message and cause.
 */
package com.mimenex.framework.jms.exceptions;

import com.mimenex.framework.jms.MessageServiceContext;
import com.mimenex.framework.jms.MethodRequest;

public class RequestSideException extends MessageServiceException
{
    private static final long serialVersionUID = 3992800050312870740L;

    MessageServiceContext context;
    MethodRequest request;

    public RequestSideException(MessageServiceContext context, MethodRequest request)
    {
        // The shorter constructors chain down to the four-argument one, passing null for the
        // message and cause they omit.
        this(context, request, null);
    }

    public RequestSideException(MessageServiceContext context,
            MethodRequest request, String message)
    {
        this(context, request, message, null);
    }

    public RequestSideException(MessageServiceContext context,
            MethodRequest request, String message, Throwable cause)
    {
        super(message, cause);
        this.context = context;
        this.request = request;
    }

    public MessageServiceContext getContext()
    {
        return context;
    }

    public MethodRequest getRequest()
    {
        return request;
    }

}
