/*
 * Completes an SSO login by copying the session's subject id into the service-client session
 * attributes, together with the domain, host, port and protocol of this request, then redirects to
 * the application root.
 */
package com.mimenex.edge.sso.saml2;

import com.ca.mimenex.edge.app.base.ui.server.servlet.SessionConstants;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * By the SSOFilter, SSO user will be redirect to this login entrance also.
 * This servlet just read username out from session, then put it into really session of Restful service client.
 *
 */
public class WSO2LoginCallbackServlet  extends HttpServlet{
	private static final Logger logger = Logger.getLogger(WSO2LoginCallbackServlet.class);
	private static final long serialVersionUID = -569525260346216525L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST follow the same path.
		doPost(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The subject id attribute must already be set; the filter redirects login requests to the
		// identity provider while it is absent.
		String username = (String) request.getSession().getAttribute(SSOConfigs.getSubjectIdSessionAttributeName());
		request.getSession().setAttribute(SessionConstants.SERVICE_USERNAME,username);
		String domain = "";
		// The domain is the text before the first backslash: "CORP\jdoe" gives "CORP". A name
		// without a backslash keeps the empty domain.
		int pos = username.indexOf("\\");
		if(pos != -1){
			domain = username.substring(0,pos);
		}
		request.getSession().setAttribute(SessionConstants.SERVICE_DOMAIN, domain);
		request.getSession().setAttribute(SessionConstants.SERVICE_SERVICE_HOST, request.getServerName());
		// Stored as a boxed Integer.
		request.getSession().setAttribute(SessionConstants.SERVICE_SERVICE_PORT, request.getServerPort());
		// The protocol is taken from whether this request arrived over a secure channel.
		request.getSession().setAttribute(SessionConstants.SERVICE_PROTOCAL, request.isSecure()?"https":"http");
		logger.info("SSO login successful, username is " + username);
		response.sendRedirect(request.getContextPath()+"/");
	}
}
