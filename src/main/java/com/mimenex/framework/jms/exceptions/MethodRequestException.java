/*
 * General failure while handling a method request; RequestListener puts it into error responses
 * for unmarshal, handler lookup and response marshal failures.
 */
package com.mimenex.framework.jms.exceptions;

/**
 * Exception raised while handling a method request.
 */
public class MethodRequestException extends MessageServiceException
{
    private static final long serialVersionUID = 1L;

    public MethodRequestException()
    {
        super();
    }

    public MethodRequestException(String message)
    {
        super(message);
    }

    public MethodRequestException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
