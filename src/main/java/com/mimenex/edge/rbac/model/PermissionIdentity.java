/*
 * Permission tree held as enum constants, each built from an earlier constant's full path plus its
 * own name, so the whole tree is fixed once the class is initialized. getPath gives the path with
 * the governance prefix, and getPermissionPath removes that prefix. RoleCategory reads the
 * prefix-free form to build each role's permission list.
 */
package com.mimenex.edge.rbac.model;

/**
 * Permission tree. Each entry's path is its parent's path plus "/" plus its name. For example,
 * MONITOR_JOBS is
 * "/_system/governance/permission/applications/MIMENEX/MONITOR_SYSTEM/MONITOR_JOBS".
 */
public enum PermissionIdentity {
    /**
     * Every other constant goes back to this one; a parent must be declared above its children,
     * because its getPath() is read and copied into the child's parentPath while the child is
     * being constructed.
     */
    MIMENEX(Constant.RESOURCE_ROOT_PARENT_PATH,                                  "MIMENEX"),		
    /**
     * The second argument, not the constant name, is the path segment; changing it changes the
     * path of this node and of every node built from it, such as MONITOR_SEE_JOB_DETAIL.
     */
    MONITOR_SYSTEM(MIMENEX.getPath(),                                            "MONITOR_SYSTEM"),		
    MONITOR_DASHBOARD(MONITOR_SYSTEM.getPath(),                                   "MONITOR_DASHBOARD"),		
    MONITOR_JOBS(MONITOR_SYSTEM.getPath(),                                        "MONITOR_JOBS"),		
    MONITOR_REPORT(MONITOR_SYSTEM.getPath(),                                      "MONITOR_REPORT"),		
    MONITOR_LOGS(MONITOR_SYSTEM.getPath(),                                        "MONITOR_LOGS"),		
    /**
     * Third level: getPath gives ".../MIMENEX/MONITOR_SYSTEM/MONITOR_JOBS/MONITOR_SEE_JOB_DETAIL",
     * built from MONITOR_JOBS, which therefore has to come first.
     */
    MONITOR_SEE_JOB_DETAIL(MONITOR_JOBS.getPath(),                                "MONITOR_SEE_JOB_DETAIL"),		
    MONITOR_CANCEL_JOB(MONITOR_JOBS.getPath(),                                    "MONITOR_CANCEL_JOB"),		
    /**
     * Parent of six direct children: MANAGE_NODES, MANAGE_GROUPS, MANAGE_PLANS,
     * MANAGE_DESTINATIONS, MANAGE_SITES and ADD_HIBERVISOR_CONFIGURE_HBBU.
     */
    MANAGE_RESOURCE(MIMENEX.getPath(),                                           "MANAGE_RESOURCE"),		
    MANAGE_NODES(MANAGE_RESOURCE.getPath(),                                       "MANAGE_NODES"),		
    /**
     * getPath gives ".../MIMENEX/MANAGE_RESOURCE/MANAGE_NODES/NODE_VIEW" and getPermissionPath
     * gives "/permission/applications/MIMENEX/MANAGE_RESOURCE/MANAGE_NODES/NODE_VIEW";
     * ROLE_RESTORE lists this leaf, while ROLE_BACKUP lists MANAGE_NODES itself.
     */
    NODE_VIEW(MANAGE_NODES.getPath(),                                             "NODE_VIEW"),		
    NODE_CREATE(MANAGE_NODES.getPath(),                                           "NODE_CREATE"),
    NODE_UPDATE(MANAGE_NODES.getPath(),                                           "NODE_UPDATE"),		
    NODE_DELETE(MANAGE_NODES.getPath(),                                           "NODE_DELETE"),		
    NODE_UPGRADE(MANAGE_NODES.getPath(),                                          "NODE_UPGRADE"),		
    MANAGE_GROUPS(MANAGE_RESOURCE.getPath(),                                      "MANAGE_GROUPS"),		
    GROUP_CREATE(MANAGE_GROUPS.getPath(),                                         "GROUP_CREATE"),		
    GROUP_UPDATE(MANAGE_GROUPS.getPath(),                                         "GROUP_UPDATE"),		
    GROUP_DELETE(MANAGE_GROUPS.getPath(),                                         "GROUP_DELETE"),		
    MANAGE_PLANS(MANAGE_RESOURCE.getPath(),                                       "MANAGE_PLANS"),		
    PLAN_VIEW(MANAGE_PLANS.getPath(),                                             "PLAN_VIEW"),		
    PLAN_CREATE(MANAGE_PLANS.getPath(),                                           "PLAN_CREATE"),		
    PLAN_UPDATE(MANAGE_PLANS.getPath(),                                           "PLAN_UPDATE"),		
    PLAN_DELETE(MANAGE_PLANS.getPath(),                                           "PLAN_DELETE"),		
    PLAN_PAUSE(MANAGE_PLANS.getPath(),                                            "PLAN_PAUSE"),		
    PLAN_RESUME(MANAGE_PLANS.getPath(),                                           "PLAN_RESUME"),		
    PLAN_DEPLOY(MANAGE_PLANS.getPath(),                                           "PLAN_DEPLOY"),		
    /**
     * Parent of the fifteen entries from DATASTORE_VIEW through ASBU_DELETE; each segment is used
     * exactly as spelled in its string.
     */
    MANAGE_DESTINATIONS(MANAGE_RESOURCE.getPath(),                                "MANAGE_DESTINATIONS"),		
    DATASTORE_VIEW(MANAGE_DESTINATIONS.getPath(),                                 "DATASTORE_VIEW"),		
    DATASTORE_CREATE(MANAGE_DESTINATIONS.getPath(),                               "DATASTORE_CREATE"),		
    DATASTORE_UPDATE(MANAGE_DESTINATIONS.getPath(),                               "DATASTORE_UPDATE"),                                
    DATASTORE_DELETE(MANAGE_DESTINATIONS.getPath(),                               "DATASTORE_DELETE"),    		
    DATASTORE_IMPORT(MANAGE_DESTINATIONS.getPath(),                               "DATASTORE_IMPORT"),		
    DATASTORE_RPS_JUMPSATRT(MANAGE_DESTINATIONS.getPath(),                        "DATASTORE_RPS_JUMPSATRT"),		
    DELETE_ROCOVERYPOINT(MANAGE_DESTINATIONS.getPath(),                           "DELETE_ROCOVERYPOINT"),		
    CLOUDACCOUNT_VIEW(MANAGE_DESTINATIONS.getPath(),                              "CLOUDACCOUNT_VIEW"),		
    CLOUDACCOUNT_CREATE(MANAGE_DESTINATIONS.getPath(),                            "CLOUDACCOUNT_CREATE"),		
    CLOUDACCOUNT_UPDATE(MANAGE_DESTINATIONS.getPath(),                            "CLOUDACCOUNT_UPDATE"),		
    CLOUDACCOUNT_DELETE(MANAGE_DESTINATIONS.getPath(),                            "CLOUDACCOUNT_DELETE"),		
    ASBU_VIEW(MANAGE_DESTINATIONS.getPath(),                                      "ASBU_VIEW"),		
    ASBU_CREATE(MANAGE_DESTINATIONS.getPath(),                                    "ASBU_CREATE"),		
    ASBU_UPDATE(MANAGE_DESTINATIONS.getPath(),                                    "ASBU_UPDATE"),		
    ASBU_DELETE(MANAGE_DESTINATIONS.getPath(),                                    "ASBU_DELETE"),		
    MANAGE_SITES(MANAGE_RESOURCE.getPath(),                                       "MANAGE_SITES"),		
    SITE_VIEW(MANAGE_SITES.getPath(),                                             "SITE_VIEW"),		
    SITE_UPDATE_URL(MANAGE_SITES.getPath(),                                       "SITE_UPDATE_URL"),		
    SITE_CREATE(MANAGE_SITES.getPath(),                                           "SITE_CREATE"),		
    SITE_UPDATE(MANAGE_SITES.getPath(),                                           "SITE_UPDATE"),		
    SITE_DELETE(MANAGE_SITES.getPath(),                                           "SITE_DELETE"),		
    /**
     * A direct child of MANAGE_RESOURCE, not of the group just above it: its path is
     * ".../MIMENEX/MANAGE_RESOURCE/ADD_HIBERVISOR_CONFIGURE_HBBU".
     */
    ADD_HIBERVISOR_CONFIGURE_HBBU(MANAGE_RESOURCE.getPath(),                         "ADD_HIBERVISOR_CONFIGURE_HBBU"),		
    /**
     * These sit directly under the MIMENEX root, one level below it.
     */
    MANAGE_VSB(MIMENEX.getPath(),                                                "MANAGE_VSB"),		
    MANAGE_INSTANT_VM(MIMENEX.getPath(),                                         "MANAGE_INSTANT_VM"),		
    MANAGE_STORAGE_APPLIANCES(MIMENEX.getPath(),                                 "MANAGE_STORAGE_APPLIANCES"),		
    BACKUP(MIMENEX.getPath(),                                                    "BACKUP"),		
    /**
     * The only entry under BACKUP; its permission path is
     * "/permission/applications/MIMENEX/BACKUP/BACKUP_NODE_NOW".
     */
    BACKUP_NODE_NOW(BACKUP.getPath(),                                             "BACKUP_NODE_NOW"),		
    RESTORE(MIMENEX.getPath(),                                                   "RESTORE"),		
    /**
     * Parent of the eleven CONFIGURE_ entries that follow; RoleCategory lists none of them by
     * name.
     */
    CONFIGURE_SYSTEM(MIMENEX.getPath(),                                          "CONFIGURE_SYSTEM"),		
    CONFIGURE_DB(CONFIGURE_SYSTEM.getPath(),                                      "CONFIGURE_DB"),		
    CONFIGURE_EMAIL(CONFIGURE_SYSTEM.getPath(),                                   "CONFIGURE_EMAIL"),		
    CONFIGURE_UPDATE(CONFIGURE_SYSTEM.getPath(),                                  "CONFIGURE_UPDATE"),		
    CONFIGURE_ASBUDATASYNC(CONFIGURE_SYSTEM.getPath(),                            "CONFIGURE_ASBUDATASYNC"),		
    CONFIGURE_SRM(CONFIGURE_SYSTEM.getPath(),                                     "CONFIGURE_SRM"),		
    CONFIGURE_NODEDISCOVERY(CONFIGURE_SYSTEM.getPath(),                           "CONFIGURE_NODEDISCOVERY"),		
    CONFIGURE_ADMINACCOUNT(CONFIGURE_SYSTEM.getPath(),                            "CONFIGURE_ADMINACCOUNT"),		
    CONFIGURE_INSTALLSETTING(CONFIGURE_SYSTEM.getPath(),                          "CONFIGURE_INSTALLSETTING"),		
    CONFIGURE_SHAREPLAN(CONFIGURE_SYSTEM.getPath(),                               "CONFIGURE_SHAREPLAN"),		
    CONFIGURE_USERMNG(CONFIGURE_SYSTEM.getPath(),                                 "CONFIGURE_USERMNG"),		
    CONFIGURE_NODEDELETE(CONFIGURE_SYSTEM.getPath(),                              "CONFIGURE_NODEDELETE"),		
    /**
     * ROLE_RHA_ADMIN lists only this path, "/permission/applications/MIMENEX/RHA_ADMINISTRATION".
     */
    RHA_ADMINISTRATION(MIMENEX.getPath(),                                        "RHA_ADMINISTRATION"),		
    LICENSE_MANAGEMENT(MIMENEX.getPath(),                                        "LICENSE_MANAGEMENT"),		
    CHECK_UPDATE(MIMENEX.getPath(),                                              "CHECK_UPDATE"),		
    MERGE_NOW(MIMENEX.getPath(),                                                 "MERGE_NOW"),		
    REPLICATE_NOW(MIMENEX.getPath(),                                             "REPLICATE_NOW"),		
    FILECOPY_NOW(MIMENEX.getPath(),                                              "FILECOPY_NOW"),		
    /**
     * The semicolon ends the constant list; a new constant goes before it and below its parent.
     */
    FILEARCHIVE_NOW(MIMENEX.getPath(),                                           "FILEARCHIVE_NOW");            
    
