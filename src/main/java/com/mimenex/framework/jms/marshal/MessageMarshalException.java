/*
 * Checked exception thrown when converting between an object and a JMS message fails, optionally
 * carrying the underlying cause.
 */
package com.mimenex.framework.jms.marshal;

public class MessageMarshalException extends Exception{
	
	private static final long serialVersionUID = 1L;

	public MessageMarshalException() {
		
	}
	

	public MessageMarshalException(String message) {
		super(message);
	}

	
	public MessageMarshalException(String message, Throwable cause) {
		super(message, cause);
	}
}
