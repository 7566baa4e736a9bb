package com.mimenex.framework.jms;

import com.mimenex.framework.jms.marshal.IMessageMarshaller;
import com.mimenex.framework.jms.marshal.MessageMarshalException;

import java.util.concurrent.ExecutorService;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.log4j.Logger;

/**
 * The listener of the response of the request. According to JMS, the message will
 * be received only once so all the response will be received by this listener.
 * The listener in turn notifies the method request handling thread of the received
 * response through the help of {@link ResponseStore}. 
 */
public class ResponseListener extends MethodListener
{
    private static Logger logger = Logger
            .getLogger(ResponseListener.class);

    private ResponseStore store;

    public ResponseListener(IMessageMarshaller marshaller, ExecutorService executor, ResponseStore store)
    {
        super(marshaller, executor);
        this.store = store;
    }

    @Override
    protected void handleMessage(Message message)
            throws JMSException
    {
        // Holds the original request's JMS message ID, set by RequestListener.sendResponse.
        String requestId = message.getJMSCorrelationID();
        
        // Without a correlation ID the response cannot be matched to a waiting request, so it is
        // discarded.
        if (requestId == null || requestId.isEmpty())
        {
            logger.error("The JMSCorrelationID of response message is null or empty.");
            return;
        }
        
        MethodResponse response = null;
        try
        {
            response = marshaller.unmarshal(message, MethodResponse.class);
        }
        catch (MessageMarshalException e)
        {
            logger.error("Unmarshal message to response failed.", e);
            response = new MethodResponse(new MethodInfo(), requestId, e);
        }
        
        // The acknowledgement and the final response for one request go into the same queue, in
        // arrival order.
        this.store.add(requestId, response);
    }
}
