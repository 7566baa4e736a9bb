package com.mimenex.edge.sso.saml2;

import javax.servlet.ServletException;

/**
 * The single sign-on settings or a SAML message are not usable.
 */
public class SSOException extends ServletException {

	private static final long serialVersionUID = 1L;

	public SSOException(String message) {
		super(message);
	}

	public SSOException(String message, Throwable cause) {
		super(message, cause);
	}
}
