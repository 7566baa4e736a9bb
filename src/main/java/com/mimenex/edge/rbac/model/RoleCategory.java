/*
 * Fixed set of roles, each pairing a message key with the permission paths it grants, in the
 * prefix-free form from PermissionIdentity.getPermissionPath. Each getPermissions call builds a
 * new array, so a caller can change it without affecting later calls.
 */
package com.mimenex.edge.rbac.model;

public enum RoleCategory {
	/**
	 * Admin is granted only the MIMENEX root path, "/permission/applications/MIMENEX".
	 */
	ROLE_ADMIN("role_admin") {
		@Override
		public String[] getPermissions() {
			return new String[]{PermissionIdentity.MIMENEX.getPermissionPath()};
		}
	},
	/**
	 * Mixes branch nodes such as BACKUP, MANAGE_NODES and MONITOR_SYSTEM with single leaves such
	 * as ASBU_VIEW and DATASTORE_VIEW, nine paths in all.
	 */
	ROLE_BACKUP("role.backup") {
		@Override
		public String[] getPermissions() {
			return new String[]{
					PermissionIdentity.BACKUP.getPermissionPath(),
					PermissionIdentity.ADD_HIBERVISOR_CONFIGURE_HBBU.getPermissionPath(),
					PermissionIdentity.ASBU_VIEW.getPermissionPath(),
					PermissionIdentity.CLOUDACCOUNT_VIEW.getPermissionPath(),
					PermissionIdentity.DATASTORE_VIEW.getPermissionPath(),
					PermissionIdentity.MANAGE_NODES.getPermissionPath(),
					PermissionIdentity.MANAGE_PLANS.getPermissionPath(),
					PermissionIdentity.MANAGE_SITES.getPermissionPath(),
					PermissionIdentity.MONITOR_SYSTEM.getPermissionPath()
			};
		}
	},
	/**
	 * Lists view leaves such as NODE_VIEW and PLAN_VIEW instead of their parents, and MONITOR_JOBS
	 * and MONITOR_LOGS instead of all of MONITOR_SYSTEM; ten paths in all.
	 */
	ROLE_RESTORE("role.restore") {
		@Override
		public String[] getPermissions() {
			return new String[]{
					PermissionIdentity.MANAGE_INSTANT_VM.getPermissionPath(), 
					PermissionIdentity.ASBU_VIEW.getPermissionPath(),
					PermissionIdentity.CLOUDACCOUNT_VIEW.getPermissionPath(),
					PermissionIdentity.DATASTORE_VIEW.getPermissionPath(),
					PermissionIdentity.NODE_VIEW.getPermissionPath(),
					PermissionIdentity.PLAN_VIEW.getPermissionPath(),
					PermissionIdentity.MANAGE_VSB.getPermissionPath(),
					PermissionIdentity.MONITOR_JOBS.getPermissionPath(),
					PermissionIdentity.MONITOR_LOGS.getPermissionPath(),
					PermissionIdentity.RESTORE.getPermissionPath()
			};
		}
	},
	/**
	 * Returns {"/permission/applications/MIMENEX/MONITOR_SYSTEM"}.
	 */
	ROLE_MONITOR("role.monitor") {
		@Override
		public String[] getPermissions() {
			return new String[]{PermissionIdentity.MONITOR_SYSTEM.getPermissionPath()};
		}
	},
	ROLE_RHA_ADMIN("role.rha_admin") {
        @Override
        public String[] getPermissions() {
            return new String[]{PermissionIdentity.RHA_ADMINISTRATION.getPermissionPath()};
        }
    }
	;

    private String i18nKey = "";

    RoleCategory(String i18nKey){
        this.i18nKey=i18nKey;
    }

    public String getI18nKey(){
        return i18nKey;
    }

    /**
     * Each constant supplies its own body, so a new constant will not compile without one.
     */
    public abstract String[] getPermissions();


}
