/*
 * Unchecked base for the message service's failures, so callers need not declare it; the
 * constructors only pass the message and cause on.
 */
package com.mimenex.framework.jms.exceptions;

/**
 * The base of the message service's exceptions.
 */
public class MessageServiceException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public MessageServiceException()
    {
        super();
    }

    public MessageServiceException(String message)
    {
        super(message);
    }

    public MessageServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
