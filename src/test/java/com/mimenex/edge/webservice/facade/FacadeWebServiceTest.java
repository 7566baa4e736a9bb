/*
 * Runs the facade web app end to end. Class setup seeds the stub identity server with two users,
 * three roles and the permission collections, deploys the app in an embedded Jetty on a port the
 * system picks, and builds a client for it. The static server, Jetty and client are shared by both
 * tests and torn down once at the end, Jetty before the identity server. Roles and permissions are
 * read back through the client, and failures are expected as WSO2FacadeException with an error
 * code. The failure test rewrites target/native.properties and restores it in finally.
 */
package com.mimenex.edge.webservice.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mimenex.edge.message.util.MessageUtils;
import com.mimenex.edge.rbac.model.Permission;
import com.mimenex.edge.rbac.model.PermissionIdentity;
import com.mimenex.edge.rbac.model.Role;
import com.mimenex.edge.rbac.model.RoleCategory;
import com.mimenex.edge.setup.Installation;
import com.mimenex.edge.webservice.facade.exception.WSO2FacadeException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.wso2.IdentityServer;

/** The facade web app (src/facade/webapp) in Jetty, called through WSO2ServiceFacadeClientFactory. */
public class FacadeWebServiceTest {

    /**
     * Role names are the localized names of the role categories; the monitoring role is expected
     * to come back from the facade carrying RoleCategory.ROLE_MONITOR.
     */
    private static final String BACKUP = MessageUtils.getString(RoleCategory.ROLE_BACKUP.getI18nKey());
    private static final String MONITOR = MessageUtils.getString(RoleCategory.ROLE_MONITOR.getI18nKey());
    private static IdentityServer identityServer;
    private static Server jetty;
    private static IWSO2ServiceFacade facade;

    /**
     * Builds one role element: role("admin", {"/permission"}) gives <role
     * name='admin'><permission>/permission</permission></role>. The name and permissions go in
     * unescaped, so they must not hold a single quote, < or &.
     */
    private static String role(String name, String[] permissions) {
        StringBuilder role = new StringBuilder("<role name='" + name + "'>");
        for (String permission : permissions) {
            role.append("<permission>").append(permission).append("</permission>");
        }
        return role.append("</role>").toString();
    }

    @BeforeClass
    public static void start() throws Exception {
        Installation.layOut();
        // corp\admin is the administrator and holds the admin role, whose single /permission entry
        // is expected to cover every PermissionIdentity. Alice holds the backup and monitoring
        // roles in that order, and the role list is expected to keep that order.
        StringBuilder state = new StringBuilder("<identityServer adminUser='corp\\admin'>"
                + "<user name='corp\\admin' password='P@ssw0rd'><role>admin</role></user>"
                + "<user name='corp\\alice' password='a'><role>" + BACKUP + "</role><role>" + MONITOR + "</role></user>"
                + role("admin", new String[] { "/permission" }) + role(BACKUP, RoleCategory.ROLE_BACKUP.getPermissions())
                + role(MONITOR, RoleCategory.ROLE_MONITOR.getPermissions())
                + "<collection path='/_system/governance/permission'/><collection path='/_system/governance/permission/applications'/>");
        // Adds one collection per PermissionIdentity path next to the two governance roots, so
        // every identity's path exists in the server's state.
        for (PermissionIdentity identity : PermissionIdentity.values()) {
            state.append("<collection path='").append(identity.getPath()).append("'/>");
        }
        identityServer = Installation.startIdentityServer(state.append("</identityServer>").toString());

        // Port 0 lets the system choose a free port; the real port is read from the connector
        // after start.
        jetty = new Server(0);
        WebAppContext app = new WebAppContext("src/facade/webapp", "/EdgeWSO2FacadeWebService");
        // With parent loader priority the app takes classes from the test's class path first, so
        // both sides use the same model classes.
        app.setParentLoaderPriority(true);
        jetty.setHandler(app);
        jetty.start();
        facade = WSO2ServiceFacadeClientFactory.getService("localhost", ((ServerConnector) jetty.getConnectors()[0]).getLocalPort(), "http");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        Installation.stop(identityServer);
    }

