/*
 * Runs the console with single sign-on fully on against the IdentityServer from stubs.sso, which
 * signs with the console's own key store. Setup recreates that key store with two RSA key pairs,
 * writes the security configuration with the console and identity server ports, points the
 * database at in-memory H2, and starts the identity server before the console. Because Browser
 * stops at every redirect, each test walks the SAML exchange by hand: get the console, follow its
 * Location to the identity server, then post that page's form back as its script would. The tests
 * share the running servers, and the first test stops and restarts the identity server on the same
 * port.
 */
package com.mimenex.edge.sso.saml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ca.mimenex.edge.app.base.ui.server.servlet.SessionConstants;
import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.mimenex.edge.msp.ConsoleTest;
import com.mimenex.edge.sso.saml2.ConsoleWebApp.Browser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.sso.IdentityServer;

/**
 * The console with single sign-on on (requests, responses and assertions signed, assertions
 * encrypted) against the identity server's stand-in, which signs with the console's key store.
 */
public class SSOLoginTest {

    /**
     * Deleted and regenerated in start, so every run uses new keys in this file.
     */
    private static final String KEY_STORE = CommonUtil.BaseEdgeInstallPath + "TOMCAT\\webapps\\management\\WEB-INF\\wso2carbon.jks";

    private static ConsoleWebApp console;
    private static IdentityServer identityServer;
    /**
     * Kept so that the identity server can be restarted on the same port while the configured
     * idpUrl stays valid.
     */
    private static int identityServerPort;

    @BeforeClass
    public static void start() throws Exception {
        // keytool refuses an alias that already exists, so the old store is removed before both
        // aliases are generated into a new one.
        new File(KEY_STORE).delete();
        keytool("wso2carbon");
        // The second key pair signs the impostor's responses, which the console must reject.
        keytool("other");
        int port = ConsoleTest.freePort();
        identityServerPort = ConsoleTest.freePort();
        // The console's port is picked before it starts, so the consumer URL in the configuration
        // can name it.
        ConsoleTest.write(FacadeConfiguration.getFacadeConfigurationFilePath(), "<SecurityServiceConfiguration>"
                + "<enableSSOLogin>true</enableSSOLogin><loginUrl>/</loginUrl><ssoUrl>samlsso</ssoUrl><issureId>com.mimenex.edge</issureId>"
                + "<consumerUrl>http://127.0.0.1:" + port + "/sso/login/callback</consumerUrl>"
                + "<idpUrl>http://127.0.0.1:" + identityServerPort + "/samlsso</idpUrl><enableSLO>true</enableSLO><logoutUrl>logout</logoutUrl>"
                + "<enableRequestSigning>true</enableRequestSigning><enableResponseSigning>true</enableResponseSigning>"
                + "<enableAssertionSigning>true</enableAssertionSigning><enableAssertionEncryption>true</enableAssertionEncryption>"
                + "<keyStorePassword>wso2carbon</keyStorePassword><idPCertAlias>wso2carbon</idPCertAlias>"
                + "<privateKeyAlias>wso2carbon</privateKeyAlias><privateKeyPassword>wso2carbon</privateKeyPassword>"
                + "<attributeConsumingServiceIndex>25798655</attributeConsumingServiceIndex>"
                + "<ssoCredentialImplClass>com.mimenex.edge.sso.saml2.SSOKeyStoreCredential</ssoCredentialImplClass>"
                + "</SecurityServiceConfiguration>");
        ConsoleWebApp.database(ConsoleWebApp.DATABASE_UP, "sa");
        // The logout URL is the console's callback, which the last test uses to end a session from
        // the identity server's side.
        identityServer = identityServer("wso2carbon", "http://127.0.0.1:" + port + "/sso/logout/callback");
        identityServer.start(identityServerPort);
        console = new ConsoleWebApp(port);
    }

    @AfterClass
    public static void stop() throws Exception {
        console.stop();
        identityServer.stop();
    }

