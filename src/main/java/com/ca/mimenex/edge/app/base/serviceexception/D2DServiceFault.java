/*
 * A fault subtype for calls to nodes, so callers can catch it apart from other EdgeServiceFaults.
 */
package com.ca.mimenex.edge.app.base.serviceexception;

/**
 * A fault of a call made to a node.
 */
public class D2DServiceFault extends EdgeServiceFault {

    private static final long serialVersionUID = 1L;

    public D2DServiceFault(String message, EdgeServiceFaultBean faultInfo) {
        super(message, faultInfo);
    }

    /**
     * Declared to return the base class, but the object is a D2DServiceFault. The message is also
     * used as the bean's message.
     */
    public static EdgeServiceFault getFault(String code, String message) {
        return new D2DServiceFault(message, new EdgeServiceFaultBean(code, message));
    }
}
