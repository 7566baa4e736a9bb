/*
 * The code strings placed in EdgeServiceFaultBean. Each value equals its constant's name, so a
 * code taken from a fault matches by plain string comparison.
 */
package com.ca.mimenex.edge.app.base.serviceexception;

/**
 * The codes of EdgeServiceFault.
 */
public class EdgeServiceErrorCode {
    public static final String Common_Service_General = "Common_Service_General";
    public static final String Common_Service_Webservice_NotReady = "Common_Service_Webservice_NotReady";
    /**
     * The code used when validateUserByUUID rejects a UUID.
     */
    public static final String Common_Service_InvalidAuthUuid = "Common_Service_InvalidAuthUuid";
    public static final String GATEWAY_ErrorLaunchingAutoUpdateExe = "GATEWAY_ErrorLaunchingAutoUpdateExe";
}