    private static void keytool(String alias) throws Exception {
        // Generates a 2048-bit RSA key pair valid for two days under the given alias; inheritIO
        // shows keytool's messages in the test output, and a nonzero exit fails setup.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", KEY_STORE,
                "-storetype", "JKS", "-storepass", "wso2carbon", "-keypass", "wso2carbon", "-alias", alias, "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost").inheritIO().start();
        assertEquals(0, process.waitFor());
    }

    private static IdentityServer identityServer(String alias, String logoutUrl) throws Exception {
        // alias chooses the key the server signs with; the impostor passes the other alias and no
        // logout URL.
        return new IdentityServer(KEY_STORE, "wso2carbon", alias, "EXAMPLE\\ann", logoutUrl, "wso2carbon");
    }

    private static String find(String regex, String text) {
        // Returns the first capture group of the first match; no match fails the test with the
        // whole text as its message.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(text, matcher.find());
        return matcher.group(1);
    }

    /** The browser posts the identity server's page's form, as its script would. */
    private static HttpResponse<String> submit(Browser browser, HttpResponse<String> page) throws Exception {
        // Takes the first action, the first SAML-named field and the first value in the page, so
        // the page must carry one form with one such field.
        return browser.post(find("action=\"([^\"]+)\"", page.body()), find("name=\"(SAML\\w+)\"", page.body()),
                find("value=\"([^\"]+)\"", page.body()));
    }

    private static String inflate(String encoded) throws Exception {
        // SAML redirect-binding messages are raw DEFLATE data without a zlib header, which
        // Inflater(true) expects.
        InputStream in = new InflaterInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)), new Inflater(true));
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static HttpResponse<String> login(Browser browser) throws Exception {
        // Gets the console, follows its redirect to the identity server page, and posts that
        // page's form to the console's callback.
        return submit(browser, browser.get(ConsoleWebApp.location(browser.get(console.url("/")))));
    }

    /** Bounded: an identity server that never answers must not hold the login request. */
    @Test(timeout = 60000)
    public void loginAndSsoUrlsRedirectToTheIdentityServerWithASignedRequest() throws Exception {
        Browser browser = new Browser();
        // With the identity server stopped the connection is refused, and the console redirects to
        // identityServerUnavailable.jsp.
        identityServer.stop();
        assertEquals(console.url("/identityServerUnavailable.jsp"), ConsoleWebApp.location(browser.get(console.url("/"))));
        // This socket accepts connections but never answers; the console must still give up and
        // redirect, and the test timeout bounds the wait.
        try (ServerSocket silent = new ServerSocket(identityServerPort, 50, InetAddress.getByName("127.0.0.1"))) {
            assertEquals(console.url("/identityServerUnavailable.jsp"), ConsoleWebApp.location(browser.get(console.url("/"))));
        }
        identityServer.start(identityServerPort);

        String location = ConsoleWebApp.location(browser.get(console.url("/")));
        assertTrue(location, location.startsWith("http://127.0.0.1:" + identityServerPort + "/samlsso?SAMLRequest="));
        String query = location.substring(location.indexOf('?') + 1);
        // The signature covers the query exactly as sent up to &Signature, so the raw,
        // still-encoded text is kept.
        String signed = query.substring(0, query.indexOf("&Signature="));
        // URL-decoding, then Base64-decoding and inflating gives the AuthnRequest XML.
        String request = inflate(URLDecoder.decode(find("SAMLRequest=([^&]+)", query), "UTF-8"));
        assertTrue(request, request.contains("AssertionConsumerServiceURL=\"" + console.url("/sso/login/callback") + "\""));
        assertTrue(request, request.contains(">com.mimenex.edge</"));

        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, "wso2carbon".toCharArray());
        }
        // Verifying with the alias's certificate shows that the console signed the query with the
        // matching private key.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(keyStore.getCertificate("wso2carbon"));
        signature.update(signed.getBytes(StandardCharsets.UTF_8));
        assertTrue(signature.verify(Base64.getDecoder().decode(URLDecoder.decode(find("Signature=([^&]+)", query), "UTF-8"))));

        // The samlsso path also starts a login with a signed request.
        assertTrue(ConsoleWebApp.location(browser.get(console.url("/samlsso"))).startsWith("http://127.0.0.1:" + identityServerPort + "/samlsso?SAMLRequest="));
    }

    @Test
    public void theIdentityServersResponseSignsTheUserIn() throws Exception {
        Browser browser = new Browser();
        // After accepting the response, the console sends the browser back to its loginUrl /.
        assertEquals(console.url("/"), ConsoleWebApp.location(login(browser)));

        // The user comes from the assertion, and the domain is the part before the backslash;
        // host, port and protocol come from the console request.
        HttpSession session = console.session(browser);
        assertEquals("EXAMPLE\\ann", session.getAttribute(SessionConstants.SERVICE_USERNAME));
        assertEquals("EXAMPLE", session.getAttribute(SessionConstants.SERVICE_DOMAIN));
        assertEquals("127.0.0.1", session.getAttribute(SessionConstants.SERVICE_SERVICE_HOST));
        assertEquals(console.port, session.getAttribute(SessionConstants.SERVICE_SERVICE_PORT));
        assertEquals("http", session.getAttribute(SessionConstants.SERVICE_PROTOCAL));
        // A signed-in session gets the page without a redirect.
        assertNull(ConsoleWebApp.location(browser.get(console.url("/"))));
    }

    @Test
    public void aResponseSignedWithAnotherKeyIsRefused() throws Exception {
        // A second server that signs with the other key on a port of its own.
        IdentityServer impostor = identityServer("other", null);
        int impostorPort = impostor.start(0);
        try {
            Browser browser = new Browser();
            String location = ConsoleWebApp.location(browser.get(console.url("/")));
            // The console's request goes to the impostor by swapping the port in the redirect.
            HttpResponse<String> page = browser.get(location.replace(":" + identityServerPort + "/", ":" + impostorPort + "/"));
            assertEquals(500, submit(browser, page).statusCode());
            // The session exists because the first request made it, but no subject id is stored,
            // and the next visit starts a new login.
            assertNull(console.session(browser).getAttribute(SSOConfigs.getSubjectIdSessionAttributeName()));
            assertTrue(ConsoleWebApp.location(browser.get(console.url("/"))).contains("/samlsso?SAMLRequest="));
        } finally {
            impostor.stop();
        }
    }

    @Test
    public void logoutEndsTheSessionFromEitherSide() throws Exception {
        Browser browser = new Browser();
        login(browser);
        // IdPSession holds the session index the identity server issued, and the console keys its
        // SSO session map by it.
        String sessionIndex = (String) console.session(browser).getAttribute("IdPSession");
        assertTrue(console.ssoSessions().containsKey(sessionIndex));

        // Logout started from the console: a LogoutRequest naming that index and the user, whose
        // answer, posted back, ends the console session and removes the map entry.
        String location = ConsoleWebApp.location(browser.get(console.url("/logout")));
        String request = inflate(URLDecoder.decode(find("SAMLRequest=([^&]+)", location), "UTF-8"));
        assertTrue(request, request.contains("LogoutRequest") && request.contains(sessionIndex) && request.contains("EXAMPLE\\ann"));
        submit(browser, browser.get(location));
        assertNull(console.session(browser));
        assertFalse(console.ssoSessions().containsKey(sessionIndex));

        Browser other = new Browser();
        login(other);
        sessionIndex = (String) console.session(other).getAttribute("IdPSession");
        // Logout started from the identity server: a direct call on its logout endpoint ends the
        // other browser's console session without that browser taking part.
        HttpResponse<String> ended = new Browser().get("http://127.0.0.1:" + identityServerPort + "/logout?sessionIndex=" + sessionIndex);
        assertTrue(ended.body(), ended.body().contains("ended"));
        assertNull(console.session(other));
        assertFalse(console.ssoSessions().containsKey(sessionIndex));
        // With its session gone, the browser is sent to sign in again.
        assertTrue(ConsoleWebApp.location(other.get(console.url("/"))).contains("/samlsso?SAMLRequest="));
    }
}
