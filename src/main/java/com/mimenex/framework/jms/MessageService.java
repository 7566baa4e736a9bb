/*
 * Runs remote method calls over one JMS broker connection. start() opens and starts that shared
 * connection, and every session, listener and sent request comes from it, so start() must come
 * before createSession, listenRequest, listenResponse and invoke. Callers get proxies from
 * create(); each proxy call reaches invoke(), which sends the marshalled request with a reply-to
 * destination and then blocks on the shared response store twice, once for the acknowledgement and
 * once for the result. listenResponse registers the listener built on that same store, while
 * listenRequest hosts handlers that serve incoming requests. stop() closes the connection and
 * clears the started flag.
 */
package com.mimenex.framework.jms;

import com.mimenex.framework.broker.AuthActiveMQConnectionFactory;
import com.mimenex.framework.broker.AuthFailoverTransport;
import com.mimenex.framework.jms.MethodListener.IReceivingMessageCallback;
import com.mimenex.framework.jms.exceptions.AcknowledgementTimeoutException;
import com.mimenex.framework.jms.exceptions.MessageServiceNotInitException;
import com.mimenex.framework.jms.exceptions.ResponseTimeoutException;
import com.mimenex.framework.jms.exceptions.SendingRequestException;
import com.mimenex.framework.jms.marshal.IMessageMarshaller;
import com.mimenex.framework.jms.marshal.MessageMarshalException;
import com.mimenex.framework.jms.marshal.ObjectMessageMarshaller;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.transport.MutexTransport;
import org.apache.activemq.transport.ResponseCorrelator;
import org.apache.activemq.transport.Transport;
import org.apache.log4j.Logger;

public class MessageService implements ISessionFactory {

    private static Logger logger = Logger.getLogger(MessageService.class);

    /**
     * Set only after the connection has started and cleared by stop(); createSession refuses to
     * open sessions while it is false.
     */
    private AtomicBoolean initialized = new AtomicBoolean();

    /**
     * The single connection behind all sessions; null before start() and after a successful
     * stop().
     */
    private Connection connection;
    /**
     * One marshaller is shared by outgoing requests and by both listener kinds, so requests sent
     * here and messages read by the listeners use the same format.
     */
    private IMessageMarshaller marshaller = new ObjectMessageMarshaller();
    /**
     * Shared between invoke(), which waits on and releases entries by request id, and every
     * ResponseListener created by listenResponse().
     */
    private ResponseStore responseStore = new ResponseStore();

    /**
     * Synchronized so two concurrent starts cannot both create connections; a call after a
     * successful start only logs and returns, ignoring the new URL and credentials.
     */
    public synchronized void start(String brokerURL, String username, String password) throws JMSException {

        if (initialized.get()) {
            logger.debug("The message service has already been started.");
            return;
        }

        logger.info("[MessageService] create connection factory.");
        ConnectionFactory factory = new AuthActiveMQConnectionFactory(username, password, brokerURL);
        logger.info("[MessageService] create connection.");
        // A created connection delivers nothing to its consumers until connection.start() below.
        connection = factory.createConnection();

        // Start listening response.
        logger.info("[MessageService] connection start.");
        try {
            connection.start();
        } catch (JMSException e) {
            // Close the connection that did not start, so that a retry does not leak it.
            stop();
            throw e;
        }
        // Marked started only after connection.start() succeeded, so a failed start leaves the
        // service uninitialized.
        initialized.set(true);
    }

    /**
     * Stops the reconnect task of the failover transport before closing the connection; with no
     * connection it only resets the flag, so calling it twice does no harm.
     */
    public void stop() throws JMSException {
        try {
            if (connection != null) {
                if (connection instanceof ActiveMQConnection) {
                    // The reconnect task is stopped only when the layers are exactly
                    // ResponseCorrelator, then MutexTransport, then AuthFailoverTransport; any
                    // other layering skips this step and the connection is just closed.
                    Transport ts = ((ActiveMQConnection) connection).getTransportChannel();
                    if (ts instanceof ResponseCorrelator) {
                        ts = ((ResponseCorrelator) ts).getNext();
                        if (ts instanceof MutexTransport) {
                            ts = ((MutexTransport) ts).getNext();
                            if (ts instanceof AuthFailoverTransport) {
                                logger.info("stop mq, Transport is AuthFailoverTransport, and stopReconnectTask()!");
                                ((AuthFailoverTransport) ts).stopReconnectTask();
                            }
                        }
                    }
                }

                logger.info("stop mq, close connection start!");
                connection.close();
                // Cleared so createSession sees no connection and rejects new sessions.
                connection = null;
            }
        } finally {
            // In finally so the service counts as stopped even if stopping the reconnect task or
            // closing throws; in that case the connection field stays set.
            initialized.set(false);
        }
    }

