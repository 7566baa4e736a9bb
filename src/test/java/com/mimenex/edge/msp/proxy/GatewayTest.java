/*
 * Starts a console in the test JVM and a gateway host as a child JVM, then checks how they work
 * together through the gateway's log file and the console's data store. The console runs its
 * message service through the context listener and its SOAP service through a JAX-WS endpoint.
 * Each test starts from fresh state: startConsole deletes the data file, picks free ports, waits
 * for the console to become Ready and empties the gateway install folder; stop kills the child and
 * tears the console down. The child reads its install path and version from a registry stub file
 * and its console connection from a settings file, which the test writes before launching it.
 * Gateway-side results are read from the log, because the child shares no memory with the test.
 */
package com.mimenex.edge.msp.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.mimenex.edge.msp.ConsoleTest.freePort;
import static com.mimenex.edge.msp.ConsoleTest.write;

import com.ca.mimenex.edge.app.base.common.udpapplication.ConsoleApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.dao.ConsoleData;
import com.ca.mimenex.edge.app.base.dao.ConsoleDataStore;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.EdgeWebServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.IEdgeService;
import com.ca.mimenex.edge.app.base.webservice.IGatewayHostService;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.gateway.settings.ConsoleMessageServiceSettings;
import com.ca.mimenex.linuximaging.webservice.data.sync.SyncData;
import com.ca.mimenex.linuximaging.webservice.edge.IEdgeService4LinuxD2D;
import com.mimenex.edge.msp.MessageServiceContextListener;
import com.mimenex.edge.msp.MessageServiceFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPFaultException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A console in this JVM, serving its web service, and a gateway host in a second JVM. */
public class GatewayTest {

    /**
     * Install folder of the child gateway, relative to the working directory; the trailing slash
     * lets file names be appended directly.
     */
    private static final String GATEWAY_HOME = "target/gateway-install/";
    /**
     * The child's standard output and error go here. Redirecting to a file truncates it, so each
     * start replaces the earlier log.
     */
    private static final String GATEWAY_LOG = "target/gateway-host.log";

    private MessageServiceContextListener console = new MessageServiceContextListener();
    private Endpoint endpoint;
    private int webPort;
    private int gatewayPort;
    /**
     * Stays null in tests that never launch a gateway; stop checks for that.
     */
    private Process gateway;



    @Before
    public void startConsole() throws Exception {
        new File(ConsoleDataStore.getDataFilePath()).delete();
        // The console's message service gets a port that was free a moment earlier, so it does not
        // clash with a port another process holds.
        write(ConsoleMessageServiceSettings.getSettingFilePath(),
                "<ConsoleMessageServiceSettings><port>" + freePort() + "</port></ConsoleMessageServiceSettings>");
        console.contextInitialized(null);
        webPort = freePort();
        // The gateway reaches this endpoint through consolePort in its settings, so webPort must
        // be set before writeGatewaySettings runs.
        endpoint = Endpoint.publish("http://localhost:" + webPort + "/services/EdgeServiceImpl", new EdgeWebServiceImpl());
        ConsoleApplication app = (ConsoleApplication) UDPApplication.getInstance();
        // Polls up to 200 times at 50 ms, about 10 s. The loop does not fail by itself; a console
        // that never becomes Ready shows up as a failure in a later step.
        for (int i = 0; i < 200 && app.getConsoleAppState() != ConsoleApplication.ConsoleAppState.Ready; i++) {
            Thread.sleep(50);
        }
        // Holding the class lock keeps the load and save as one step against any other code that
        // locks on ConsoleDataStore.class.
        synchronized (ConsoleDataStore.class) {
            ConsoleData data = ConsoleDataStore.load();
            // The gateway later logs this value as "Heartbeat job scheduled. Interval: 1".
            data.heartbeatInterval = 1;
            ConsoleDataStore.save(data);
        }
        new File(GATEWAY_HOME).mkdirs();
        // Removes the top-level entries left by earlier runs, so the configuration files checked
        // later were written in this run.
        for (File file : new File(GATEWAY_HOME).listFiles()) {
            file.delete();
        }
        // Version 6.5 is what the child reads as its own console version.
        writeGatewayRegistry("6.5");
    }

