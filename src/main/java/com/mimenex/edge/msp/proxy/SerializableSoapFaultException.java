/*
 * An unchecked exception carrying a fault code, a message and an argument as plain strings.
 * getMessage is overridden to return the stored message, because the no-argument super() leaves
 * the inherited detail message null.
 */
package com.mimenex.edge.msp.proxy;

public class SerializableSoapFaultException extends RuntimeException {
	private static final long serialVersionUID = 6092549875975589878L;

	private String faultCode;
	private String message;
	private String argument;

	public SerializableSoapFaultException(String faultCode, String message, String argument) {
		super();
		this.faultCode = faultCode;
		this.message = message;
		this.argument = argument;
	}

	public String getFaultCode() {
		return faultCode;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public String getArgument() {
		return argument;
	}

}
