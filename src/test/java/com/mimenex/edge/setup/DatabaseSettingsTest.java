/*
 * Runs WSo2ConfigureUpdate.main with a new database host and, optionally, a user and password,
 * then reads db_configuration.xml back through XPath. Each test starts from the laid-out copy, and
 * tests that need another URL overwrite the file first. The history file shows whether the
 * CAARCAppSvc service was started.
 */
package com.mimenex.edge.setup;

import static com.mimenex.edge.setup.Installation.file;
import static com.mimenex.edge.setup.Installation.text;
import static com.mimenex.edge.setup.Installation.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.ca.mimenex.edge.app.base.util.CommonUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The database settings program WSo2ConfigureUpdate.main(hostname [, user, password]). */
public class DatabaseSettingsTest {

    private static final File DB_CONFIGURATION = file("Configuration\\db_configuration.xml");
    /**
     * layOut empties STATE, so this file can appear here only through the program run.
     */
    private static final File HISTORY = new File(Installation.STATE, "history");

    @Before
    public void setUp() throws Exception {
        Installation.layOut();
    }

    @Test
    public void theHostOfANamedInstanceChangesAndTheServiceRestarts() throws Exception {
        // One argument replaces the host before the instance name; the port 1433, the database and
        // integratedSecurity stay.
        WSo2ConfigureUpdate.main(new String[] { "newhost" });

        assertEquals(Arrays.asList("jdbc:sqlserver://newhost\\SQLEXPRESS:1433;databaseName=edgeapp;integratedSecurity=true"),
                xpath(DB_CONFIGURATION, "//dbURI"));
        assertEquals("started CAARCAppSvc\n", text(HISTORY));
    }

    @Test
    public void onlyTheHostChangesWhereItsTextRecursInTheUrl() throws Exception {
        // The old host sql also occurs inside SQLEXPRESS and sqlapp, and edge occurs inside
        // edgeapp, so these cases prove that the replacement touches the host position and nothing
        // else.
        Files.write(DB_CONFIGURATION.toPath(), "<EdgeDBConfiguration><dbURI>jdbc:sqlserver://sql\\SQLEXPRESS;databaseName=sqlapp</dbURI></EdgeDBConfiguration>"
                .getBytes());
        WSo2ConfigureUpdate.main(new String[] { "newhost" });
        assertEquals(Arrays.asList("jdbc:sqlserver://newhost\\SQLEXPRESS;databaseName=sqlapp"), xpath(DB_CONFIGURATION, "//dbURI"));

        Files.write(DB_CONFIGURATION.toPath(), "<EdgeDBConfiguration><dbURI>jdbc:sqlserver://edge;databaseName=edgeapp</dbURI></EdgeDBConfiguration>"
                .getBytes());
        WSo2ConfigureUpdate.main(new String[] { "newhost" });
        assertEquals(Arrays.asList("jdbc:sqlserver://newhost;databaseName=edgeapp"), xpath(DB_CONFIGURATION, "//dbURI"));
    }

    @Test
    public void aDefaultInstanceLosesItsPortAndCredentialsReplaceIntegratedSecurity() throws Exception {
        // With a user and password given, a default-instance URL loses its :1433 port and
        // integratedSecurity; dbUser takes the user, and the next element takes the encrypted
        // password.
        Files.write(DB_CONFIGURATION.toPath(), ("<EdgeDBConfiguration><dbURI>jdbc:sqlserver://dbhost:1433;databaseName=edgeapp;"
                + "integratedSecurity=true</dbURI><dbUser>sa</dbUser></EdgeDBConfiguration>").getBytes());
        WSo2ConfigureUpdate.main(new String[] { "newhost", "edge", "secret" });

        assertEquals(Arrays.asList("jdbc:sqlserver://newhost;databaseName=edgeapp", "edge", CommonUtil.encryptByJNI("secret")),
                xpath(DB_CONFIGURATION, "/EdgeDBConfiguration/*"));
        // Guards the check above: if encryptByJNI returned its input, a password stored in plain
        // text would also pass.
        assertNotEquals("secret", CommonUtil.encryptByJNI("secret"));
    }

    @Test
    public void noArgumentChangesNothing() throws Exception {
        String before = text(DB_CONFIGURATION);
        // Without arguments the file stays byte for byte the same and no service is started.
        WSo2ConfigureUpdate.main(new String[0]);

        assertEquals(before, text(DB_CONFIGURATION));
        assertFalse(HISTORY.exists());
    }
}