    /**
     * Builds one RequestListener holding all given handlers and consumes the destination on its
     * own new session; with no handlers it returns before touching the connection, so no session
     * or consumer is created. Throws MessageServiceNotInitException if start() has not run.
     */
    public void listenRequest(IDestinationFactory requestDestinationFactory, ExecutorService executor,
            IReceivingMessageCallback receivingMsgCallback, MethodRequestHandler... handlers) throws JMSException {

        if (handlers == null || handlers.length == 0) {
            return;
        }

        // The listener also receives this service as its session factory.
        RequestListener requestListener = new RequestListener(marshaller, executor, this);
        requestListener.setReceivingMsgCallback(receivingMsgCallback);

        for (MethodRequestHandler handler : handlers) {
            requestListener.addRequestHandler(handler);
        }

        // This session stays open after the method returns; the listener holds it and closes it in
        // its close().
        Session listenSession = createSession();
        requestListener.listen(listenSession, requestDestinationFactory);
    }

    /**
     * Passes the shared responseStore to the new listener; invoke() waits only on that store for
     * replies.
     */
    public void listenResponse(IDestinationFactory responseDestinationFactory, ExecutorService executor,
            IReceivingMessageCallback receivingMsgCallback) throws JMSException {

        ResponseListener responseListener = new ResponseListener(marshaller, executor, responseStore);
        responseListener.setReceivingMsgCallback(receivingMsgCallback);

        Session listenSession = createSession();
        responseListener.listen(listenSession, responseDestinationFactory);
    }

