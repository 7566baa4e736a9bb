/*
 * Gates requests outside a fixed ignore list on database availability and, when SSO login is
 * enabled, drives the SAML flow. A SAMLRequest parameter goes to single logout and a SAMLResponse
 * parameter to response processing. Requests to the logout, SSO or login URLs are redirected to a
 * request built by the SSO manager. init must run first: it fills the ignore list, sets up SSO and
 * creates the manager. Database state is a static flag shared by all requests, rechecked per
 * browser through a cookie, and the identity server is probed before a login redirect.
 */
package com.mimenex.edge.sso.saml2;

import com.mimenex.edge.webservice.facade.WSO2ServiceFacadeClientFactory;
import com.ca.mimenex.edge.app.base.db.ImpersonateException;
import com.ca.mimenex.edge.app.base.util.CommonUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

public class SSOFilter implements Filter {

	/**
	 * Exact request URIs, context path included, that skip both the database check and SSO
	 * handling.
	 */
	private List<String> ignoreURI = new ArrayList<String>();

	/**
	 * Loaded once when the class loads and shared by all instances; its SSO switch is read again
	 * on each request.
	 */
	private static FacadeConfiguration facadeConfiguration = FacadeConfiguration.load();

	/**
	 * Created only when SSO login is enabled; doFilter uses it only in the SSO-enabled branch, so
	 * it may stay null otherwise.
	 */
	private SSOManager ssoManager;

	private static Logger logger = Logger.getLogger(SSOFilter.class);

	/**
	 * Shared by all requests; volatile so a value written by one request thread is seen by the
	 * others.
	 */
	public static volatile boolean isDBAvailable = false;

	// Connect and read timeout of the identity server probe, in milliseconds.
	private static final int IDENTITY_SERVER_TIMEOUT = 10000;

	@Override
	public void init(final FilterConfig config) throws ServletException {

		try {
			try {
				// On an impersonation failure the flag keeps its earlier value, false on first
				// load.
				isDBAvailable = CommonUtil.checkDBAvaliable();
			} catch (ImpersonateException e) {
				e.printStackTrace();
			}
			// The unavailable pages must skip the filter, or redirecting to them would be filtered
			// again and loop while the database or identity server is down.
			ignoreURI.add(config.getServletContext().getContextPath() + "/sqlserverUnavailable.jsp");
			ignoreURI.add(config.getServletContext().getContextPath() + "/identityServerUnavailable.jsp");
			ignoreURI.add(config.getServletContext().getContextPath() + "/account/update");
			// With SSO off, none of this setup runs and no session listener is registered.
			if (facadeConfiguration.isEnableSSOLogin()) {
				SSOConfigs.setKeyStore(getKeyStorePath());
				SSOConfigs.initConfig(facadeConfiguration);
				SSOConfigs.initCheck();
				ssoManager = new SSOManager();
				config.getServletContext().addListener(SSOHttpSessionListener.class.getName());
			}
		} catch (final SSOException e) {
			logger.info("An error has occurred", e);
			throw e;
		}
	}

	private String getKeyStorePath() {
		return CommonUtil.BaseEdgeInstallPath + "TOMCAT\\webapps\\management\\WEB-INF\\wso2carbon.jks";
	}

	public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException,
			ServletException {

		final HttpServletRequest request = (HttpServletRequest) req;
		final HttpServletResponse response = (HttpServletResponse) res;

		// getRequestURI excludes the query string, so parameters do not affect the match but a
		// trailing slash does.
		if (ignoreURI.contains(request.getRequestURI())) {
			chain.doFilter(request, response);
		} else {
			// This may already have redirected to the database error page; the flag check below
			// then stops here so nothing else writes the response.
			handleDBConnectFail(chain, request, response);

			if (!isDBAvailable) {
				return;
			}
			if (facadeConfiguration.isEnableSSOLogin()) {
				// Static flag set on every filtered request to match the SSO switch.
				WSO2ServiceFacadeClientFactory.isCheck = true;
				try {
					final String samlRequest = request.getParameter("SAMLRequest");
					final String samlResponse = request.getParameter("SAMLResponse");

					// Branch order matters: a SAMLRequest wins over a SAMLResponse, and both win
					// over the URL checks. After either of these first two branches, the request
					// still continues down the chain.
					if (SSOConfigs.isSAMLSSOLoginEnabled() && samlRequest != null) {
						ssoManager.doSLO(request);
					} else if (SSOConfigs.isSAMLSSOLoginEnabled() && samlResponse != null) {
						ssoManager.processResponse(request);
					} else if (SSOConfigs.isSAMLSSOLoginEnabled() && SSOConfigs.isSLOEnabled()
							&& request.getRequestURI().endsWith(SSOConfigs.getLogoutUrl())) {
						// Without an existing session the logout URL is passed down the chain
						// instead of redirected; getSession(false) avoids creating a session.
						if (request.getSession(false) != null) {
							response.sendRedirect(ssoManager.buildRequest(request, true, false));
							return;
						}
					} else if (SSOConfigs.isSAMLSSOLoginEnabled() && request.getRequestURI().endsWith(SSOConfigs.getSAMLSSOUrl())) {
						response.sendRedirect(ssoManager.buildRequest(request, false, false));
						return;
					} else if (SSOConfigs.isSAMLSSOLoginEnabled() && request.getRequestURI().endsWith(SSOConfigs.getLoginUrl())
							&& request.getSession().getAttribute(SSOConfigs.getSubjectIdSessionAttributeName()) == null) {
						// Reached only while the session has no subject id; the getSession call
						// above creates a session if needed. Any status but 200, including the 404
						// returned on a failed probe, shows the unavailable page.
						int statusCode = checkIdentityServerAvailable();
						if (statusCode != 200) {
							response.sendRedirect(request.getContextPath() + "/identityServerUnavailable.jsp");
							return;
						}
						response.sendRedirect(ssoManager.buildRequest(request, false, false));
						return;
					}
					chain.doFilter(request, response);
				} catch (final SSOException e) {
					logger.error("An error has occurred", e);
					throw e;
				}
			} else {
				WSO2ServiceFacadeClientFactory.isCheck = false;
				chain.doFilter(request, response);
			}
		}

	}

