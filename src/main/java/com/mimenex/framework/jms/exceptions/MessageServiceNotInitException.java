/*
 * Exception with a fixed message stating that the message service is not initialized.
 */
package com.mimenex.framework.jms.exceptions;

public class MessageServiceNotInitException extends MessageServiceException
{
    private static final long serialVersionUID = 3539920983068640625L;

    public MessageServiceNotInitException()
    {
        super("Message service is not initialized.");
    }
}