    /**
     * Set only by the constructor; parentPath holds the parent's full prefixed path, not just its
     * name, so getPath needs no lookup.
     */
    private String parentPath = "";
    private String name = "";

    /**
     * For MIMENEX this is Constant.RESOURCE_ROOT_PARENT_PATH; for any other constant it is the
     * parent's getPath(), prefix included.
     */
    public String getParentPath() {
        return parentPath;
    }

    public String getName() {
        return name;
    }

    /**
     * Rebuilt on every call by joining up the parent chain. For MIMENEX this gives
     * "/_system/governance/permission/applications/MIMENEX".
     */
    public String getPath() {
        // One concatenation with no trailing slash: MONITOR_JOBS gives parentPath
        // ".../MIMENEX/MONITOR_SYSTEM" plus "/MONITOR_JOBS".
        return parentPath+"/"+name;
    }
    
    /**
     * Removes every occurrence of the prefix, not only the leading one. MONITOR_JOBS becomes
     * "/permission/applications/MIMENEX/MONITOR_SYSTEM/MONITOR_JOBS". Names must not contain
     * "/_system/governance".
     */
    public String getPermissionPath() {
		// For MIMENEX the result equals Constant.PERMISSION_ROOT_PATH, and every other result
		// starts with that string.
		return getPath().replace(Constant.RESOURCE_ROOT_PREFIX, "");
	}
    
	/**
	 * Enum constructors are private, so these values come only from the constant list above.
	 */
	PermissionIdentity(String parentPath, String name) {
		this.parentPath = parentPath;
		this.name = name;
	}
    

}