    @After
    public void stop() throws Exception {
        if (gateway != null) {
            // Waits for the killed child to exit before the console's endpoint and message service
            // are torn down.
            gateway.destroyForcibly().waitFor();
        }
        endpoint.stop();
        console.contextDestroyed(null);
        // Cleared because writeConsoleAccount sets it only for some tests, and it must not leak
        // into the next test.
        System.clearProperty("native.stub.file");
    }

    private static void writeGatewayRegistry(String version) throws IOException {
        // Each key is a registry path and value name joined together, which the child reads
        // through the stub preferences factory: the install path and the console version.
        write("target/gateway-registry.properties", "SOFTWARE\\Mimenex\\Unified Data Protection\\Management\\Path=" + GATEWAY_HOME
                + "\nSOFTWARE\\Mimenex\\Unified Data Protection\\Management\\Console\\Version=" + version + "\n");
    }

    private void writeGatewaySettings(String consoleUuid, String gatewayUuid) throws IOException {
        // Points the child at this console's endpoint over http on webPort, with the given console
        // and gateway UUIDs and the fixed host UUID host-1. A wrong console UUID makes the gateway
        // treat itself as registered elsewhere.
        write(GATEWAY_HOME + "Configuration\\GatewayMessageServiceSettings.xml", "<GatewayMessageServiceSettings>"
                + "<consoleHost>localhost</consoleHost><consolePort>" + webPort + "</consolePort><consoleProtocol>http</consoleProtocol>"
                + "<consoleUuid>" + consoleUuid + "</consoleUuid><gatewayUuid>" + gatewayUuid + "</gatewayUuid>"
                + "<hostUuid>host-1</hostUuid></GatewayMessageServiceSettings>");
    }

