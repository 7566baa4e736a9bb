package com.mimenex.edge.msp.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.rps.webservice.RPSWebServiceClientProxy;
import com.ca.arcflash.rps.webservice.registration.RPSRegInfo;
import com.ca.arcflash.service.common.AxisFault;
import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;
import com.ca.arcflash.webservice.foredge.ID2D4EdgeService_Oolong;
import com.ca.mimenex.edge.app.base.appdaos.EdgeD2DHost;
import com.ca.mimenex.edge.app.base.common.SimpleCacheWebServiceManager;
import com.ca.mimenex.edge.app.base.common.connection.ASBUConnection;
import com.ca.mimenex.edge.app.base.common.connection.D2DConnection;
import com.ca.mimenex.edge.app.base.common.connection.DefaultConnectionContextProvider;
import com.ca.mimenex.edge.app.base.common.connection.InstantVMConnection;
import com.ca.mimenex.edge.app.base.common.connection.LinuxD2DConnection;
import com.ca.mimenex.edge.app.base.common.connection.RPSConnection;
import com.ca.mimenex.edge.app.base.common.udpapplication.ConsoleApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.dao.ConsoleData;
import com.ca.mimenex.edge.app.base.dao.ConsoleDataStore;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.EdgeWebServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.jni.IRemoteNativeFacade;
import com.ca.mimenex.edge.app.base.webservice.gateway.settings.ConsoleMessageServiceSettings;
import com.ca.mimenex.linuximaging.webservice.data.register.D2DServerRegistrationInfo;
import com.mimenex.edge.msp.ConsoleTest;
import com.mimenex.edge.msp.MessageServiceContextListener;
import com.mimenex.edge.msp.MessageServiceFactory;
import com.mimenex.framework.jms.MessageServiceContext;
import com.mimenex.framework.jms.exceptions.MethodRequestException;

import java.io.File;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.util.Arrays;

import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.agents.AgentServer;

/** Console code calling nodes behind a gateway: the console in this JVM, the gateway host in a second, stand-in agents. */
public class NodeCallTest {

    private static final String GATEWAY_HOME = "target/gateway-install/";
    private static MessageServiceContextListener console = new MessageServiceContextListener();
    private static Endpoint endpoint;
    private static Process gateway;
    private static AgentServer agents;
    private static AgentServer otherAgents;
    /**
     * The first gateway in the console's store; every node record points at it by id.
     */
    private static GatewayEntity localGateway;
    /**
     * The WSDL that registration answers are expected to name: the machine's canonical host name
     * at port 8016, not the free port the child's Jetty server listens on.
     */
    private static String gatewayWsdl;
    private static int agentPort;
    private static int otherAgentPort;

    /**
     * localGateway must be set before this is called, because the node is linked to it by id.
     */
    private static EdgeD2DHost node(int id, int port, String authUuid) {
        EdgeD2DHost node = new EdgeD2DHost();
        node.setRhostid(id);
        node.setRhostname("localhost");
        node.setProtocol("http");
        node.setPort(port);
        node.setAuthUuid(authUuid);
        node.setGatewayId(localGateway.getId());
        return node;
    }

