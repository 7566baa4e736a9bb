/*
 * Names one Windows service by its key and its display name; the two constants are those keys.
 */
package com.mimenex.edge.command;

public interface IWindowsService {

    String UDP_SERVICE_NAME = "CAARCAppSvc";
    
    String UDP_IS_SERVICE_NAME = "MimenexUDPIS";

    public String getServiceName();

    public String getServiceDisplayName();
}