    /**
     * A set collapses duplicates, which is why a later check compares its size with the list size.
     */
    private static Set<PermissionIdentity> identities(List<Permission> permissions) {
        Set<PermissionIdentity> identities = new HashSet<PermissionIdentity>();
        for (Permission permission : permissions) {
            identities.add(permission.getIdentity());
        }
        return identities;
    }

    @Test
    public void rolesAndPermissionsOfAUserComeFromTheIdentityServer() throws Exception {
        // The name is upper-cased here while the seeded user is corp\alice, so the lookup is
        // expected to ignore case.
        List<Role> roles = facade.getRoles("CORP\\alice");
        assertEquals(2, roles.size());
        assertEquals(Arrays.asList(BACKUP, MONITOR), Arrays.asList(roles.get(0).getName(), roles.get(1).getName()));
        assertEquals(RoleCategory.ROLE_MONITOR, roles.get(1).getRoleCategory());
        // These are the seven identities expected for the monitoring role, both through the user's
        // role and through getRolePermissions.
        Set<PermissionIdentity> monitoring = new HashSet<PermissionIdentity>(Arrays.asList(PermissionIdentity.MONITOR_SYSTEM,
                PermissionIdentity.MONITOR_DASHBOARD, PermissionIdentity.MONITOR_JOBS, PermissionIdentity.MONITOR_REPORT,
                PermissionIdentity.MONITOR_LOGS, PermissionIdentity.MONITOR_SEE_JOB_DETAIL, PermissionIdentity.MONITOR_CANCEL_JOB));
        assertEquals(monitoring, identities(roles.get(1).getPermissions()));
        assertEquals(monitoring, identities(facade.getRolePermissions(MONITOR)));

        // The user's permissions are expected to be the union of both roles, and equal sizes show
        // that no identity is listed twice.
        List<Permission> all = facade.getUserAllPermissions("corp\\alice");
        Set<PermissionIdentity> expected = identities(roles.get(0).getPermissions());
        expected.addAll(monitoring);
        assertEquals(expected, identities(all));
        assertEquals(expected.size(), all.size());
        List<Role> adminRoles = facade.getRoles("corp\\admin");
        assertEquals(1, adminRoles.size());
        assertEquals(RoleCategory.ROLE_ADMIN, adminRoles.get(0).getRoleCategory());
        // The admin role's only entry is /permission, yet one permission per PermissionIdentity
        // value is expected.
        assertEquals(PermissionIdentity.values().length, adminRoles.get(0).getPermissions().size());

        facade.logout();
    }

    @Test
    public void failuresComeAsFacadeExceptionsWithTheirCode() throws Exception {
        try {
            // An unknown user and an unknown role both come back with the user-admin error code.
            facade.getRoles("nobody");
            fail();
        } catch (WSO2FacadeException e) {
            assertEquals("WSO2_USER_ADMIN_EXCEPTION", e.getErrorCode());
        }
        try {
            facade.getRolePermissions("No such role");
            fail();
        } catch (WSO2FacadeException e) {
            assertEquals("WSO2_USER_ADMIN_EXCEPTION", e.getErrorCode());
        }
        File account = new File("target/native.properties");
        String saved = Installation.text(account);
        // Changing the password in this file is expected to make the next call fail with the
        // remote error code. The original text goes back in finally, so nothing after this test
        // sees the wrong password.
        Files.write(account.toPath(), saved.replace("P@ssw0rd", "wrong").getBytes());
        try {
            facade.logout();
            fail();
        } catch (WSO2FacadeException e) {
            assertEquals("WSO2_REMOTE_EXCEPTION", e.getErrorCode());
        } finally {
            Files.write(account.toPath(), saved.getBytes());
        }
    }
}