    @BeforeClass
    public static void startSite() throws Exception {
        new File(ConsoleDataStore.getDataFilePath()).delete();
        ConsoleTest.write(ConsoleMessageServiceSettings.getSettingFilePath(),
                "<ConsoleMessageServiceSettings><port>" + ConsoleTest.freePort() + "</port></ConsoleMessageServiceSettings>");
        console.contextInitialized(null);
        int webPort = ConsoleTest.freePort();
        endpoint = Endpoint.publish("http://localhost:" + webPort + "/services/EdgeServiceImpl", new EdgeWebServiceImpl());
        ConsoleApplication app = (ConsoleApplication) UDPApplication.getInstance();
        // Waits up to about 10 s for the console to become Ready, without failing by itself.
        for (int i = 0; i < 200 && app.getConsoleAppState() != ConsoleApplication.ConsoleAppState.Ready; i++) {
            Thread.sleep(50);
        }
        agentPort = ConsoleTest.freePort();
        otherAgentPort = ConsoleTest.freePort();
        agents = new AgentServer(agentPort, "node-uuid", "admin", "secret", "SITE");
        otherAgents = new AgentServer(otherAgentPort, "other-uuid", "admin", "secret", "SITE");
        synchronized (ConsoleDataStore.class) {
            ConsoleData data = ConsoleDataStore.load();
            localGateway = data.gateways.get(0);
            // Node 11 shares node 10's port but has a UUID the agent server rejects; node 12 is
            // the only node on the second server.
            data.nodes.addAll(Arrays.asList(node(10, agentPort, "node-uuid"), node(11, agentPort, "stale-uuid"),
                    node(12, otherAgentPort, "other-uuid")));
            ConsoleDataStore.save(data);
        }
        String home = GATEWAY_HOME;
        new File(home).mkdirs();
        for (File file : new File(home).listFiles()) {
            file.delete();
        }
        ConsoleTest.write("target/gateway-registry.properties", "SOFTWARE\\Mimenex\\Unified Data Protection\\Management\\Path=" + home
                + "\nSOFTWARE\\Mimenex\\Unified Data Protection\\Management\\Console\\Version=6.5\n");
        // The child's native stub holds the gateway's own account, gwadmin in SITE, separate from
        // the callers' credentials used in the tests.
        ConsoleTest.write("target/gateway-native.properties", "account.user=gwadmin\naccount.domain=SITE\naccount.password=gwsecret\n");
        // The console UUID and gateway UUID match this console, so the gateway can log in and
        // become Ready.
        ConsoleTest.write(home + "Configuration\\GatewayMessageServiceSettings.xml", "<GatewayMessageServiceSettings>"
                + "<consoleHost>localhost</consoleHost><consolePort>" + webPort + "</consolePort><consoleProtocol>http</consoleProtocol>"
                + "<consoleUuid>" + ConsoleDataStore.load().consoleUuid + "</consoleUuid><gatewayUuid>" + localGateway.getUuid()
                + "</gatewayUuid><hostUuid>host-1</hostUuid></GatewayMessageServiceSettings>");
        File log = new File("target/node-gateway-host.log");
        gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djava.util.prefs.PreferencesFactory=stubs.windows.RegistryPreferencesFactory",
                "-Dregistry.stub.file=target/gateway-registry.properties", "-Dnative.stub.file=target/gateway-native.properties",
                "-Dlog4j.configuration=file:src/main/resources/log4j.properties",
                "-Dcatalina.base=file:" + new File("stubs/gateway-tomcat").getAbsolutePath(), GatewayHost.class.getName(),
                Integer.toString(ConsoleTest.freePort()))
                .redirectErrorStream(true).redirectOutput(log).start();
        // Polls the log for up to about 20 s and decodes it with the platform charset. There is no
        // assertion here, so a gateway that never becomes Ready shows up as failures in the tests.
        for (int i = 0; i < 400 && !new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("Gateway state: Ready"); i++) {
            Thread.sleep(50);
        }
        gatewayWsdl = "http://" + InetAddress.getLocalHost().getCanonicalHostName() + ":8016/services/EdgeServiceImpl?wsdl";
    }

    @AfterClass
    public static void stopSite() throws Exception {
        // The child is killed first, then the agent servers and the endpoint, and the console's
        // message service last.
        gateway.destroyForcibly().waitFor();
        agents.stop();
        otherAgents.stop();
        endpoint.stop();
        console.contextDestroyed(null);
    }

    /**
     * Runnable cannot throw checked exceptions, so exceptions arrive as RuntimeExceptions. An
     * UndeclaredThrowableException is unwrapped to its cause, so a checked fault thrown through a
     * proxy comes back as itself. The AssertionError from fail() is not caught.
     */
    private static Throwable failure(Runnable call) {
        try {
            call.run();
            fail();
            return null;
        } catch (RuntimeException e) {
            return e instanceof UndeclaredThrowableException ? e.getCause() : e;
        }
    }

    @Test
    public void backupAgentIsCalledThroughTheGatewayAndRegistersWithIt() throws Exception {
        D2DConnection connection = MessageServiceFactory.getInstance().createD2DConnection(10);
        connection.connect(true);
        ID2D4EdgeService_Oolong agent = connection.getService();
        assertTrue(agent.getVersionInfo().endsWith(" 6.0"));
        String hostName = InetAddress.getLocalHost().getCanonicalHostName();
        // The agent's registration answer names the canonical host name and the gateway's WSDL,
        // not the "console?wsdl" passed in.
        assertEquals(hostName + " " + gatewayWsdl, agent.D2DRegister4Edge("admin", "secret", "SITE", "console", "console?wsdl"));

        EdgeRegInfo regInfo = new EdgeRegInfo();
        regInfo.setEdgeHostName("console");
        regInfo.setEdgeWSDL("console?wsdl");
        // The registration info the agent keeps has its host name and WSDL replaced with the host
        // and the gateway's WSDL, and the host name is added to the connect name list.
        EdgeRegInfo registered = agent.register4Console(regInfo);
        assertEquals(hostName, registered.getEdgeHostName());
        assertEquals(gatewayWsdl, registered.getEdgeWSDL());
        assertTrue(registered.getEdgeConnectNameList().contains(hostName));

        D2DConnection stale = MessageServiceFactory.getInstance().createD2DConnection(11);
        // EdgeServiceFault is checked and so is wrapped to satisfy Runnable. The assertion expects
        // an AxisFault that comes out directly or as the cause of an UndeclaredThrowableException.
        assertTrue(failure(() -> {
            try {
                stale.connect(true);
            } catch (EdgeServiceFault e) {
                throw new IllegalStateException(e);
            }
        }) instanceof AxisFault);
    }

    @Test
    public void recoveryPointLinuxTapeAndInstantVmServersAreCalledThroughTheGateway() throws Exception {
        // Every connection here targets node 10, whose agent server also answers the RPS, Linux,
        // tape and Instant VM calls.
        RPSConnection rps = MessageServiceFactory.getInstance().createRPSConnection(10);
        rps.connect(true);
        RPSRegInfo rpsInfo = new RPSRegInfo();
        rpsInfo.setConsoleUrl("http://console:8015");
        RPSRegInfo rpsRegistered = rps.getService().register4Console(rpsInfo);
        assertEquals(gatewayWsdl, rpsRegistered.getRpsAppWSDL());
        assertEquals("http://console:8015", rpsRegistered.getConsoleUrl());
        // The RPS registration text ends with a space and the gateway's WSDL.
        assertTrue(rps.getService().Register4RPSApp("console-uuid", "console", "console?wsdl").endsWith(" " + gatewayWsdl));

        LinuxD2DConnection linux = MessageServiceFactory.getInstance().createLinuxD2DConnection(10);
        linux.connect(true);
        assertEquals(gatewayWsdl, linux.getService().registerD2DServer(new D2DServerRegistrationInfo()).getServerWSDL());

        ASBUConnection tape = MessageServiceFactory.getInstance().createASBUConnection(10);
        tape.connect(true);
        String hostName = InetAddress.getLocalHost().getCanonicalHostName();
        assertEquals(hostName + " " + gatewayWsdl, tape.getService().register("admin", "secret", "console", "console?wsdl"));
        // unregister returns the host name.
        assertEquals(hostName, tape.getService().unregister("admin", "console"));

        InstantVMConnection instantVm = MessageServiceFactory.getInstance().createInstantVMConnection(10);
        instantVm.connect(true);
        // 0 is the answer for a valid user.
        assertEquals(0, instantVm.getService().validateUser("admin", "secret", "site"));
    }

    @Test
    public void nodeFaultsRequestsWithoutContextAndReboundProxiesReachConsoleCode() throws Exception {
        D2DConnection connection = MessageServiceFactory.getInstance().createD2DConnection(10);
        connection.connect(false);
        // A wrong password gives an AxisFault whose code ends in "Client" and whose argument names
        // the node as localhost:port.
        AxisFault fault = (AxisFault) failure(() -> connection.getService().validateUser("admin", "wrong", "SITE"));
        assertTrue(fault.getFaultCode().endsWith("Client"));
        assertEquals("localhost:" + agentPort, fault.getArgument());

        ConnectionContext context = new ConnectionContext("http", "localhost", agentPort);
        context.setGateway(localGateway);
        MessageServiceContext noContext = MessageServiceFactory.makeMessageServiceContext(context);
        // Clearing the context data from a context built for the node makes the call fail with a
        // MethodRequestException instead of reaching the agent.
        noContext.setContextData(null);
        assertTrue(failure(() -> MessageServiceFactory.getInstance().getMessageService().create(ID2D4EdgeService_Oolong.class, noContext)
                .getVersionInfo()) instanceof MethodRequestException);

        // The proxy also implements IConnectionContextBinder, so binding it to another context
        // retargets the same proxy. The later call names the other port, while the value read
        // earlier still names the first.
        WebServiceClientProxy proxy = MessageServiceFactory.getInstance().createD2DServiceProvider().getProxy(context);
        ID2D4EdgeService_Oolong service = (ID2D4EdgeService_Oolong) proxy.getService();
        String first = service.getVersionInfo();
        ConnectionContext other = new ConnectionContext("http", "localhost", otherAgentPort);
        other.setGateway(localGateway);
        ((SimpleCacheWebServiceManager.IConnectionContextBinder) service).bind(other);
        assertEquals("localhost:" + otherAgentPort + " 6.0", service.getVersionInfo());
        assertEquals("localhost:" + agentPort + " 6.0", first);
    }

    @Test
    public void gatewayLocalServicesRunAsTheGatewaysAccount() throws Exception {
        IRemoteNativeFacade nativeFacade = MessageServiceFactory.getInstance().createRemoteNativeFacade(localGateway.getId());
        // The caller's credentials are passed in, and the answers come from the gateway host: the
        // canonical name of localhost, and the 6.5 version in the child's registry stub.
        assertEquals(InetAddress.getByName("localhost").getCanonicalHostName(),
                nativeFacade.scanRemoteNode("caller", "CONSOLE", "callers-password", "localhost"));
        assertEquals("6.5", nativeFacade.getRemoteCmInfo("caller", "CONSOLE", "callers-password", "localhost"));
    }

    @Test
    public void gatewayThatDoesNotAnswerGivesAFaultNamingTheSite() throws Exception {
        ConnectionContext context = new ConnectionContext("http", "localhost", agentPort);
        // The gateway keeps the real id but has a UUID no running gateway uses, so nothing
        // answers. The 500 ms connect timeout keeps the wait short.
        GatewayEntity silent = new GatewayEntity();
        silent.setId(localGateway.getId());
        silent.setUuid("silent-gateway");
        context.setGateway(silent);
        context.setConnectTimeout(500);
        D2DConnection connection = MessageServiceFactory.getInstance().createD2DConnection(new DefaultConnectionContextProvider(context));
        Throwable fault = failure(() -> {
            try {
                connection.connect(true);
            } catch (EdgeServiceFault e) {
                throw new IllegalStateException(e);
            }
        });
        // The fault must be an EdgeServiceFault whose message names the site, and that message is
        // also the assertion text.
        assertTrue(fault.getMessage(), fault instanceof EdgeServiceFault && fault.getMessage().contains("site Local Site"));
    }
}
