/*
 * Stand-in (see README) for the agents' SOAP fault as console code receives it. Not product code.
 */
package com.ca.arcflash.service.common;

public class AxisFault extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String faultCode;
    private String argument;

    private AxisFault(String message, Throwable cause) {
        super(message, cause);
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getArgument() {
        return argument;
    }

    public static AxisFault fromAxisFault(String message, Throwable cause) {
        return new AxisFault(message, cause);
    }

    public static AxisFault fromAxisFault(String message, String faultCode, String argument) {
        AxisFault fault = new AxisFault(message, null);
        fault.faultCode = faultCode;
        fault.argument = argument;
        return fault;
    }
}
