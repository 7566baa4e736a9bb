/*
 * Wraps a failure to send a request, joining the method info and the cause's own message into one
 * message.
 */
package com.mimenex.framework.jms.exceptions;

import com.mimenex.framework.jms.MessageServiceContext;
import com.mimenex.framework.jms.MethodRequest;

public class SendingRequestException extends RequestSideException
{
    private static final long serialVersionUID = -3930935929307456489L;

    public SendingRequestException(MessageServiceContext context,
            MethodRequest request, Throwable cause)
    {
        // The cause must be non-null, since its message is read; a cause without a message shows
        // as null.
        super(context, request, "Error sending request for method " + request.getMethodInfo() + ". " + cause.getMessage(), cause);
    }
}
