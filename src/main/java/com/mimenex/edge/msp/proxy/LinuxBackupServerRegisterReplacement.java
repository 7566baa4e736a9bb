/*
 * Rewrites Linux backup server registration calls. It finds the D2DServerRegistrationInfo argument
 * of the named method and sets its server name and WSDL to the gateway's own host name and WSDL
 * address. The object is changed in place rather than replaced in the parameter array. The old and
 * new values are written to the debug log.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.edge.msp.RequestParameterReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.ca.mimenex.edge.app.base.common.EdgeCommonUtil;
import com.ca.mimenex.edge.app.base.webservice.WebServiceFactory;
import com.ca.mimenex.linuximaging.webservice.data.register.D2DServerRegistrationInfo;

import org.apache.log4j.Logger;

public class LinuxBackupServerRegisterReplacement extends RequestParameterReplacement
{
	/**
	 * Position of the D2DServerRegistrationInfo in the method's parameters.
	 */
	private int parameterIndex = 0;
	private static Logger logger = Logger.getLogger(LinuxBackupServerRegisterReplacement.class);
	
	public LinuxBackupServerRegisterReplacement(String methodName, int parameterIndex)
	{
		super(methodName);
		this.parameterIndex = parameterIndex;
	}
	
	@Override
	public void replace(MethodRequest request)
	{
		if (!validateMethod(request.getMethodInfo()))
			return;
		
		if (!validateParameter(request, parameterIndex, D2DServerRegistrationInfo.class))
			return;
		
		StringBuilder debugLog = new StringBuilder(this.getClass().getSimpleName() + ": ");
		debugLog.append("Replace Method " + methodName + " parameters. the original parameter values:" );
		
		String gatewayHostName = EdgeCommonUtil.getLocalFqdnName();
		String gatewayProtocol = EdgeCommonUtil.getEdgeWebServiceProtocol();
		int gatewayPort = EdgeCommonUtil.getEdgeWebServicePort();
		// Computed from the local fully qualified name, the web service port and the protocol
		// before the parameter is read.
		String gatewayWsdl = WebServiceFactory.getGateWayWSDL(gatewayHostName, gatewayPort, gatewayProtocol);
		
		Object parameter = request.getParameters()[parameterIndex];
		// This cast relies on the validateParameter check above for D2DServerRegistrationInfo at
		// the same index.
		D2DServerRegistrationInfo registrationInfo = (D2DServerRegistrationInfo)parameter;
		debugLog.append(" D2DServerRegistrationInfo.serverName = " + registrationInfo.getServerName());
		debugLog.append(" D2DServerRegistrationInfo.serverWSDL = " + registrationInfo.getServerWSDL());
		
		// Changes the caller's object, so any other holder of the same instance sees the gateway
		// values too.
		registrationInfo.setServerName(gatewayHostName);
		registrationInfo.setServerWSDL(gatewayWsdl);

		debugLog.append(" the new parameter values:" );

		debugLog.append(" D2DServerRegistrationInfo.serverName = " + registrationInfo.getServerName());
		debugLog.append(" D2DServerRegistrationInfo.serverWSDL = " + registrationInfo.getServerWSDL());
		logger.debug(debugLog.toString());
	}
}
