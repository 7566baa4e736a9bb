/*
 * Rewrites a request by setting two String parameters of one named method. One becomes the
 * gateway's fully qualified host name, and the other becomes the WSDL address built from that name
 * and the gateway's web service port and protocol.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.edge.msp.RequestParameterReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.ca.mimenex.edge.app.base.common.EdgeCommonUtil;
import com.ca.mimenex.edge.app.base.webservice.WebServiceFactory;

import org.apache.log4j.Logger;

public class HostnameReplacement extends RequestParameterReplacement
{
	private int hostnameIndex = 0;
	private int wsdlIndex = 0;
	
	private static Logger logger = Logger.getLogger(HostnameReplacement.class);
	
	public HostnameReplacement(String methodName, int hostnameIndex, int wsdlIndex)
	{
		super(methodName);
		this.hostnameIndex = hostnameIndex;
		this.wsdlIndex = wsdlIndex;
	}
	
	@Override
	public void replace(MethodRequest request)
	{
		if (!validateMethod(request.getMethodInfo()))
			return;
		
		if (!validateParameter(request, hostnameIndex, String.class))
			return;
		// Both parameters are checked before either is written, so a request gets both
		// replacements or none.
		if (!validateParameter(request, wsdlIndex, String.class))
			return;
		
		// The debug text records the parameters before the change here, then appends them again
		// after it.
		StringBuilder debugLog = new StringBuilder(this.getClass().getSimpleName() + ": ");
		debugLog.append("Replace ");
		debugLog.append(createDebugLog(request));
		
		String gatewayHostName = EdgeCommonUtil.getLocalFqdnName();
		String gatewayProtocol = EdgeCommonUtil.getEdgeWebServiceProtocol();
		int gatewayPort = EdgeCommonUtil.getEdgeWebServicePort();
		
		request.getParameters()[hostnameIndex] = gatewayHostName;
		// The WSDL is built from the same host name just written, so the two replaced parameters
		// always agree.
		String gatewayWsdl = WebServiceFactory.getGateWayWSDL(gatewayHostName, gatewayPort, gatewayProtocol);
		request.getParameters()[wsdlIndex] = gatewayWsdl;
		
		debugLog.append(" with ");
		debugLog.append(createDebugLog(request));
		logger.debug(debugLog.toString());
	}

}