    private void startGateway() throws IOException {
        gatewayPort = freePort();
        // The child gets the test class path, a java.util.prefs factory that reads registry values
        // from the stub file, and a stub catalina.base folder. Its output goes to GATEWAY_LOG, and
        // its standard input stays a pipe that tests write to through getOutputStream.
        gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djava.util.prefs.PreferencesFactory=stubs.windows.RegistryPreferencesFactory",
                "-Dregistry.stub.file=target/gateway-registry.properties",
                "-Dlog4j.configuration=file:src/main/resources/log4j.properties",
                "-Dcatalina.base=file:" + new File("stubs/gateway-tomcat").getAbsolutePath(),
                GatewayHost.class.getName(), Integer.toString(gatewayPort)).redirectErrorStream(true).redirectOutput(new File(GATEWAY_LOG)).start();
    }

    private static String gatewayLog() throws IOException {
        // Rereads the whole log on every call and decodes it as UTF-8.
        return new String(Files.readAllBytes(new File(GATEWAY_LOG).toPath()), StandardCharsets.UTF_8);
    }

    private static void awaitLog(String text) throws Exception {
        // Polls up to 400 times at 50 ms, about 20 s, then asserts once more with the full log in
        // the message so a timeout shows what the gateway did log.
        for (int i = 0; i < 400 && !gatewayLog().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue("Gateway log lacks: " + text + "\n" + gatewayLog(), gatewayLog().contains(text));
    }

    private void startReadyGateway() throws Exception {
        // Uses the console's own UUID and the first stored gateway, so the gateway can log in.
        // This needs startConsole to have run, so that the data file and the webPort endpoint
        // exist.
        writeGatewaySettings(ConsoleDataStore.load().consoleUuid, localGateway().getUuid());
        startGateway();
        awaitLog("Gateway state: Ready");
    }

    /** A client of the endpoint, as an agent makes it from the WSDL. */
    private static <T> T agent(int port, Class<T> type, String namespace, String name) throws Exception {
        URL wsdl = new URL("http://localhost:" + port + "/services/" + name + "?wsdl");
        // The port QName is the service name plus "Port", for example EdgeServiceImplPort.
        return Service.create(wsdl, new QName(namespace, name)).getPort(new QName(namespace, name + "Port"), type);
    }

    /**
     * Lets lambdas that return a value and throw checked exceptions be passed to refusal.
     */
    private interface Call {
        Object run() throws Exception;
    }

    /**
     * Returns whatever the call threw. fail() throws an AssertionError, which is not an Exception,
     * so it escapes the catch and the test fails when the call succeeds.
     */
    private static Exception refusal(Call call) {
        try {
            call.run();
            fail();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    private static String faultCode(Call call) {
        // If the call throws anything other than EdgeServiceFault, the cast throws
        // ClassCastException and the test fails.
        return ((EdgeServiceFault) refusal(call)).getFaultInfo().getCode();
    }

    private static String refusalText(Call call) {
        return ((SOAPFaultException) refusal(call)).getMessage();
    }

    private GatewayEntity localGateway() throws Exception {
        // Relies on the store holding at least one gateway, the one present after the console
        // starts.
        return ConsoleDataStore.load().gateways.get(0);
    }

    /**
     * Like refusal, but only an EdgeServiceFault is caught; any other exception propagates and
     * fails the test.
     */
    private EdgeServiceFault doGatewayUpdate(IGatewayHostService hostService) {
        try {
            hostService.doGatewayUpdate();
            fail();
            return null;
        } catch (EdgeServiceFault e) {
            return e;
        }
    }

    @Test
    public void gatewayLogsInBeatsAndServesTheConsole() throws Exception {
        startReadyGateway();
        // The host UUID comes from the gateway's settings file, which shows the gateway's login
        // reached the console's store.
        assertEquals("host-1", localGateway().getHostUuid());
        awaitLog("Heartbeat job scheduled. Interval: 1");

        // Requests go to the gateway through the console's message service, addressed by the
        // gateway's id.
        IGatewayHostService hostService = MessageServiceFactory.getInstance().createGatewayHostService(localGateway().getId());
        hostService.setHeartbeatInterval(2);
        awaitLog("Heartbeat job scheduled. Interval: 2");
        // The second call gets the same fault, which shows the first failed update leaves the
        // gateway able to take the request again.
        assertEquals(EdgeServiceErrorCode.GATEWAY_ErrorLaunchingAutoUpdateExe, doGatewayUpdate(hostService).getFaultInfo().getCode());
        assertEquals(EdgeServiceErrorCode.GATEWAY_ErrorLaunchingAutoUpdateExe, doGatewayUpdate(hostService).getFaultInfo().getCode());

        // Waits up to about 10 s for a heartbeat to set the last contact time above its initial 0.
        for (int i = 0; i < 200 && localGateway().getLastContactTime() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(localGateway().getLastContactTime() > 0);

        write("target/console-registry.properties", "SOFTWARE\\Mimenex\\Unified Data Protection\\Management\\Path=target/udp-install/"
                + "\nSOFTWARE\\Mimenex\\Unified Data Protection\\Management\\Console\\Version=7.0\n");
        // This JVM's console now reads version 7.0 through the stub, higher than the gateway's
        // 6.5. setProperty returns the previous value, which the finally block restores.
        String registry = System.setProperty("registry.stub.file", "target/console-registry.properties");
        try {
            awaitLog("Gateway state: Updating");
            awaitLog("Error launching AutoUpdate.exe");
        } finally {
            System.setProperty("registry.stub.file", registry);
        }

        // Closing the child's standard input ends GatewayHost's read loop, which stops the server;
        // the log and waitFor then confirm that the child shut down.
        OutputStream input = gateway.getOutputStream();
        input.close();
        awaitLog("Heartbeat thread stopped.");
        gateway.waitFor();
    }

    @Test
    public void gatewayRegisteredAgainLogsInAgainOnceTheConsoleIsReady() throws Exception {
        // No settings file has been written yet, so the gateway's initialization fails.
        startGateway();
        awaitLog("Gateway state: InitializationFailed");

        // The settings name another console. The stdin line makes GatewayHost publish a
        // registration event for that UUID, and the gateway then writes configuration files named
        // after it.
        writeGatewaySettings("another-console", localGateway().getUuid());
        gateway.getOutputStream().write("registered another-console\n".getBytes(StandardCharsets.UTF_8));
        gateway.getOutputStream().flush();
        awaitLog("The gateway is registered with another console.");
        assertTrue(new File(GATEWAY_HOME + "Configuration\\RegConfiguration_another-console.xml").exists());
        // The RPS registration file written for the other console holds a WSDL on port 8016.
        assertTrue(new String(Files.readAllBytes(new File(GATEWAY_HOME + "Configuration\\RPSRegConfiguration_another-console.xml")
                .toPath()), StandardCharsets.UTF_8).contains(":8016/services/EdgeServiceImpl?wsdl"));

        String consoleUuid = ConsoleDataStore.load().consoleUuid;
        writeGatewaySettings(consoleUuid, localGateway().getUuid());
        ConsoleApplication app = (ConsoleApplication) UDPApplication.getInstance();
        // Forcing Initializing makes the console refuse the gateway's login attempt; setting it
        // back to Ready lets a later retry succeed.
        app.setConsoleAppState(ConsoleApplication.ConsoleAppState.Initializing);
        gateway.getOutputStream().write(("registered " + consoleUuid + "\n").getBytes(StandardCharsets.UTF_8));
        gateway.getOutputStream().flush();
        awaitLog("The console is not ready yet");
        app.setConsoleAppState(ConsoleApplication.ConsoleAppState.Ready);
        // The first retry comes 5 seconds after the first refusal.
        awaitLog("Gateway state: Ready");
    }

    @Test
    public void agentValidatesItsUuidThroughTheGateway() throws Exception {
        startReadyGateway();
        String authUuid = ConsoleDataStore.load().authUuid;
        // Agent calls go to gatewayPort, the gateway's Jetty server, which answers with the
        // console's authUuid rules.
        IEdgeService agent = agent(gatewayPort, IEdgeService.class, "http://webservice.base.app.edge.mimenex.ca.com/", "EdgeServiceImpl");
        // validateUserByUUID faults on a wrong or empty UUID and returns 0 on the right one;
        // checkUserByUUID returns 1 instead of faulting.
        assertEquals(EdgeServiceErrorCode.Common_Service_InvalidAuthUuid, faultCode(() -> agent.validateUserByUUID("wrong")));
        assertEquals(0, agent.validateUserByUUID(authUuid));
        assertEquals(0, agent.checkUserByUUID(authUuid));
        assertEquals(1, agent.checkUserByUUID("wrong"));
        assertEquals(EdgeServiceErrorCode.Common_Service_InvalidAuthUuid, faultCode(() -> agent.validateUserByUUID("")));
        assertEquals(1, agent.checkUserByUUID(""));
        // Validation by user name is refused through the gateway with a SOAP fault whose text
        // contains "Not implemented".
        assertTrue(refusalText(() -> agent.validateUserByUser("admin", "secret", ".")).contains("Not implemented"));
    }

    private static void writeConsoleAccount() throws IOException {
        // Account for the console's native stub: user admin, password secret, domain ".". stop
        // clears the property afterwards.
        write("target/native.properties", "account.user=admin\naccount.domain=.\naccount.password=secret\n");
        System.setProperty("native.stub.file", "target/native.properties");
    }

    @Test
    public void consoleAnswersItsAccountWithTheAuthUuid() throws Exception {
        writeConsoleAccount();
        IEdgeService agent = agent(webPort, IEdgeService.class, "http://webservice.base.app.edge.mimenex.ca.com/", "EdgeServiceImpl");
        // The user name matches regardless of case ("Admin" is accepted), while the password
        // ("Secret") and the domain must match exactly.
        assertEquals(ConsoleDataStore.load().authUuid, agent.validateUserByUser("Admin", "secret", "."));
        assertEquals(EdgeServiceErrorCode.Common_Service_General, faultCode(() -> agent.validateUserByUser("admin", "secret", "other")));
        assertEquals(EdgeServiceErrorCode.Common_Service_General, faultCode(() -> agent.validateUserByUser("admin", "Secret", ".")));
    }

    @Test
    public void linuxBackupServerSynchronizesThroughTheGateway() throws Exception {
        // The console account must exist before validateLinuxD2DByUser is called through the
        // gateway.
        writeConsoleAccount();
        startReadyGateway();
        IEdgeService4LinuxD2D server = agent(gatewayPort, IEdgeService4LinuxD2D.class, "http://edge.webservice.linuximaging.mimenex.ca.com/",
                "EdgeService4LinuxD2DImpl");
        SyncData data = new SyncData();
        // A gateway UUID the console does not know makes the first synchronization refused. After
        // a successful validation by user, the same data synchronizes and returns the site name.
        data.setGatewayUUID("another-gateway");
        assertTrue(refusalText(() -> server.synchronizeData(data)).contains("auth UUID is not valid"));
        assertTrue(refusalText(() -> server.validateLinuxD2DByUser("admin", "wrong")).contains("password is not valid"));
        assertTrue(refusalText(() -> server.validateLinuxD2DByUUID("")).contains("auth UUID is not valid"));

        assertEquals(ConsoleDataStore.load().authUuid, server.validateLinuxD2DByUser("admin", "secret"));
        assertEquals("Local Site", server.synchronizeData(data).getSiteName());
    }
}
