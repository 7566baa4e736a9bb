/*
 * Reports that no acknowledgement of a request arrived within the configured wait, giving the
 * method info and the timeout in milliseconds in its message.
 */
package com.mimenex.framework.jms.exceptions;

import com.mimenex.framework.jms.MessageServiceContext;
import com.mimenex.framework.jms.MethodRequest;

public class AcknowledgementTimeoutException extends RequestSideException
{
    private static final long serialVersionUID = 426084588430153202L;

    public AcknowledgementTimeoutException(MessageServiceContext context,
            MethodRequest request, int timeoutSetting)
    {
        // The request must be non-null, since its method info is read to build the message.
        super(context, request, "Waiting for acknowledgement of method " + request.getMethodInfo()
                + " timeout, timeout setting is " + timeoutSetting + " milliseconds.");
    }

    @Override
    public String getMessage()
    {
        return super.getMessage();
    }
}
