/*
 * The checked exception that the web service methods throw, carrying an EdgeServiceFaultBean.
 * @WebFault together with getFaultInfo lets JAX-WS send the bean as the SOAP fault detail and
 * rebuild it on the client.
 */
package com.ca.mimenex.edge.app.base.serviceexception;

import javax.xml.ws.WebFault;

/**
 * The fault of the web services, with its code in the fault information.
 */
@WebFault(name = "EdgeServiceFault")
public class EdgeServiceFault extends Exception {

    private static final long serialVersionUID = 1L;

    private EdgeServiceFaultBean faultInfo;

    public EdgeServiceFault(String message, EdgeServiceFaultBean faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public EdgeServiceFault(String message, EdgeServiceFaultBean faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public EdgeServiceFaultBean getFaultInfo() {
        return faultInfo;
    }

    /**
     * Puts the message in both the exception and the bean. For example,
     * getFault(Common_Service_General, "x") gives message "x" and a bean with that code and "x".
     */
    public static EdgeServiceFault getFault(String code, String message) {
        return new EdgeServiceFault(message, new EdgeServiceFaultBean(code, message));
    }
}
