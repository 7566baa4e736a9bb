/*
 * On session destruction, removes the session's IdPSession attribute value from the SSO session
 * manager's shared collection; sessions without that attribute are skipped.
 */
package com.mimenex.edge.sso.saml2;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SSOHttpSessionListener implements HttpSessionListener {

	@Override
	public void sessionCreated(HttpSessionEvent httpSessionEvent) {
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
		if (httpSessionEvent.getSession() != null && httpSessionEvent.getSession().getAttribute("IdPSession") != null) {
			SSOSessionManager.getSsoSessions().remove(httpSessionEvent.getSession().getAttribute("IdPSession"));
		}
	}
}
