/*
 * Base for JMS consumers that take method messages from one destination and process them on an
 * executor. listen() registers this object as the message listener. Each delivered message first
 * triggers the optional receipt callback on the delivery thread. It then goes to a worker, where
 * the subclass's handleMessage runs and any failure is logged instead of escaping. The session
 * passed to listen() belongs to the listener from then on and is closed by close().
 */
package com.mimenex.framework.jms;

import com.mimenex.framework.jms.marshal.IMessageMarshaller;

import java.util.concurrent.ExecutorService;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.log4j.Logger;

public abstract class MethodListener implements MessageListener {

    private static Logger logger = Logger.getLogger(MethodListener.class);

    protected IMessageMarshaller marshaller;

    /**
     * handleMessage runs here, not on the JMS delivery thread, so onMessage returns right after
     * submitting.
     */
    private ExecutorService executor;
    private Session listenSession;

    // Save it for the callback.
    private IDestinationFactory destinationFactory;
    private IReceivingMessageCallback receivingMsgCallback;

    public MethodListener(IMessageMarshaller marshaller, ExecutorService executor) {

        this.marshaller = marshaller;
        this.executor = executor;
        this.receivingMsgCallback = null;
    }

    public void listen(Session listenSession, IDestinationFactory destinationFactory) throws JMSException {

        // Save it for the callback.
        this.destinationFactory = destinationFactory;

        // Create destination and listen on the destination.
        Destination destination = destinationFactory.createDestination(listenSession);

        // The factory is stored before the consumer is registered, so a message arriving at once
        // already sees it in the callback.
        MessageConsumer consumer = listenSession.createConsumer(destination);
        consumer.setMessageListener(this);

        this.listenSession = listenSession;
    }

    /**
     * Valid only after listen(); closing the session also stops its consumer.
     */
    public void close() throws JMSException {

        listenSession.close();
    }

    public void onMessage(final Message message) {

        // Callback.
        if (null != this.receivingMsgCallback) {

            // Runs on the delivery thread before the message is queued, and passes the factory of
            // the destination being listened on.
            this.receivingMsgCallback.onMessageRecieved(this.destinationFactory);
        }

        executor.submit(new Runnable() {

            public void run() {

                handleMessageSafely(message);
            }
        });
    }

    private void handleMessageSafely(Message message) {

        try {

            handleMessage(message);

        } catch (Throwable e) {

            // The Future returned by submit is discarded, so catching Throwable here is what makes
            // failures visible; they are only logged.
            logger.error("Handle message failed.", e);
        }
    }

    public IReceivingMessageCallback getReceivingMsgCallback() {

        return this.receivingMsgCallback;
    }

    public void setReceivingMsgCallback(IReceivingMessageCallback receivingMsgCallback) {

        this.receivingMsgCallback = receivingMsgCallback;
    }

    protected abstract void handleMessage(Message message) throws JMSException;

    public static interface IReceivingMessageCallback {

        void onMessageRecieved(IDestinationFactory destinationFactory);
    }
}
