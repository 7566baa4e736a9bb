package com.mimenex.edge.sso.saml2;

import static com.mimenex.edge.msp.ConsoleTest.freePort;
import static com.mimenex.edge.msp.ConsoleTest.write;

import com.ca.mimenex.edge.app.base.webservice.gateway.settings.ConsoleMessageServiceSettings;

import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The console web app (src/main/webapp with its web.xml) in Jetty on 127.0.0.1, its classes in a
 * class loader of its own so that each start reads its settings afresh.
 */
class ConsoleWebApp {

    /**
     * Ends in a backslash, in the same form Installation uses, so file names are formed by plain
     * concatenation.
     */
    static final String CONFIGURATION = "target/udp-install/Configuration\\";
    static final String DATABASE_UP = "jdbc:h2:mem:console";

    final int port;
    private final Server server;
    private final WebAppContext context;

    ConsoleWebApp(int port) throws Exception {
        // A fresh free port for each instance, so consoles started one after another do not share
        // a message service port.
        write(ConsoleMessageServiceSettings.getSettingFilePath(),
                "<ConsoleMessageServiceSettings><port>" + freePort() + "</port></ConsoleMessageServiceSettings>");
        this.port = port;
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        context = new WebAppContext("src/main/webapp", "/");
        context.setExtraClasspath("target/classes");
        server.setHandler(context);
        server.start();
    }

    void stop() throws Exception {
        server.stop();
    }

    String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    /** The browser's session in the console, null when there is none. */
    HttpSession session(Browser browser) {
        for (HttpCookie cookie : browser.cookies.getCookieStore().getCookies()) {
            if (cookie.getName().equals("JSESSIONID")) {
                // The cookie value carries the extended session id; getId reduces it to the id the
                // session handler looks sessions up by, and the result is null once the session is
                // invalidated.
                return context.getSessionHandler().getSession(context.getSessionHandler().getSessionIdManager().getId(cookie.getValue()));
            }
        }
        return null;
    }

    Map<?, ?> ssoSessions() throws Exception {
        // SSOSessionManager.class here comes from the test's loader; loading it by name through
        // the web app's loader reaches the copy whose static state the console actually uses.
        return (Map<?, ?>) context.getClassLoader().loadClass(SSOSessionManager.class.getName()).getMethod("getSsoSessions").invoke(null);
    }

    static void database(String uri, String user) throws Exception {
        // The file is rewritten whole, so tests can switch the database between requests without
        // restarting the console.
        write(CONFIGURATION + "db_configuration.xml",
                "<EdgeDBConfiguration><dbURI>" + uri + "</dbURI><dbUser>" + user + "</dbUser></EdgeDBConfiguration>");
    }



    static String location(HttpResponse<String> response) {
        // Null when the response has no Location header, that is, when no redirect was sent.
        return response.headers().firstValue("Location").orElse(null);
    }

    /** A browser that keeps its cookies and shows each redirect instead of following it. */
    static class Browser {
        /**
         * Kept visible so that session() can find the JSESSIONID cookie the console set.
         */
        final CookieManager cookies = new CookieManager();
        /**
         * Because redirects are never followed, every response is the console's own answer.
         */
        private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NEVER).build();

        HttpResponse<String> get(String url) throws Exception {
            return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
        }

        HttpResponse<String> post(String url, String name, String value) throws Exception {
            // Sends a single form field, with its value URL-encoded as UTF-8.
            return client.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(name + "=" + URLEncoder.encode(value, "UTF-8"))).build(),
                    HttpResponse.BodyHandlers.ofString());
        }
    }
}
