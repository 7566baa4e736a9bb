/*
 * Handles IRPSService4CPM requests over an RPS connection that the factory builds from the
 * request's context. Four login and trust methods, matched by name, are reported as non-secure.
 * Before a request goes on, two replacements may rewrite its arguments: a HostnameReplacement for
 * Register4RPSApp, and an inline replacement for register4Console that points the RPSRegInfo host
 * name, WSDL and connect-name list at this gateway. The gateway host, protocol, port and WSDL are
 * computed once, when the class loads, and every request shares them.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.edge.msp.RequestParameterReplacement;
import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4CPM;
import com.ca.arcflash.rps.webservice.registration.RPSRegInfo;
import com.ca.mimenex.edge.app.base.common.EdgeCommonUtil;
import com.ca.mimenex.edge.app.base.common.connection.Connection;
import com.ca.mimenex.edge.app.base.common.connection.DefaultConnectionContextProvider;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.WebServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class RPSService4CPMRequestHandler extends GatewayRemoteServiceRequestHandler {
	private static String gatewayHostName = EdgeCommonUtil.getLocalFqdnName();
	private static String gatewayProtocol = EdgeCommonUtil.getEdgeWebServiceProtocol();
	private static int gatewayPort = EdgeCommonUtil.getEdgeWebServicePort();
	/**
	 * Built from the three fields above. Static initialisers run in textual order, so those fields
	 * must stay declared before this one; otherwise they would still be null or zero here.
	 */
	private static String gatewayWsdl = WebServiceFactory.getGateWayWSDL(gatewayHostName, gatewayPort, gatewayProtocol);
	private static Logger logger = Logger.getLogger(RPSService4CPMRequestHandler.class);

	// RPSService4CPM methods that are treated as non-secure.
	private static Set<String> nonSecureMethods =
			new HashSet<String>(
					Arrays.asList(
							new String[] {
								"validateUser",
								"login",
								"establishTrust",
								"validateUserByUUID"
							}
					)
			);

	/**
	 * A mutable static list, shared by all instances and returned directly by
	 * getRequestReplacements; entries are tried against every request of this handler.
	 */
	private static List<IRequestReplacement> replacements = new ArrayList<IRequestReplacement>(
			Arrays.asList(
					new IRequestReplacement[] {
						new HostnameReplacement("Register4RPSApp", 1, 2),
						new RequestParameterReplacement("register4Console") {

							@Override
							public void replace(MethodRequest methodRequest) {
								// Leaves the request untouched unless validateMethod accepts the
								// method and validateParameter accepts parameter 0 as an
								// RPSRegInfo, which guards the cast a few lines below.
								if (!(validateMethod(methodRequest.getMethodInfo())
											&& validateParameter(methodRequest, 0, RPSRegInfo.class))) {
									return;
								}

								StringBuilder debugLog =
										new StringBuilder(this.getClass().getSimpleName() + ": ");

								// This is the first parameter (index 0) of the method.
								debugLog.append(
										"Replace Method " + methodName + " parameters. " + "the original parameter values:");
								// The setters below act on this object as it was taken from the
								// parameter array; no new object is put back into the array.
								RPSRegInfo rpsRegInfo = (RPSRegInfo) methodRequest.getParameters()[0];
								debugLog.append(
										" RPSRegInfo.edgeHostName = " + rpsRegInfo.getRpsAppHostName());
								debugLog.append(
										" RPSRegInfo.edgeWSDL = " + rpsRegInfo.getRpsAppWSDL());
								debugLog.append(
										" RPSRegInfo.edgeConnectNameList = " + rpsRegInfo.getRpsConnectNameList());
								debugLog.append(
										" RPSRegInfo.consoleUrl = " + rpsRegInfo.getConsoleUrl());

								// Point the registration at the gateway; the console URL is kept unchanged.
								rpsRegInfo.setRpsAppHostName(gatewayHostName);
								rpsRegInfo.setRpsAppWSDL(gatewayWsdl);
								// Unlike the host name and WSDL, which are fixed at class load,
								// the connect-name list is fetched from CommonUtil each time a
								// request is rewritten.
								rpsRegInfo.setRpsConnectNameList(CommonUtil.getConnectNameList());
								rpsRegInfo.setConsoleUrl(rpsRegInfo.getConsoleUrl());

								debugLog.append(" the new parameter values:");
								debugLog.append(
										" RPSRegInfo.edgeHostName = " + rpsRegInfo.getRpsAppHostName());
								debugLog.append(
										" RPSRegInfo.edgeWSDL = " + rpsRegInfo.getRpsAppWSDL());
								debugLog.append(
										" RPSRegInfo.edgeConnectNameList = " + rpsRegInfo.getRpsConnectNameList());
								debugLog.append(
										" RPSRegInfo.consoleUrl = " + rpsRegInfo.getConsoleUrl());
								// The before and after values go out as a single debug line, so
								// both appear together in the log.
								logger.debug(debugLog.toString());
							}
						}
					}
			)
	);

	@Override
	public Class<?> getMethodInterfaceClass() {
		return IRPSService4CPM.class;
	}

	@Override
	protected boolean isNonSecureMethod(final MethodRequest methodRequest) {
		// Matches on the method name alone, so every overload of validateUser, login,
		// establishTrust or validateUserByUUID counts as non-secure, and any other name returns
		// false.
		return nonSecureMethods.contains(methodRequest.getMethodInfo().getName());
	}

	@Override
	protected Connection<?, ?> createConnection(IConnectionFactory connectionFactory, ConnectionContext context) {
		// Each call wraps the given context in a new DefaultConnectionContextProvider before
		// asking the factory for an RPS connection.
		return connectionFactory.createRPSConnection(new DefaultConnectionContextProvider(context));
	}

	@Override
	protected List<IRequestReplacement> getRequestReplacements() {
		return replacements;
	}
}
