/*
 * Starts the console once with single sign-on off and an in-memory H2 database, then changes
 * db_configuration.xml between requests to test the database gate. An unreachable database sends
 * the request to sqlserverUnavailable.jsp, the error page itself is not redirected, and once the
 * database is back a request from the same browser passes.
 */
package com.mimenex.edge.sso.saml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mimenex.edge.msp.ConsoleTest;
import com.mimenex.edge.sso.saml2.ConsoleWebApp.Browser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The console with single sign-on off: the database gate alone. */
public class SSOFilterTest {

    private static ConsoleWebApp console;

    @BeforeClass
    public static void start() throws Exception {
        ConsoleTest.write(FacadeConfiguration.getFacadeConfigurationFilePath(),
                "<SecurityServiceConfiguration><enableSSOLogin>false</enableSSOLogin></SecurityServiceConfiguration>");
        ConsoleWebApp.database(ConsoleWebApp.DATABASE_UP, "sa");
        console = new ConsoleWebApp(ConsoleTest.freePort());
    }

    @AfterClass
    public static void stop() throws Exception {
        console.stop();
    }

    @Test
    public void databaseDownSendsTheFirstRequestToTheErrorPageUntilItIsUp() throws Exception {
        // A TCP URL on a free port where nothing listens, so the connection fails.
        ConsoleWebApp.database("jdbc:h2:tcp://127.0.0.1:" + ConsoleTest.freePort() + "/mem:console", "sa");
        Browser early = new Browser();
        assertEquals(console.url("/sqlserverUnavailable.jsp"), ConsoleWebApp.location(early.get(console.url("/"))));
        // The error page must not redirect to itself.
        assertNull(ConsoleWebApp.location(new Browser().get(console.url("/sqlserverUnavailable.jsp"))));

        // An unreachable sqlserver URL with integrated security and a domain user adds
        // impersonate=false to the error page URL.
        ConsoleWebApp.database("jdbc:sqlserver://127.0.0.1:1;integratedSecurity=true", "EXAMPLE\\nobody");
        assertEquals(console.url("/sqlserverUnavailable.jsp?impersonate=false"),
                ConsoleWebApp.location(new Browser().get(console.url("/nodes"))));

        ConsoleWebApp.database(ConsoleWebApp.DATABASE_UP, "sa");
        // The same early browser is no longer redirected once the database is reachable again.
        assertNull(ConsoleWebApp.location(early.get(console.url("/"))));
    }

    @Test
    public void withSingleSignOnOffRequestsPassStraightThrough() throws Exception {
        ConsoleWebApp.database(ConsoleWebApp.DATABASE_UP, "sa");
        Browser browser = new Browser();
        // With single sign-on off, even the samlsso and logout paths get no redirect.
        for (String path : new String[] {"/", "/samlsso", "/logout"}) {
            assertNull(path, ConsoleWebApp.location(browser.get(console.url(path))));
        }
    }
}