    @Override
    public Session createSession() throws JMSException {

        // Non-transacted with automatic acknowledgement, the mode of every session this class
        // opens itself.
        return createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    @Override
    public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {

        // Read once: stop() may clear the field at the same time.
        Connection current = connection;
        // Either check alone is not enough: the flag is still true while stop() is nulling the
        // field, and start() sets the field before the flag.
        if (!initialized.get() || current == null) {
            throw new MessageServiceNotInitException();
        }

        return current.createSession(transacted, acknowledgeMode);
    }

    /**
     * Returns the remote method's return value or rethrows the exception carried by the response.
     * Send or marshalling failures become SendingRequestException; no first response within
     * connectTimeout gives AcknowledgementTimeoutException, and no second one within
     * requestTimeout gives ResponseTimeoutException. The waits run one after the other, so with
     * default settings a call can block up to 60 000 + 1 800 000 ms.
     */
    public Object invoke(MessageServiceContext context, MethodRequest request) throws Throwable {
        // start, r1 and r2 feed only the timing line at the end: r1 - start is the wait for the
        // first response and r2 - r1 the wait for the second.
        long start = System.currentTimeMillis();
        long r1 = 0;
        long r2 = 0;
        // The JMS message id of the sent request, used as the key for both waits and for the final
        // release.
        String requestId;
        try {
            // Send request.
            requestId = sendRequest(context, request);

        } catch (MessageMarshalException e) {

            // The request object cannot be marshaled because it contains invalid data.
            throw new SendingRequestException(context, request, e);

        } catch (JMSException e2) {

            throw new SendingRequestException(context, request, e2);
        }

        MethodResponse response;
        // The finally releases the store entry for requestId on every path, including both
        // timeouts and any exception from the waits.
        try {

            // The first response is the acknowledgement that the request has been handled or not.
            response = responseStore.wait(requestId, context.getConnectTimeout());
            r1 = System.currentTimeMillis();

            // A null result means nothing arrived within connectTimeout.
            if (response == null) {

                // Acknowledgement timeout.
                throw new AcknowledgementTimeoutException(context, request, context.getConnectTimeout());
            }

            // Keeps the first response, because the second wait reuses the response variable.
            MethodResponse response1 = response;
            // The second wait gets its own requestTimeout after the first response, so the total
            // limit is the sum of both timeouts rather than requestTimeout alone.
            response = responseStore.wait(requestId, context.getRequestTimeout());
            r2 = System.currentTimeMillis();

            if (response == null) {

                // Request timeout.
                throw new ResponseTimeoutException(context, request, context.getRequestTimeout());
            }

            MethodResponse response2 = response;

            // The responses are expected as acknowledgement then result; if the first is not
            // flagged as an acknowledgement they arrived swapped, which is only logged as a
            // warning with the sending and receiving time differences.
            if (!response1.isAcknowledge()) {

                String logPrefix = getClass().getSimpleName() + ".invoke(): ";
                StringBuilder builder = new StringBuilder();
                builder.append(logPrefix).append("Acknowlegement and Mothod Response was recieved disorderly.");
                builder.append("\n").append("    Response 1: ").append(response1);
                builder.append("\n").append("    Response 2: ").append(response2);
                builder.append("\n").append("    Sending time difference (1 - 2): ").append(response1.getSendingTime() - response2.getSendingTime());
                builder.append("\n").append("    Receiving time difference (1 - 2): ").append(response1.getReceivingTime() - response2.getReceivingTime());

                String logMessage = builder.toString();
                logger.warn(logMessage);
            }

            // Picks the result: ack then result returns response2, result then ack returns
            // response1. If neither is flagged as an acknowledgement, response1 is used.
            response = response1.isAcknowledge() ? response2 : response1;

        } finally {

            responseStore.releaseResponseResource(requestId);
        }

        // Remote failures arrive as data: the exception in the response, such as the
        // implementation's own exception or a MethodRequestException from the handler side, is
        // thrown to the proxy caller unchanged.
        if (response.getException() != null) {

            // Request exception received.
            throw response.getException();
        }
		//完整整个通过消息队列，AM调用的时间统计
		String methodName = "";
		// The method name only labels the timing log; a request without method info logs an empty
		// name.
		if(request != null && request.getMethodInfo() != null) {
			methodName = request.getMethodInfo().getName();
		}
		// Reached only when the call succeeded; usedTime covers sending, both waits and the
		// release.
		logger.debug("requestId:" + requestId + ", usedTime:" + (System.currentTimeMillis() - start)+", r1time:"+(r1-start)+", r2time:"+(r2-r1)+", methodName:"+ methodName);
        return response.getReturnValue();
    }

    /**
     * Opens a session for this one send, closes it in finally whatever happens, and returns the
     * message id assigned by the send; marshalling failures propagate as MessageMarshalException.
     */
    private String sendRequest(MessageServiceContext context, MethodRequest request) throws JMSException, MessageMarshalException {

        Session session = null;
        try {
            session = createSession();

            // Create request destination and producer.
            Destination requestDestination = context.getRequestDestinationFactory().createDestination(session);
            MessageProducer producer = session.createProducer(requestDestination);

            // The reply-to is set on this marshalled message, so it travels with the request
            // actually sent.
            Message message = this.marshaller.marshal(session, request);

            // Create response destination.
            Destination responseDestination = context.getResponseDestinationFactory().createDestination(session);
            // Replies for this request, the acknowledgement and the result, are expected on this
            // destination.
            message.setJMSReplyTo(responseDestination);

            // The request expires after connectTimeout milliseconds, the same span invoke() waits
            // for the acknowledgement; with zero or a negative value no time-to-live is set and
            // the producer default applies.
            if (context.getConnectTimeout() > 0) {
                producer.setTimeToLive(context.getConnectTimeout());
            }

            // Non-persistent: the broker does not keep the request across restarts.
            producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

            producer.send(message);

            if (logger.isDebugEnabled()) {
                logger.debug("Sent request " + request + ", and wait for response.");
            }

            // Save request id.
            String jmsMessageID = message.getJMSMessageID();
            // Read after send() because the provider assigns the message id during the send.
            return jmsMessageID;
        } finally {
            if (session != null) {
                // Closing the session also closes the producer created on it.
                session.close();
            }
        }
    }

    /**
     * Without a generator, every call carries the context data stored in the context object.
     */
    public <T> T create(Class<T> interfaceClass, MessageServiceContext context) {

        return create(interfaceClass, context, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> interfaceClass, MessageServiceContext context, IContextGenerator contextGenerator) {

        T proxy = null;

        InvocationHandler handler = new MessageServiceInvocationHandler(this, context, contextGenerator);
        // The proxy implements only interfaceClass and uses its class loader; every call on it,
        // including toString, equals and hashCode, goes to the handler and is sent as a remote
        // request.
        proxy = (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[] { interfaceClass }, handler);

        return proxy;
    }
}
