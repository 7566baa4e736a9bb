/*
 * Checks the permission tree's path rules: a PermissionIdentity path runs from the resource root
 * down its parent chain, and its permission path drops the leading /_system/governance part. Each
 * RoleCategory grants permission paths, and the admin role gets the permission root itself.
 */
package com.mimenex.edge.rbac.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PermissionTreeTest {

    @Test
    public void pathsFollowTheParentChainAndRolesGrantPermissionPaths() {
        assertEquals("/_system/governance/permission/applications/MIMENEX", PermissionIdentity.MIMENEX.getPath());
        assertEquals("/_system/governance/permission/applications/MIMENEX/MONITOR_SYSTEM/MONITOR_JOBS",
                PermissionIdentity.MONITOR_JOBS.getPath());
        assertEquals("/permission/applications/MIMENEX/MONITOR_SYSTEM/MONITOR_JOBS",
                PermissionIdentity.MONITOR_JOBS.getPermissionPath());
        assertEquals(Constant.RESOURCE_ROOT_PATH, PermissionIdentity.MIMENEX.getPath());

        assertArrayEquals(new String[] { Constant.PERMISSION_ROOT_PATH }, RoleCategory.ROLE_ADMIN.getPermissions());
        assertArrayEquals(new String[] { "/permission/applications/MIMENEX/MONITOR_SYSTEM" },
                RoleCategory.ROLE_MONITOR.getPermissions());
        // The restore role lists ten paths, so adding or removing one of its granted permissions
        // changes this count.
        assertEquals(10, RoleCategory.ROLE_RESTORE.getPermissions().length);
        assertEquals("role.backup", RoleCategory.ROLE_BACKUP.getI18nKey());
    }
}
