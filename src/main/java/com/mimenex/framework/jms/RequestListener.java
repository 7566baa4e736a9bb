/*
 * Serves incoming method-call requests: for each JMS message that has a reply destination, it
 * first sends an acknowledgement, then unmarshals a MethodRequest, finds a registered handler
 * whose interface class fits, and sends back the handler's MethodResponse. An unmarshal error or a
 * missing handler becomes a response carrying a MethodRequestException instead of being thrown.
 * Handlers sit in one map keyed by interface class, used by both registration and lookup. Each
 * reply goes out on its own new session, with the request's JMS message id as its correlation id.
 */
package com.mimenex.framework.jms;

import com.mimenex.framework.jms.exceptions.MethodRequestException;
import com.mimenex.framework.jms.marshal.IMessageMarshaller;
import com.mimenex.framework.jms.marshal.MessageMarshalException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.log4j.Logger;

/** The listener of request. */
public class RequestListener extends MethodListener
{
    private static Logger logger = Logger
            .getLogger(RequestListener.class);

    private ISessionFactory sessionFactory;
    /**
     * Holds at most one handler per interface class; adding a second handler for the same class
     * replaces the first.
     */
    private Map<Class<?>, MethodRequestHandler> requestHandlers = new HashMap<Class<?>, MethodRequestHandler>();

    public RequestListener(IMessageMarshaller marshaller, ExecutorService executor, ISessionFactory sessionFactory)
    {
        super(marshaller, executor);
        this.sessionFactory = sessionFactory;
    }

    public void addRequestHandler(MethodRequestHandler handler)
    {
        this.requestHandlers.put(handler.getMethodInterfaceClass(), handler);
    }

    public void removeRequestHandler(MethodRequestHandler handler)
    {
        // Removes by interface class, so it drops whichever handler is registered under that
        // class, even if it is a different instance.
        this.requestHandlers.remove(handler.getMethodInterfaceClass());
    }

    @Override
    protected void handleMessage(Message message)
            throws JMSException
    {
        // The request's JMS message id serves as the request id, and the reply carries it back as
        // its correlation id.
        String requestId = message.getJMSMessageID();
        Destination responseDestination = message.getJMSReplyTo();
        
        // With no reply destination nothing can be sent back, so the request is only logged and
        // dropped, without even an acknowledgement.
        if (responseDestination == null)
        {
            logger.error("Invalid request message, the reply destination is null.");
            return;
        }
        
        handleRequest(message, requestId, responseDestination);
    }

    /**
     * Returns the JMS message id of the last reply sent, or null if even the error reply could not
     * be marshalled; handleMessage ignores the value.
     */
    private String handleRequest(Message requestMessage, String requestId, Destination responseDestination)
            throws JMSException
    {
        // Send acknowledge message first.
        MethodResponse response = MethodResponse.createAcknowledgeResponse(requestId);
        // The acknowledgement goes out before the body is unmarshalled, so the client receives it
        // even when the request proves unreadable or unsupported.
        sendResponse(response, responseDestination);
        
        // Unmarshal request message to request object.
        MethodRequest request;
        try
        {
            request = marshaller.unmarshal(requestMessage, MethodRequest.class);
        }
        catch (MessageMarshalException e)
        {
            String errorMessage = "Unmarshal message to request failed.";
            logger.error(errorMessage, e);
            response = new MethodResponse(new MethodInfo(), requestId, new MethodRequestException(errorMessage, e));
            return sendResponse(response, responseDestination);
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("Received request " + request);
        }

        // Find request handler by request interface.
        MethodRequestHandler handler = this.findRequestHandler(request.getMethodInfo());
        if (handler == null)
        {
            String errorMessage = "The requested interface type is not supported, methodInfo = " + request.getMethodInfo(); 
            logger.error(errorMessage);
            response = new MethodResponse(request.getMethodInfo(), requestId, new MethodRequestException(errorMessage));
            return sendResponse(response, responseDestination);
        }
        
        // Use the handler to handle the request.
        response = handler.handleRequest(request, requestId);

        if (logger.isDebugEnabled())
        {
            logger.debug("Handle method " + request.getMethodInfo() + " finished, send response " + response);
        }

        // Send final response.
        return sendResponse(response, responseDestination);
    }

    private String sendResponse(MethodResponse response, Destination responseDestination)
            throws JMSException
    {
        Message responseMessage;
        Session session = this.sessionFactory.createSession();
        
        try {
            // Stamped before marshalling so that the sending time is carried inside the marshalled
            // payload.
            response.setSendingTime(System.nanoTime());
            try
            {
                // Marshal response object to response message.
                responseMessage = this.marshaller.marshal(session, response);
            }
            catch (MessageMarshalException e)
            {
                String errorMessage = "Marshal response to message failed, response = " + response;
                logger.error(errorMessage, e);
                
                // Send the marshal error to client.
                MethodResponse methodResponse = new MethodResponse(response.getMethodInfo(), response.getRequestId(),
                        new MethodRequestException(errorMessage, e));
                // The substitute keeps the original method info and request id, so the client can
                // still match it to its request, but it carries the marshal failure instead of the
                // result.
                try
                {
                    responseMessage = this.marshaller.marshal(session, methodResponse);
                }
                catch (MessageMarshalException e1)
                {
                    // We should never get here, otherwise, the client cannot received the response.
                    logger.error("Marshal response with MessageMarshalException to message failed, cannot send response!!!", e1);
                    return null;
                }
            }
            responseMessage.setJMSCorrelationID(response.getRequestId());
            // Send response message.
            MessageProducer messageProducer = session.createProducer(responseDestination);
            messageProducer.send(responseMessage);
            return responseMessage.getJMSMessageID();
        } finally {
            // Closes the session on every path, including the early null return and any
            // JMSException.
            session.close();
        }
    }

    private MethodRequestHandler findRequestHandler(MethodInfo methodInfo)
    {
        if (methodInfo == null || methodInfo.getInterfaceClass() == null)
        {
            return null;
        }
        
        for (Class<?> interfaceClass : requestHandlers.keySet())
        {
            // Matches when the requested interface is the registered class or a supertype of it;
            // for example, a request naming Runnable finds a handler registered for a class that
            // implements Runnable. If several keys match, the first one reached in HashMap
            // iteration order is used.
            if (methodInfo.getInterfaceClass().isAssignableFrom(interfaceClass))
            {
                return this.requestHandlers.get(interfaceClass);
            }
        }
        return null;
    }
}
