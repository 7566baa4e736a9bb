/*
 * Tests the entitlement registration client against a local HTTP server that answers its known
 * paths with refusal codes and records each request as text starting with its method and path,
 * with the JSON following. Before each test the client's properties file is deleted and rewritten
 * so that every service URI points at that server. The tests then read the same file back to see
 * what the client saved. A helper parses the JSON out of a recorded request, and the recorded list
 * is cleared and counted to show how many attempts each call made.
 */
package com.mimenex.cserp.entitlements.entitlementReg.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mimenex.cserp.entitlements.entitlementReg.beans.UsageDetails;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.entitlement.EntitlementRegistrationServer;

/** The registration calls against the refusing stand-in of the entitlement registration service. */
public class EntitlementRegisterTest {

    /**
     * Holds both the settings the client reads and the state it writes. Where '/' is the only
     * separator, the backslash stays in the file name, so getParentFile is target/udp-install.
     */
    private static final File STATE = new File("target/udp-install/Configuration\\EntitlementRegister.properties");
    private static EntitlementRegistrationServer service;
    private static String base;
    private static List<String> requests;

    @BeforeClass
    public static void startService() throws Exception {
        service = new EntitlementRegistrationServer(0).start();
        // Built from the port the server reports, so every URI written by the setup reaches this
        // server.
        base = "http://localhost:" + service.getPort() + "/entitlementReg/";
        // The tests clear and read this list directly and rely on it filling up as the server is
        // called.
        requests = service.getRequests();
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void pointSettingsAtTheService() throws Exception {
        STATE.getParentFile().mkdirs();
        // Deleting the file drops any saved registration and server id, so each test starts
        // unregistered and set builds the properties from scratch.
        STATE.delete();
        set("AERP_WEBSERVICE_RETRYTIME", "50", "ENTITLEMENTREGISTER_URI", base + "register",
                "CANCELREGISTERATION_URI", base + "cancelRegistration", "UPLOADFILE_CLOUD_URI", base + "uploadFileURL/cloud",
                "UPLOADUSAGEDETAILS_R17_URI", base + "uploadUsageDetails", "ISACTIVATED_URI", base + "isActivated");
        // The 50 ms retry time keeps failing calls short; the retry test expects three attempts to
        // take at least 100 ms, which two 50 ms pauses already give. Clearing comes after the
        // setup so that request(0) is the test's first call.
        requests.clear();
    }

    @Test
    public void registrationSavesTheDetailsKeepsTheServerIdAndGetsTheRefusal() throws Exception {
        // The first registration creates a server id and saves it together with the sent details,
        // with the cancelled flag set to false.
        assertEquals("REGISTRATION_REFUSED", EntitlementRegister.registerEntitlement("Ann", "Example Co", "555-0100", "ann@example.com", "NS-1"));
        Properties state = state();
        String serverId = state.getProperty("REGISTER_UDPSERVERID");
        assertEquals("ann@example.com", state.getProperty("REGISTER_EMAILID"));
        assertEquals("NS-1", state.getProperty("REGISTER_NETSUITEID"));
        assertEquals("false", state.getProperty("REGISTRATION_CANCELLED"));
        // For register the JSON sits in the path itself, right after register/.
        assertTrue(requests.get(0).startsWith("POST /entitlementReg/register/{"));
        assertEquals(serverId, request(0).getString("udpServerID"));

        // A second registration through the seven-argument overload reuses the saved id, and a
        // null company is sent as an empty string.
        assertEquals("REGISTRATION_REFUSED", EntitlementRegister.registerEntitlement("Bo", null, null, "bo@example.com", "NS-2", "DE", "de"));
        assertEquals(serverId, state().getProperty("REGISTER_UDPSERVERID"));
        JSONObject second = request(1);
        assertEquals(serverId, second.getString("udpServerID"));
        assertEquals("Bo", second.getString("name"));
        assertEquals("", second.getString("company"));
        assertEquals("DE", second.getString("locale_country"));
        // Two calls make exactly two requests, so a refusal is taken as an answer and is not
        // retried.
        assertEquals(2, requests.size());
    }

    @Test
    public void registrationRetriesWhenNoCodeComesBackAndReportsAnUnreachableUrl() throws Exception {
        set("ENTITLEMENTREGISTER_URI", base + "nowhere");
        // A path the server has no answer for returns no response code, so the client tries three
        // times before reporting REGISTRATION_FAILED_EXCEPTION.
        long start = System.currentTimeMillis();
        assertEquals("REGISTRATION_FAILED_EXCEPTION", EntitlementRegister.registerEntitlement("Ann", "C", "1", "ann@example.com", "NS-1"));
        assertTrue(System.currentTimeMillis() - start >= 100);
        assertEquals(3, requests.size());

        set("ENTITLEMENTREGISTER_URI", "http://localhost:" + closedPort() + "/register");
        // closedPort gives a port that was free and is closed again, so connecting fails outright
        // and the client reports the URI error instead.
        assertEquals("REGISTRATION_FAILED_URI_ERROR", EntitlementRegister.registerEntitlement("Ann", "C", "1", "ann@example.com", "NS-1"));
    }

    @Test
    public void refusedCancellationLeavesTheLocalState() throws Exception {
        EntitlementRegister.registerEntitlement("Ann", "C", "1", "ann@example.com", "NS-1");
        Properties before = state();

        assertEquals("CANCELREGISTRATION_REFUSED", EntitlementRegister.cancelRegistration("Ann", "C", "1", "ann@example.com", "NS-1"));
        // Equal properties show that the refused cancellation neither set the cancelled flag nor
        // removed the saved details.
        assertEquals(before, state());
        // Index 1 is the cancellation, because the registration above was request 0.
        assertTrue(requests.get(1).startsWith("POST /entitlementReg/cancelRegistration {"));
        assertEquals("NS-1", request(1).getString("fulFillmentNumber"));
        assertEquals(before.getProperty("REGISTER_UDPSERVERID"), request(1).getString("udpServerID"));
    }

    @Test
    public void activationIsAskedOnlyForALiveRegistrationAndTheRefusalIsNotCached() throws Exception {
        // Without a saved registration the client answers without sending any request.
        assertEquals("ISACTIVATED_NOTREGISTERED", EntitlementRegister.isActivated());
        assertTrue(requests.isEmpty());

        EntitlementRegister.registerEntitlement("Ann", "C", "1", "ann@example.com", "NS-1");
        assertEquals("ISACTIVATED_REFUSED", EntitlementRegister.isActivated());
        assertEquals("ISACTIVATED_REFUSED", EntitlementRegister.isActivated());
        // Both calls were sent and refused, and no ISACTIVATED key was written, so nothing is
        // cached. The count is 3: the registration plus the two checks.
        assertFalse(state().containsKey("ISACTIVATED"));
        assertEquals(3, requests.size());
        assertTrue(requests.get(1).startsWith("GET /entitlementReg/isActivated/{"));
        assertEquals(state().getProperty("REGISTER_UDPSERVERID"), request(1).getString("udpServerId"));

        set("ISACTIVATED_URI", base + "nowhere");
        // An unanswered path is tried three times, raising the count from 3 to 6, and the result
        // is then reported as not registered.
        assertEquals("ISACTIVATED_NOTREGISTERED", EntitlementRegister.isActivated());
        assertEquals(6, requests.size());

        set("REGISTRATION_CANCELLED", "TRUE");
        // With REGISTRATION_CANCELLED set to TRUE, the answer comes at once and no request is
        // sent.
        assertEquals("USER_CANCELLED_REGISTRATION", EntitlementRegister.isActivated());
        assertEquals(6, requests.size());
    }

    @Test
    public void usageIsSentAsBuiltAndTheUploadUrlIsAskedOnlyWhenUploadsAreOn() throws Exception {
        EntitlementRegister.registerEntitlement("Ann", "C", "1", "ann@example.com", "NS-1");
        // Clearing drops the registration request, so index 0 is the first usage upload.
        requests.clear();
        HashMap<String, String> protection = new HashMap<String, String>();
        protection.put("RawDataProtected", "100");
        UsageDetails usage = new UsageDetails("10", "", "2", "3", "UDP", "6.5", null, null, null, protection, null);
        usage.setAgentData("Windows", "4");

        assertEquals("UPLOADUSAGEDETAILS_REFUSED", EntitlementRegister.uploadFile("target/usage.zip", usage));
        // Without the uploadFile setting no upload URL is asked for. Unlike a refused
        // registration, the refused upload is still sent three times.
        assertEquals(3, requests.size());
        assertTrue(requests.get(0).startsWith("POST /entitlementReg/uploadUsageDetails {"));
        JSONObject sent = request(0);
        // These checks pin the body exactly as the client builds it from the details above,
        // including customerID and sockets sent as 0.
        assertEquals(0, sent.getInt("customerID"));
        assertEquals(state().getProperty("REGISTER_UDPSERVERID"), sent.getString("serverID"));
        assertEquals(0, sent.getInt("sockets"));
        assertEquals(2, sent.getInt("physicalServers"));
        assertEquals("100", sent.getString("rawDataProtected"));
        assertEquals("NS-1", sent.getString("fulfillmentNumber"));
        // agentDetails and osDetails are JSON arrays encoded inside strings; with no OS data the
        // string is [].
        assertEquals("Windows", new JSONArray(sent.getString("agentDetails")).getJSONObject(0).getString("name"));
        assertEquals("[]", sent.getString("osDetails"));
        assertEquals("", sent.getString("uploadfrequency"));

        // With uploadFile set to true, the upload URL is asked for three times and then the usage
        // details are posted three times, making 6 requests in that order.
        requests.clear();
        set("uploadFile", "true");
        assertEquals("UPLOADUSAGEDETAILS_REFUSED", EntitlementRegister.uploadFile("target/usage.zip", usage));
        assertEquals(6, requests.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(requests.get(i).startsWith("GET /entitlementReg/uploadFileURL/cloud/{"));
            assertTrue(requests.get(i + 3).startsWith("POST /entitlementReg/uploadUsageDetails {"));
        }
        // A null path with null details gives an empty answer.
        assertEquals("", EntitlementRegister.uploadFile(null, null));
    }

    /**
     * The first answer carries no body and the later ones carry the refusal. The client returns
     * the code from a retry and still makes three calls in all.
     */
    @Test
    public void usageUploadAnswersWithTheRetrysCode() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        HttpServer refusingLate = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        refusingLate.createContext("/", exchange -> {
            byte[] answer = (calls.getAndIncrement() == 0 ? "" : "{\"responseCode\":\"UPLOADUSAGEDETAILS_REFUSED\"}").getBytes();
            // A length of -1 tells HttpServer that no response body follows, so the first answer
            // is empty.
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusingLate.start();
        try {
            set("UPLOADUSAGEDETAILS_R17_URI", "http://localhost:" + refusingLate.getAddress().getPort() + "/usage");
            UsageDetails usage = new UsageDetails("1", "1", "1", "1", "UDP", "6.5", null, null, null, new HashMap<String, String>(), null);
            assertEquals("UPLOADUSAGEDETAILS_REFUSED", EntitlementRegister.uploadUsageDetails(usage));
            assertEquals(3, calls.get());
        } finally {
            refusingLate.stop(0);
        }
    }

    /**
     * Starts from the existing file when there is one, so the state the client saved survives.
     * Keys and values come in pairs, and an odd count throws at the last key. store rewrites the
     * whole file.
     */
    private static void set(String... keysAndValues) throws Exception {
        Properties state = STATE.exists() ? state() : new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            state.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        try (OutputStream out = new FileOutputStream(STATE)) {
            state.store(out, null);
        }
    }

    /**
     * Throws if the file is missing; every caller runs after set or a client call has written it.
     */
    private static Properties state() throws Exception {
        Properties state = new Properties();
        try (InputStream in = new FileInputStream(STATE)) {
            state.load(in);
        }
        return state;
    }

    /**
     * Parses from the first '{', which drops the method and path. For example, 'POST
     * /entitlementReg/cancelRegistration {...}' yields just the body.
     */
    private static JSONObject request(int index) {
        String request = requests.get(index);
        return new JSONObject(request.substring(request.indexOf('{')));
    }

    /**
     * Binds port 0 to get a free port and closes it on return, so nothing is likely to listen
     * there when the client connects.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
