/*
 * Runs InitWSO2ServiceImpl.main twice against the IdentityServer from stubs.wso2, whose whole
 * state lives in target/identity-server.xml, and checks that state through XPath. The server is
 * started once for the class after layOut, and startIdentityServer also points the registry file
 * and WSO2_URL at it. After each run the helper joins the permission and user-sync threads that
 * main leaves behind, because the state is complete only when they finish. The second run must
 * leave the role and collection counts unchanged.
 */
package com.mimenex.edge.setup;

import static com.mimenex.edge.setup.Installation.IDENTITY_STATE;
import static com.mimenex.edge.setup.Installation.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mimenex.edge.message.util.MessageUtils;
import com.mimenex.edge.rbac.model.PermissionIdentity;
import com.mimenex.edge.rbac.model.RoleCategory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.wso2.IdentityServer;

/** The setup program InitWSO2ServiceImpl against the identity server stand-in. */
public class InitWSO2ServiceTest {

    /**
     * Shared by both runs of the single test; stop also restores the registry property.
     */
    private static IdentityServer server;

    @BeforeClass
    public static void start() throws Exception {
        Installation.layOut();
        server = Installation.startIdentityServer(
                new String(Files.readAllBytes(new File("src/test/resources/install/identity-server.xml").toPath())));
    }

    @AfterClass
    public static void stop() {
        Installation.stop(server);
    }

    /** Runs the program and waits for the threads it leaves running. */
    private static void runSetup() throws Exception {
        InitWSO2ServiceImpl.main(new String[0]);
        // getAllStackTraces gives the threads alive at this moment; a worker that is not yet
        // started or has already finished is not joined.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof InitWSO2ServiceImpl.I18nPermissionsThread
                    || thread instanceof InitWSO2ServiceImpl.SyncDCUsersThread) {
                thread.join();
            }
        }
    }

    /** Bounded: the program's tasks retry for 20 minutes when the identity server fails them. */
    @Test(timeout = 180000)
    public void setupConfiguresTheIdentityServerOnceAndSyncsTheUsers() throws Exception {
        runSetup();

        // Prefix for the attributes of the service provider registered with issuer
        // com.mimenex.edge.
        String provider = "//serviceProvider[@issuer='com.mimenex.edge']/@";
        assertEquals(Arrays.asList("http://localhost:18015/sso/login/callback"), xpath(IDENTITY_STATE, provider + "assertionConsumerUrl"));
        assertEquals(Arrays.asList("http://localhost:18015/sso/logout/callback"), xpath(IDENTITY_STATE, provider + "logoutURL"));
        assertEquals(Arrays.asList("false"), xpath(IDENTITY_STATE, provider + "doValidateSignatureInRequests"));
        // Each role is looked up by its translated display name, and its permissions must equal
        // getPermissions in the same order.
        for (RoleCategory category : Arrays.asList(RoleCategory.ROLE_BACKUP, RoleCategory.ROLE_MONITOR)) {
            assertEquals(Arrays.asList(category.getPermissions()),
                    xpath(IDENTITY_STATE, "//role[@name='" + MessageUtils.getString(category.getI18nKey()) + "']/permission"));
        }
        // Five roles at the top level; the same check after the second run shows that no role was
        // added twice.
        assertEquals(5, xpath(IDENTITY_STATE, "/*/role").size());
        String mimenex = PermissionIdentity.MIMENEX.getPath();
        // Every PermissionIdentity must have one collection starting with the MIMENEX path, the
        // root included, because its own path matches the prefix.
        assertEquals(PermissionIdentity.values().length, xpath(IDENTITY_STATE, "//collection[starts-with(@path,'" + mimenex + "')]").size());
        assertEquals(Arrays.asList("Backup"), xpath(IDENTITY_STATE,
                "//collection[@path='" + PermissionIdentity.BACKUP.getPath() + "']/property[@name='name']/@value"));
        // //collection[1] picks the first collection under each parent, and exactly one property
        // value must be selected among them: All Permissions.
        assertEquals(Arrays.asList("All Permissions"), xpath(IDENTITY_STATE, "//collection[1]/property/@value"));

        List<String> users = xpath(IDENTITY_STATE, "//user/@name");
        // Sorted so that the check does not depend on the order in which the sync thread wrote the
        // users.
        Collections.sort(users);
        assertEquals(Arrays.asList("administrator", "corp\\admin", "corp\\alice", "corp\\bob", "guest"), users);
        File syncTime = new File(Installation.ROOT + "Configuration\\", "syncADTime.txt");
        // The file holds epoch milliseconds; parseLong also fails the test if anything else is
        // written.
        assertTrue(Long.parseLong(Installation.text(syncTime)) <= System.currentTimeMillis());

        // The second run must not duplicate roles or permission collections.
        runSetup();
        assertEquals(5, xpath(IDENTITY_STATE, "/*/role").size());
        assertEquals(PermissionIdentity.values().length, xpath(IDENTITY_STATE, "//collection[starts-with(@path,'" + mimenex + "')]").size());
    }
}
