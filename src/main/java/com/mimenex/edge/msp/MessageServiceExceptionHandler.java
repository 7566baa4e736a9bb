/*
 * Turns messaging failures into EdgeServiceFault. handleTargetException throws a converted fault
 * for JMSException and MessageServiceException and returns false for anything else. JMS errors
 * keep their own message text. Message-service errors get a localized text chosen by exception
 * subtype, which often names the site taken from the request's ConsoleDestinationFactory. The two
 * public static methods let other code build the same message or fault without going through the
 * handler.
 */
package com.mimenex.edge.msp;

import com.mimenex.framework.jms.IDestinationFactory;
import com.mimenex.framework.jms.MessageServiceContext;
import com.mimenex.framework.jms.exceptions.AcknowledgementTimeoutException;
import com.mimenex.framework.jms.exceptions.InvalidAcknowledgementException;
import com.mimenex.framework.jms.exceptions.InvalidResponseException;
import com.mimenex.framework.jms.exceptions.MessageServiceException;
import com.mimenex.framework.jms.exceptions.MessageServiceNotInitException;
import com.mimenex.framework.jms.exceptions.RequestSideException;
import com.mimenex.framework.jms.exceptions.ResponseTimeoutException;
import com.mimenex.framework.jms.exceptions.SendingRequestException;
import com.ca.mimenex.edge.app.base.serviceexception.D2DServiceFault;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.util.EdgeCMWebServiceMessages;
import com.ca.mimenex.edge.app.base.webservice.exception.ExceptionHandler;

import javax.jms.JMSException;

import org.apache.log4j.Logger;

public class MessageServiceExceptionHandler extends ExceptionHandler
{
    private static Logger logger = Logger.getLogger(MessageServiceExceptionHandler.class);
    
    @Override
    protected boolean handleTargetException(Throwable targetException) throws EdgeServiceFault
    {
        // Both recognized branches end by throwing, so this method never returns true; a return of
        // false means the exception was not one it handles.
        if (targetException instanceof JMSException)
        {
            throw convert((JMSException)targetException);
        }
        else if (targetException instanceof MessageServiceException)
        {
            throw convert((MessageServiceException)targetException);
        }
        
        return false;
    }
    
    private EdgeServiceFault convert(JMSException ex)
    {
        logger.error("MessageServiceExceptionHandler - JMSException occurred, type = " + ex.getClass().getName() +
            ", error message = " + ex.getMessage());

        // Every JMS failure gets the same general error code, and only the message text carries
        // the detail.
        return D2DServiceFault.getFault(EdgeServiceErrorCode.Common_Service_General, ex.getMessage());
    }
    
    private EdgeServiceFault convert(MessageServiceException ex)
    {
        logger.error("MessageServiceExceptionHandler - MessageServiceException occurred, type = " + ex.getClass().getName() +
            ", error message = " + ex.getMessage());
        
        return convertExceptionToEdgeServiceFault(ex);
    }
    
    public static String getLocalizedMessageOfException(MessageServiceException ex)
    {
        // The exception's own message is the fallback, returned unchanged for a subtype not
        // matched below, for example a plain MessageServiceException.
        String errorMessage = ex.getMessage();
        // The first matching branch wins, so a class that passes several of these checks gets the
        // earliest message.
        if (ex instanceof MessageServiceNotInitException)
        {
            errorMessage = EdgeCMWebServiceMessages.getMessage("messageService_MessageServiceNotInited");
        }
        else if (ex instanceof SendingRequestException)
        {
            // Each request-side branch passes the site name as the message argument; when the name
            // cannot be found, an empty string is passed instead.
            errorMessage = EdgeCMWebServiceMessages.getMessage("messageService_ErrorSendingRequest", 
                getSiteName((RequestSideException)ex));
        }
        else if (ex instanceof AcknowledgementTimeoutException)
        {
            errorMessage = EdgeCMWebServiceMessages.getMessage("messageService_AckknowledgementTimeout",
                getSiteName((RequestSideException)ex));
        }
        else if (ex instanceof InvalidAcknowledgementException)
        {
            errorMessage = EdgeCMWebServiceMessages.getMessage("messageService_InvalidAcknowledgement",
                getSiteName((RequestSideException)ex));
        }
        else if (ex instanceof ResponseTimeoutException)
        {
            errorMessage = EdgeCMWebServiceMessages.getMessage("messageService_ResponseTimeout",
                getSiteName((RequestSideException)ex));
        }
        else if (ex instanceof InvalidResponseException)
        {
            errorMessage = EdgeCMWebServiceMessages.getMessage("messageService_InvalidResponse",
                getSiteName((RequestSideException)ex));
        }  
        
        return errorMessage;
    }
    
    public static EdgeServiceFault convertExceptionToEdgeServiceFault(MessageServiceException ex)
    {
        // Both public paths and convert above share this localization and the general error code,
        // so faults built anywhere in this class look alike to callers.
        String errorMessage = getLocalizedMessageOfException(ex);          
        return D2DServiceFault.getFault(EdgeServiceErrorCode.Common_Service_General, errorMessage);        
    }
    
    private static String getSiteName(RequestSideException ex)
    {
        try
        {
            MessageServiceContext context = ex.getContext();
            IDestinationFactory destFactory = context.getRequestDestinationFactory();
            // With assertions disabled, which is the Java default, a factory of another type is
            // not stopped here; the cast on the next line throws instead, and the catch turns that
            // into an empty name.
            assert destFactory instanceof ConsoleDestinationFactory : 
                "The request destination factory should be ConsoleDestinationFactory";
            return ((ConsoleDestinationFactory)destFactory).getSiteInfo().getName();
        }
        catch (Exception e)
        {
            // Any failure, such as a null context, factory or site info, is logged and yields an
            // empty site name, so building the error message does not throw from here.
            logger.error("Error getting site info from exception. Exception: " + ex, e);
            return "";
        }        
    }
}
