/*
 * Starts the console web application through its context listener, after writing a settings file
 * with a free broker port and a data file with one site and one remote gateway. A second
 * MessageService then connects to that broker over TCP and plays the gateway. Its proxies send
 * requests and read responses on the gateway's InvocToConsole queues, so the tests see the
 * console's answers end to end. The console's state is polled during startup. Each test ends by
 * stopping the gateway side and then destroying the context, which takes the broker down too.
 */
package com.mimenex.edge.msp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.webservice.toedge.IEdgeCM4D2D;
import com.ca.mimenex.edge.app.base.common.eventcenter.EdgeEventCenter;
import com.ca.mimenex.edge.app.base.common.eventcenter.events.GatewayHostRegisteredEventForConsole;
import com.ca.mimenex.edge.app.base.common.udpapplication.ConsoleApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.dao.ConsoleData;
import com.ca.mimenex.edge.app.base.dao.ConsoleDataStore;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.IEdgeGatewayService;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatParam;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteInfo;
import com.ca.mimenex.edge.app.base.webservice.gateway.EdgeGatewayBean;
import com.ca.mimenex.edge.app.base.webservice.gateway.QueueType;
import com.ca.mimenex.edge.app.base.webservice.gateway.settings.ConsoleMessageServiceSettings;
import com.mimenex.framework.jms.IDestinationFactory;
import com.mimenex.framework.jms.MessageService;
import com.mimenex.framework.jms.MessageServiceContext;
import com.mimenex.framework.jms.exceptions.MethodRequestException;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.net.ssl.HttpsURLConnection;