	/**
	 * The cookie limits the database check to the first request from each browser; later requests
	 * reuse the static flag shared by all clients while it says the database is available, and
	 * check again while it does not.
	 */
	private void handleDBConnectFail(FilterChain chain, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		Map<String, Cookie> cookies = readCookie(request);
		Cookie cookie = cookies.get("isDBAvailable");
		if (cookie == null || !isDBAvailable) {
			try {
				isDBAvailable = CommonUtil.checkDBAvaliable();
			} catch (ImpersonateException e) {
				logger.error(e.getMessage(), e);
				isDBAvailable = false;
				// Returns before the cookie is set, so the next request from this browser checks
				// again.
				response.sendRedirect(request.getContextPath() + "/sqlserverUnavailable.jsp?impersonate=false");
				return;
			}

			// Set after any check that did not throw, even one that found the database down; a
			// false flag forces rechecks anyway.
			response.addCookie(new Cookie("isDBAvailable", "checked"));
		}

		if (!isDBAvailable) {
			// Only redirects; the caller must read the flag and stop, since this method does not
			// end the request.
			response.sendRedirect(request.getContextPath() + "/sqlserverUnavailable.jsp");
		}

	}

	private static Map<String, Cookie> readCookie(final HttpServletRequest request) {
		final Map<String, Cookie> cookieMap = new HashMap<String, Cookie>();
		final Cookie[] cookies = request.getCookies();
		if (null != cookies) {
			for (final Cookie cookie : cookies) {
				// With a repeated cookie name the last one wins; no cookies gives an empty map.
				cookieMap.put(cookie.getName(), cookie);
			}
		}
		return cookieMap;
	}

	public static int checkIdentityServerAvailable() throws SSOException {
		HttpsURLConnection conn = null;
		String targetUrl = facadeConfiguration.getIdpUrl().replace("samlsso", "carbon");
		// Kept when the request fails, so any connection error counts as unavailable to the
		// caller.
		int statusCode = HttpServletResponse.SC_NOT_FOUND;

		// The URL must contain "://"; the scheme is the text before it, compared without case.
		String protocol = targetUrl.substring(0, targetUrl.indexOf("://"));
		if (protocol.equalsIgnoreCase("http")) {
			HttpClient client = new HttpClient();
			client.getHttpConnectionManager().getParams().setConnectionTimeout(IDENTITY_SERVER_TIMEOUT);
			client.getHttpConnectionManager().getParams().setSoTimeout(IDENTITY_SERVER_TIMEOUT);
			HttpMethod method = new GetMethod(targetUrl);
			try {
				statusCode = client.executeMethod(method);
				logger.info("connect to identity server, url is " + targetUrl + ", status code is :" + statusCode);
			} catch (Throwable e) {
				logger.info("connect to identity server error", e);
			} finally {
				// Releases the connection whether or not the request succeeded.
				method.releaseConnection();
			}

		} else {
			// Any scheme other than http lands here; a failed cast or connection is caught below
			// and leaves the 404 default.
			try {
				URL url = new URL(targetUrl);
				conn = (HttpsURLConnection) url.openConnection();
				conn.setConnectTimeout(IDENTITY_SERVER_TIMEOUT);
				conn.setReadTimeout(IDENTITY_SERVER_TIMEOUT);
				logger.debug(conn.getResponseCode());
				statusCode = conn.getResponseCode();
			} catch (Throwable e) {
				logger.info("connect to identity server error", e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		return statusCode;
	}

	@Override
	public void destroy() {
		logger.info("SSO filter destroyed");
	}

}
