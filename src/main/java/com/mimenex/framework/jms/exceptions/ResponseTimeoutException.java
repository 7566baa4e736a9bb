/*
 * Reports that no response to a request arrived within the configured wait, giving the method info
 * and the timeout in milliseconds.
 */
package com.mimenex.framework.jms.exceptions;

import com.mimenex.framework.jms.MessageServiceContext;
import com.mimenex.framework.jms.MethodRequest;

public class ResponseTimeoutException extends RequestSideException
{
    private static final long serialVersionUID = -4941467761228111163L;

    public ResponseTimeoutException(MessageServiceContext context,
            MethodRequest request, int timeoutSetting)
    {
        // The request must be non-null, since its method info is read here.
        super(context, request, "Waiting for response of method " + request.getMethodInfo()
                + " timeout, timeout setting is " + timeoutSetting + " milliseconds.");
    }
}
