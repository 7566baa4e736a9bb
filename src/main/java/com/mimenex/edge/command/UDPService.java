/*
 * Fixed service identity: getServiceName returns the UDP_SERVICE_NAME key, and the display name
 * appears in WindowsServiceBizImpl's log lines.
 */
package com.mimenex.edge.command;

public class UDPService implements IWindowsService{
    private final static String DISPLAY_NAME = "Mimenex UDP Management Service";

    @Override
    public String getServiceName() {
        return UDP_SERVICE_NAME;
    }

    @Override
    public String getServiceDisplayName() {
        return DISPLAY_NAME;
    }
}
