/*
 * Builds the WSDL address that nodes use to call back this web application, from a host, port and
 * protocol plus two process-wide settings. The setters replace volatile statics, so call them
 * before building addresses; addresses built earlier keep the old values.
 */
package com.ca.mimenex.edge.app.base.webservice;

import com.ca.mimenex.edge.app.base.webservice.client.BaseWebServiceFactory;

/**
 * The address of this web application's web service, which nodes call back.
 */
public class WebServiceFactory extends BaseWebServiceFactory {

    private static volatile String CONTEXT_PATH = "";
    private static volatile String endPointName = "EdgeServiceImpl";

    public static void setCONTEXT_PATH(String contextPath) {
        CONTEXT_PATH = contextPath;
    }

    public static void setEndPointName(String name) {
        endPointName = name;
    }

    public static String getGateWayWSDL(String hostName, int port, String protocol) {
        return protocol + "://" + hostName + ":" + port + CONTEXT_PATH + "/services/" + endPointName + "?wsdl";
    }
}
