/*
 * Rewrites a request so that chosen String parameters of one named method hold the gateway's own
 * fully qualified host name and, optionally, its WSDL address before the request goes on. replace
 * leaves untouched any request for another method or with an unsuitable hostname parameter. It
 * logs the parameters before and after the change at debug level.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.edge.msp.RequestParameterReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.ca.mimenex.edge.app.base.common.EdgeCommonUtil;
import com.ca.mimenex.edge.app.base.webservice.WebServiceFactory;

import org.apache.log4j.Logger;

public class HostnameAndWsdlReplacement extends RequestParameterReplacement
{
	private int hostnameIndex = 0;
	/**
	 * 0 means there is no WSDL parameter; the two-argument constructor leaves it at that value.
	 */
	private int wsdlIndex = 0;
	
	private static Logger logger = Logger.getLogger(HostnameAndWsdlReplacement.class);
	
	public HostnameAndWsdlReplacement(String methodName, int hostnameIndex, int wsdlIndex)
	{
		super(methodName);
		this.hostnameIndex = hostnameIndex;
		this.wsdlIndex = wsdlIndex;
	}
	
	public HostnameAndWsdlReplacement(String methodName, int hostnameIndex)
	{
		super(methodName);
		this.hostnameIndex = hostnameIndex;
	}
	@Override
	public void replace(MethodRequest request)
	{
		if (!validateMethod(request.getMethodInfo()))
			return;
		
		if (!validateParameter(request, hostnameIndex, String.class))
			return;
		
		StringBuilder debugLog = new StringBuilder(this.getClass().getSimpleName() + ": ");
		debugLog.append("Replace ");
		debugLog.append(createDebugLog(request));
		
		String gatewayHostName = EdgeCommonUtil.getLocalFqdnName();

		request.getParameters()[hostnameIndex] = gatewayHostName;
		
		// Only indexes above 0 count, so the WSDL can never sit at index 0. An invalid WSDL
		// parameter is skipped while the hostname replacement already made stays in place.
		if(wsdlIndex > 0 && validateParameter(request, wsdlIndex, String.class)){
			int gatewayPort = EdgeCommonUtil.getEdgeWebServicePort();
			String gatewayProtocol = EdgeCommonUtil.getEdgeWebServiceProtocol();
			// Built from the same host name written above, plus the gateway's web service port and
			// protocol.
			String gatewayWsdl = WebServiceFactory.getGateWayWSDL(gatewayHostName, gatewayPort, gatewayProtocol);
			request.getParameters()[wsdlIndex] = gatewayWsdl;
		}
		
		
		debugLog.append(" with ");
		debugLog.append(createDebugLog(request));
		logger.debug(debugLog.toString());
	}
}
