/*
 * Checks request and response over JMS between two MessageService instances on an embedded
 * ActiveMQ broker. The server serves IGreeting and IUnreadableService on the requests queue
 * through MethodRequestHandler. The client listens on a response queue and calls through proxies
 * that create builds from a MessageServiceContext. Calls need the order start, listen, then
 * create. Each test gets a fresh broker on a free port and, since JUnit builds a new instance per
 * test, fresh services and a fresh executor, all stopped afterwards.
 */
package com.mimenex.framework.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mimenex.framework.jms.exceptions.AcknowledgementTimeoutException;
import com.mimenex.framework.jms.exceptions.MessageServiceNotInitException;
import com.mimenex.framework.jms.exceptions.MethodRequestException;
import com.mimenex.framework.jms.marshal.MessageMarshalException;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MessageServiceTest {

    /**
     * Served by serve(), whose implementation rejects negative times so the test can check that a
     * handler's exception reaches the caller.
     */
    public interface IGreeting {
        String greet(String name, int times);
    }

    /**
     * Never registered with the server, so a call to it is expected to fail as not supported.
     */
    public interface IUnserved {
        String ping();
    }

    /** Serialized by the server, but never read back by the client. */
    public static class Unreadable implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Java serialization calls this hook when reading the object, so every attempt to read an
         * Unreadable fails while writing one works.
         */
        private void readObject(ObjectInputStream in) throws IOException {
            throw new InvalidObjectException("unreadable");
        }
    }

    public interface IUnreadableService {
        Unreadable get();
    }

    private BrokerService broker;
    private TransportConnector connector;
    private String brokerUrl;
    /**
     * One pool serves the listeners of both services and is shut down after each test.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private MessageService server = new MessageService();
    private MessageService client = new MessageService();

    /**
     * Returns a factory that creates the named queue on whatever session it is handed, so the same
     * name can serve both the client and the server.
     */
    static IDestinationFactory queue(final String name) {
        return new IDestinationFactory() {
            public Destination createDestination(Session session) throws JMSException {
                return session.createQueue(name);
            }
        };
    }

    @Before
    public void startBroker() throws Exception {
        // The broker is kept in memory and runs without JMX, listening on a port the system picks.
        // The connect string is read after start, once the connector is bound.
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        connector = broker.addConnector("tcp://localhost:0");
        broker.start();
        brokerUrl = connector.getPublishableConnectString();
    }

    @After
    public void stopBroker() throws Exception {
        // Client and server stop before the broker, so their connections close while it still
        // runs.
        client.stop();
        server.stop();
        broker.stop();
        executor.shutdownNow();
    }

    /**
     * Starts the client and its response listener, then returns a context whose timeouts are in
     * milliseconds, as the 500 ms check in the timeout test shows.
     */
    private MessageServiceContext listen(String requestQueue, String responseQueue) throws JMSException {
        client.start(brokerUrl, "user", "password");
        client.listenResponse(queue(responseQueue), executor, null);
        MessageServiceContext context = new MessageServiceContext();
        context.setRequestDestinationFactory(queue(requestQueue));
        context.setResponseDestinationFactory(queue(responseQueue));
        context.setConnectTimeout(3000);
        context.setRequestTimeout(5000);
        return context;
    }

    /**
     * The URL is a parameter so that one test can start the server through a failover: URL while
     * the client keeps the plain one.
     */
    private void serve(String brokerURL) throws JMSException {
        server.start(brokerURL, "user", "password");
        server.listenRequest(queue("requests"), executor, null, MethodRequestHandler.create(IGreeting.class, new IGreeting() {
            public String greet(String name, int times) {
                if (times < 0) {
                    throw new IllegalArgumentException("negative times");
                }
                return "hello " + name + " x" + times;
            }
        }), MethodRequestHandler.create(IUnreadableService.class, new IUnreadableService() {
            public Unreadable get() {
                return new Unreadable();
            }
        }));
    }

    @Test
    public void callReachesTheHandlerAndItsExceptionReachesTheCaller() throws Exception {
        serve(brokerUrl);
        MessageServiceContext context = listen("requests", "responses");
        IGreeting greeting = client.create(IGreeting.class, context);

        // One round trip: greet("site", 2) gives hello site x2.
        assertEquals("hello site x2", greeting.greet("site", 2));
        try {
            greeting.greet("site", -1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("negative times", e.getMessage());
        }
        try {
            // The server writes the Unreadable result but the client cannot read it. The failure
            // is expected wrapped in UndeclaredThrowableException, with MessageMarshalException as
            // its cause.
            client.create(IUnreadableService.class, context).get();
            fail();
        } catch (UndeclaredThrowableException e) {
            assertTrue(e.getCause() instanceof MessageMarshalException);
        }
        try {
            client.create(IUnserved.class, context).ping();
            fail();
        } catch (MethodRequestException e) {
            assertTrue(e.getMessage().contains("not supported"));
        }
    }

    @Test
    public void callWithNobodyListeningTimesOutOnTheAcknowledgement() throws Exception {
        // No server listens on the nobody queue. The connect timeout is lowered after listen and
        // still applies because the proxy is made afterwards. The call is expected to give up on
        // the acknowledgement after at least those 500 ms.
        MessageServiceContext context = listen("nobody", "responses");
        context.setConnectTimeout(500);
        long start = System.currentTimeMillis();
        try {
            client.create(IGreeting.class, context).greet("site", 1);
            fail();
        } catch (AcknowledgementTimeoutException e) {
            assertTrue(System.currentTimeMillis() - start >= 500);
        }
    }

    /**
     * The client was never started; the exception may come from create or from the call, and the
     * catch accepts either.
     */
    @Test
    public void callBeforeStartFails() {
        MessageServiceContext context = new MessageServiceContext();
        context.setRequestDestinationFactory(queue("requests"));
        context.setResponseDestinationFactory(queue("responses"));
        try {
            client.create(IGreeting.class, context).greet("site", 1);
            fail();
        } catch (MessageServiceNotInitException e) {
            assertEquals("Message service is not initialized.", e.getMessage());
        }
    }

    @Test
    public void stopClosesAFailoverConnection() throws Exception {
        // The server connects through failover: around the same broker, and after one call the
        // broker is expected to count two connections, one per service.
        serve("failover:(" + brokerUrl + ")");
        MessageServiceContext context = listen("requests", "responses");
        assertEquals("hello gateway x1", client.create(IGreeting.class, context).greet("gateway", 1));
        assertEquals(2, connector.getConnections().size());

        server.stop();
        // The broker drops a closed connection asynchronously, so the count is polled every 50 ms
        // for up to 5 s instead of being checked at once.
        long deadline = System.currentTimeMillis() + 5000;
        while (connector.getConnections().size() > 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(1, connector.getConnections().size());
        try {
            // After stop, creating a session is expected to fail as not initialized.
            server.createSession();
            fail();
        } catch (MessageServiceNotInitException e) {
            // Stopped.
        }
    }
}
