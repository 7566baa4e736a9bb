/*
 * Stand-in for the entitlement registration service, a licence server (see README). Not product code.
 * It always refuses: every endpoint under /entitlementReg/ answers one line of JSON with a refusal code
 * and nothing else (no policy, no upload URL, no activation); any other path gets 404 with no body.
 * Each request is kept as "METHOD decoded-path[ body]".
 * Run: java stubs.entitlement.EntitlementRegistrationServer [port]   (default 8095, localhost only)
 */
package stubs.entitlement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntitlementRegistrationServer {

    private static final Map<String, String> REFUSALS = new HashMap<String, String>();
    static {
        REFUSALS.put("register", "REGISTRATION_REFUSED");
        REFUSALS.put("cancelRegistration", "CANCELREGISTRATION_REFUSED");
        REFUSALS.put("uploadFileURL", "UPLOADFILE_REFUSED");
        REFUSALS.put("uploadUsageDetails", "UPLOADUSAGEDETAILS_REFUSED");
        REFUSALS.put("isActivated", "ISACTIVATED_REFUSED");
    }

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public EntitlementRegistrationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public EntitlementRegistrationServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public List<String> getRequests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));

        String[] parts = path.split("/");
        String refusal = (parts.length > 2 && parts[1].equals("entitlementReg")) ? REFUSALS.get(parts[2]) : null;
        if (refusal == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] answer = ("{\"responseCode\":\"" + refusal + "\"}\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        EntitlementRegistrationServer server = new EntitlementRegistrationServer(port).start();
        System.out.println("Entitlement registration stand-in (always refuses) on http://localhost:" + server.getPort() + "/entitlementReg/");
    }
}
