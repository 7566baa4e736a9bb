/*
 * Checks the broker authentication plugin and the embedded broker's lifecycle. The first test
 * installs the plugin around an EmptyBroker that only counts the connections it receives. It then
 * feeds addConnection a loopback client without credentials, a remote client with the console's
 * broker username and password, and two remote clients it must refuse, so the counter shows which
 * calls got through. The second test starts the embedded broker through its context listener,
 * connects a message service client on port 61616, and checks that a new connection fails once the
 * context is destroyed.
 */
package com.mimenex.edge.msp.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ca.mimenex.edge.app.base.dao.ConsoleDataStore;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.gateway.EdgeGatewayBean;
import com.ca.mimenex.edge.app.base.webservice.gateway.IEdgeGatewayLocalService;
import com.mimenex.framework.jms.MessageService;

import java.io.File;

import javax.jms.JMSSecurityException;

import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.broker.EmptyBroker;
import org.apache.activemq.command.ConnectionInfo;
import org.junit.Test;

public class BrokerAuthenticationTest {

    /**
     * Counts the connections the inner broker received, so it only grows for connections the
     * plugin lets through. JUnit 4 makes a new instance for each test, so it starts at 0 in every
     * test.
     */
    private int added;

    private Broker authBroker() throws Exception {
        // Every EmptyBroker method other than this override does nothing, so no transport or
        // destination is needed to test authentication alone.
        return new AuthBrokerPlugin().installPlugin(new EmptyBroker() {
            @Override
            public void addConnection(ConnectionContext context, ConnectionInfo info) {
                added++;
            }
        });
    }

    private static ConnectionInfo client(String clientIp, String username, String password) {
        ConnectionInfo info = new ConnectionInfo();
        info.setClientIp(clientIp);
        info.setUserName(username);
        info.setPassword(password);
        return info;
    }

    @Test
    public void localClientsNeedNoCredentialAndRemoteOnesTheConsolesCredential() throws Exception {
        // Deleting the console data file makes checkFirstRuns start from nothing, so the broker
        // username and password read next are the ones created in this run.
        new File(ConsoleDataStore.getDataFilePath()).delete();
        EdgeFactory.registerSingleton(IEdgeGatewayLocalService.class, EdgeGatewayBean.class);
        IEdgeGatewayLocalService gatewayService = EdgeFactory.getBean(IEdgeGatewayLocalService.class);
        gatewayService.checkFirstRuns();
        String password = gatewayService.getMqBrokerPassword();
        Broker broker = authBroker();
        ConnectionContext context = new ConnectionContext();

        // The loopback client is admitted with null username and password.
        broker.addConnection(context, client("tcp://127.0.0.1:50000", null, null));
        // A documentation-range address (never contacted) stands for a client on another machine.
        broker.addConnection(context, client("tcp://192.0.2.10:50000", gatewayService.getMqBrokerUsername(), password));
        // Both admitted connections reached the inner broker, giving 2.
        assertEquals(2, added);
        try {
            // A blank username is refused with a JMSSecurityException before the password is
            // considered, even though the password here is correct.
            broker.addConnection(context, client("tcp://192.0.2.10:50000", " ", password));
            fail();
        } catch (JMSSecurityException e) {
            assertEquals("The username is null or empty.", e.getMessage());
        }
        try {
            // Correct username with a wrong password is caught as a java.lang.SecurityException, a
            // different type from the blank-username refusal.
            broker.addConnection(context, client("tcp://192.0.2.10:50000", gatewayService.getMqBrokerUsername(), "guess"));
            fail();
        } catch (SecurityException e) {
            assertEquals("The credential is invalid.", e.getMessage());
        }
        // Still 2: neither refused client reached the inner broker.
        assertEquals(2, added);
    }

    @Test
    public void embeddedBrokerRunsOnItsPortWhileTheContextLives() throws Exception {
        EmbeddedBrokerContextListener listener = new EmbeddedBrokerContextListener();
        // The listener is driven directly with a null event, without a servlet container.
        listener.contextInitialized(null);
        MessageService client = new MessageService();
        try {
            // Looks up the broker by its name in the VM-wide ActiveMQ registry and requires that
            // its management context creates no JMX connector.
            assertFalse(BrokerRegistry.getInstance().lookup("UDP-Console-Gateway").getManagementContext().isCreateConnector());
            client.start("tcp://localhost:61616", null, null);
            client.createSession().close();
        } finally {
            // The finally block stops the client and destroys the context even when an assertion
            // fails, so the broker is shut down before the check below.
            client.stop();
            listener.contextDestroyed(null);
        }
        try {
            // The same client must now fail to connect to the same port, because the broker
            // stopped together with the context.
            client.start("tcp://localhost:61616?jms.closeTimeout=100", null, null);
            fail();
        } catch (javax.jms.JMSException e) {
            // Stopped with the context.
        }
    }
}
