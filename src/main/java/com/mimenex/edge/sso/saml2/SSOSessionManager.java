package com.mimenex.edge.sso.saml2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * The local sessions by the identity server's session index, so that a logout request from the
 * identity server can end the session it names.
 */
public class SSOSessionManager {

	private static Map<String, HttpSession> ssoSessions = new ConcurrentHashMap<String, HttpSession>();

	public static Map<String, HttpSession> getSsoSessions() {
		return ssoSessions;
	}
}
