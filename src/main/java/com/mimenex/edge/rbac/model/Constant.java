package com.mimenex.edge.rbac.model;

import com.mimenex.edge.util.WindowsRegistryUtils;

public class Constant {
    /** Resource root prefix (not include the application root path) */
    public static final String RESOURCE_ROOT_PREFIX = "/_system/governance";
    
    public static final String PERMISSION_ROOT_PARENT_PATH = "/permission/applications";
    public static final String PERMISSION_ROOT_COLLECTION_NAME = "MIMENEX";
    
    /** the collection of permission tree */
    public static final String RESOURCE_ROOT_PARENT_PATH = RESOURCE_ROOT_PREFIX
                                                                  + PERMISSION_ROOT_PARENT_PATH;
    
    /**
     * the permission root collection path
     */
    public static final String RESOURCE_ROOT_PATH = RESOURCE_ROOT_PARENT_PATH
                                                                  + "/"
                                                                  + PERMISSION_ROOT_COLLECTION_NAME;
    
    /**
     * Resolves to "/permission/applications/MIMENEX", the same as RESOURCE_ROOT_PATH without the
     * "/_system/governance" prefix.
     */
    public static final String PERMISSION_ROOT_PATH = PERMISSION_ROOT_PARENT_PATH
                                                              + "/"
                                                              + PERMISSION_ROOT_COLLECTION_NAME;
    /**the string of udp installation path*/
    public static final String UDP_INSTALLATION_PATH = WindowsRegistryUtils.getUDPInstallationPath();
    
    /**the string of identity server path*/
    public static final String IDENTITY_SERVER_PATH = WindowsRegistryUtils.getUDPInstallationPath() + "IdentityServer\\";
    
    /**the string of udp configuration path*/
    public static final String UDP_CONFIGURATION_PATH = WindowsRegistryUtils.getUDPInstallationPath() + "Configuration\\";
}