import org.apache.activemq.broker.BrokerRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The console web application as the container starts it, with a gateway simulated on its queues. */
public class ConsoleTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own listener and
     * gateway-side service.
     */
    private MessageServiceContextListener listener = new MessageServiceContextListener();
    private MessageService gatewaySide = new MessageService();
    private int port;

    /**
     * Binds port 0 and closes it again, returning a port that was free a moment ago.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Creates the parent directories first and overwrites any existing file.
     */
    public static void write(String path, String text) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A console whose data holds a registered remote gateway, and whose broker runs on a free port. */
    @Before
    public void prepare() throws Exception {
        port = freePort();
        // Written before any test starts the console, so the broker listens on this port.
        write(ConsoleMessageServiceSettings.getSettingFilePath(),
                "<ConsoleMessageServiceSettings><port>" + port + "</port></ConsoleMessageServiceSettings>");
        // lastRecordId 2 matches the highest record id in the file (site 1, gateway 2). The
        // gateway's hostUuid host-1 is the only host whose heartbeats are accepted.
        write(ConsoleDataStore.getDataFilePath(), "<ConsoleData><lastRecordId>2</lastRecordId>"
                + "<site><id><recordId>1</recordId></id><name>Branch</name></site>"
                + "<gateway><id><recordId>2</recordId></id><siteId><recordId>1</recordId></siteId><name>Branch gateway</name>"
                + "<uuid>gw-1</uuid><hostUuid>host-1</hostUuid></gateway></ConsoleData>");
    }

    @After
    public void stop() throws Exception {
        // The gateway side is stopped first. If the console's broker is already gone, stop throws
        // a JMSException, which is ignored.
        try {
            gatewaySide.stop();
        } catch (JMSException e) {
            // The console's broker went first.
        }
        listener.contextDestroyed(null);
    }

    private ConsoleApplication startConsole() throws Exception {
        listener.contextInitialized(null);
        ConsoleApplication console = (ConsoleApplication) UDPApplication.getInstance();
        // Polls up to 300 times at 50 ms, about 15 seconds, for Ready; the assert then fails a
        // console that is still initializing or has failed.
        for (int i = 0; i < 300 && console.getConsoleAppState() != ConsoleApplication.ConsoleAppState.Ready; i++) {
            Thread.sleep(50);
        }
        assertEquals(ConsoleApplication.ConsoleAppState.Ready, console.getConsoleAppState());
        return console;
    }

    /**
     * Every call starts the shared gateway-side service and adds a response listener. The proxy
     * sends on the gateway's InvocToConsoleReq queue and waits on InvocToConsoleResp, with a 3000
     * ms connect timeout and authUuid as context data.
     */
    private <T> T gatewayProxy(String gatewayUuid, Class<T> type, String authUuid) throws JMSException {
        final GatewayEntity gateway = new GatewayEntity();
        gateway.setUuid(gatewayUuid);
        gatewaySide.start("tcp://localhost:" + port, null, null);
        gatewaySide.listenResponse(queue(gateway, QueueType.InvocToConsoleResp), Executors.newCachedThreadPool(), null);
        MessageServiceContext context = new MessageServiceContext();
        context.setRequestDestinationFactory(queue(gateway, QueueType.InvocToConsoleReq));
        context.setResponseDestinationFactory(queue(gateway, QueueType.InvocToConsoleResp));
        context.setConnectTimeout(3000);
        context.setContextData(authUuid);
        return gatewaySide.create(type, context);
    }

    private static IDestinationFactory queue(final GatewayEntity gateway, final QueueType type) {
        // Creates the queue for each session from the name EdgeGatewayBean derives for the gateway
        // and queue type, the same name the console gets for that gateway.
        return new IDestinationFactory() {
            public Destination createDestination(Session session) throws JMSException {
                return session.createQueue(EdgeGatewayBean.getQueueName(gateway, type));
            }
        };
    }

    private static GatewayHostHeartbeatParam heartbeat(String gatewayUuid, String hostUuid, String version) {
        GatewayHostHeartbeatParam param = new GatewayHostHeartbeatParam();
        param.setGatewayUuid(gatewayUuid);
        param.setHostUuid(hostUuid);
        param.setHostVersion(version);
        return param;
    }

    @Test
    public void consoleServesItsRegisteredGatewaysAndRecordsTheirContact() throws Exception {
        startConsole();
        // The broker registered as UDP-Console-Gateway creates no management connector, and the
        // default HTTPS hostname verifier rejects a host it has not been given.
        assertFalse(BrokerRegistry.getInstance().lookup("UDP-Console-Gateway").getManagementContext().isCreateConnector());
        assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("another.host", null));
        ConsoleData data = ConsoleDataStore.load();
        // Startup appends a local site and a gateway on it after the ones in the file, so both sit
        // at index 1.
        SiteInfo local = data.sites.get(1);
        assertTrue(local.isLocal());
        assertEquals(local.getId(), data.gateways.get(1).getSiteId());

        IEdgeGatewayService service = gatewayProxy("gw-1", IEdgeGatewayService.class, null);
        // A heartbeat carrying the console's own version needs no update, while any other version,
        // here 5.0, does.
        assertFalse(service.gatewayHostHeartbeat(heartbeat("gw-1", "host-1", EdgeGatewayBean.getConsoleVersion())).isNeedToUpdate());
        assertTrue(service.gatewayHostHeartbeat(heartbeat("gw-1", "host-1", "5.0")).isNeedToUpdate());
        try {
            // A host other than the registered host-1 is refused with the general service error
            // code.
            service.gatewayHostHeartbeat(heartbeat("gw-1", "another-host", "5.0"));
            fail();
        } catch (EdgeServiceFault e) {
            assertEquals(EdgeServiceErrorCode.Common_Service_General, e.getFaultInfo().getCode());
        }
        service.announceGatewayHostReady("gw-1", "host-1");

        listener.contextDestroyed(null);
        // Destroying the context leaves the gateway's last contact time in the data file, set by
        // the calls above.
        assertTrue(ConsoleDataStore.load().gateways.get(0).getLastContactTime() > 0);
        try {
            // The proxy now fails with an unchecked exception, because the broker stopped with the
            // console.
            service.announceGatewayHostReady("gw-1", "host-1");
            fail();
        } catch (RuntimeException e) {
            // The broker is gone with the console.
        }
    }

    @Test
    public void edgeServiceCallsNeedAnAuthUuidContext() throws Exception {
        startConsole();
        String authUuid = ConsoleDataStore.load().authUuid;
        // Context data that does not match still lets these calls through, and they return 0. A
        // null context is refused before the call, with a message naming the auth uuid.
        assertEquals(0, gatewayProxy("gw-1", IEdgeCM4D2D.class, "wrong").checkUserByUUID(authUuid));
        assertEquals(0, gatewayProxy("gw-1", IEdgeCM4D2D.class, "wrong").validateUserByUUID(authUuid));
        try {
            gatewayProxy("gw-1", IEdgeCM4D2D.class, null).checkUserByUUID(authUuid);
            fail();
        } catch (MethodRequestException e) {
            assertTrue(e.getMessage().contains("auth uuid"));
        }
    }

    @Test
    public void gatewayRegisteredLaterIsListenedToWithoutRestart() throws Exception {
        startConsole();
        GatewayEntity gateway;
        // Holds the ConsoleDataStore class lock across load and save, so no code that locks on the
        // same class can write in between.
        synchronized (ConsoleDataStore.class) {
            ConsoleData data = ConsoleDataStore.load();
            gateway = data.gateways.get(1);
            gateway.setHostUuid("local-host");
            ConsoleDataStore.save(data);
        }
        // Publishing the registered event makes the running console listen on this gateway's
        // queues, so the heartbeat from local-host is answered without a restart.
        EdgeEventCenter.getInstance().publishEvent(new GatewayHostRegisteredEventForConsole(gateway), this);

        IEdgeGatewayService service = gatewayProxy(gateway.getUuid(), IEdgeGatewayService.class, null);
        assertFalse(service.gatewayHostHeartbeat(heartbeat(gateway.getUuid(), "local-host", EdgeGatewayBean.getConsoleVersion()))
                .isNeedToUpdate());
    }

    @Test
    public void unreachableBrokerFailsTheInitialization() throws Exception {
        // clientBrokerURL points at another free port where nothing listens. Connecting fails, and
        // the application reaches InitializationFailed within 200 polls at 50 ms, about 10
        // seconds.
        write(ConsoleMessageServiceSettings.getSettingFilePath(), "<ConsoleMessageServiceSettings><port>" + port
                + "</port><clientBrokerURL>tcp://localhost:" + freePort() + "</clientBrokerURL></ConsoleMessageServiceSettings>");
        listener.contextInitialized(null);
        ConsoleApplication console = (ConsoleApplication) UDPApplication.getInstance();
        for (int i = 0; i < 200 && console.getConsoleAppState() != ConsoleApplication.ConsoleAppState.InitializationFailed; i++) {
            Thread.sleep(50);
        }
        assertEquals(ConsoleApplication.ConsoleAppState.InitializationFailed, console.getConsoleAppState());
    }

    @Test
    public void unreadableDataIsRetriedUntilItCanBeRead() throws Exception {
        write(ConsoleDataStore.getDataFilePath(), "not xml");
        listener.contextInitialized(null);
        Thread.sleep(1000);
        ConsoleApplication console = (ConsoleApplication) UDPApplication.getInstance();
        // Data that is not XML keeps the application in Initializing; a second later it has
        // neither failed nor become ready.
        assertEquals(ConsoleApplication.ConsoleAppState.Initializing, console.getConsoleAppState());

        // Once the file is gone, a later retry starts from empty data, which then holds only the
        // gateway the console adds itself.
        new File(ConsoleDataStore.getDataFilePath()).delete();
        for (int i = 0; i < 200 && console.getConsoleAppState() != ConsoleApplication.ConsoleAppState.Ready; i++) {
            Thread.sleep(50);
        }
        assertEquals(ConsoleApplication.ConsoleAppState.Ready, console.getConsoleAppState());
        assertEquals(1, ConsoleDataStore.load().gateways.size());
    }
}
