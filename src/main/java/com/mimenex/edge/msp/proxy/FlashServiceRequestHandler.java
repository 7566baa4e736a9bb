/*
 * Routes gateway requests to a remote D2D service over a connection from createD2DConnection,
 * invoking methods of ID2D4EdgeService_Oolong. Before each call, registration parameters that name
 * the console are rewritten so they name this gateway: its host name, its WSDL and its connect
 * name list. The gateway's FQDN, protocol, port and WSDL are computed once when the class loads
 * and reused for every request. The inherited invoke then decides secure or non-secure connection
 * from the method-name set.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.edge.msp.RequestParameterReplacement;
import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;
import com.ca.arcflash.webservice.foredge.ID2D4EdgeService_Oolong;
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

public class FlashServiceRequestHandler extends GatewayRemoteServiceRequestHandler
{
	/**
	 * Static initializers run in declaration order, so gatewayWsdl sees these three values;
	 * declaring it above them would pass null, null and 0.
	 */
	private static String gatewayHostName      = EdgeCommonUtil.getLocalFqdnName();
	private static String gatewayProtocol      = EdgeCommonUtil.getEdgeWebServiceProtocol();
	private static int gatewayPort      = EdgeCommonUtil.getEdgeWebServicePort();
	private static String gatewayWsdl = WebServiceFactory.getGateWayWSDL(gatewayHostName, gatewayPort, gatewayProtocol);
	
	private static Logger logger = Logger.getLogger(FlashServiceRequestHandler.class);
	
	/**
	 * Same names as the ASBU handler plus getVersionInfo, which therefore connects with
	 * connect(false).
	 */
	private static Set<String> nonSecureMethods = new HashSet<String>( Arrays.asList(
			"validateUser",
			"login",
			"EstablishTrust",
			"validateUserByUUID",
			"validateUserAndUpdateIfNeeded",
	        "getVersionInfo"));
	

	/**
	 * Applied in list order by the inherited invoke, before any connection is opened.
	 */
	private static List<IRequestReplacement> replacements = new ArrayList<IRequestReplacement>( 
			Arrays.asList(
				new HostnameReplacement("D2DRegister4Edge", 3, 4),
				new RequestParameterReplacement("register4Console"){
	               
	               @Override
	               public void replace(MethodRequest request){
	            	   // Any other method, or a parameter 0 that validateParameter rejects, leaves
	            	   // the request unchanged.
	            	   if(!validateMethod(request.getMethodInfo())
	            	            || !validateParameter(request, 0,  EdgeRegInfo.class) )
	                   {
	                       return;
	                   }
	            	   
	            	   StringBuilder debugLog = new StringBuilder(this.getClass().getSimpleName() + ": ");
	                   debugLog.append("Replace Method " + methodName + " parameters. the original parameter values:"); 
	            	   // The EdgeRegInfo is modified in place rather than swapped in the array, so
	            	   // every holder of that object sees the gateway values.
	            	   EdgeRegInfo regInfo = (EdgeRegInfo) request.getParameters()[0];
	            	   debugLog.append(" EdgeRegInfo.edgeHostName = " + regInfo.getEdgeHostName());
	            	   debugLog.append(" EdgeRegInfo.edgeWSDL = " + regInfo.getEdgeWSDL());
	            	   debugLog.append(" EdgeRegInfo.edgeConnectNameList = " + regInfo.getEdgeConnectNameList());
	            	   
                       regInfo.setEdgeHostName(gatewayHostName);                      
                       regInfo.setEdgeWSDL(gatewayWsdl);
                       // Unlike the host name and WSDL, which were fixed at class load, the
                       // connect name list is read fresh on each request.
                       regInfo.setEdgeConnectNameList(CommonUtil.getConnectNameList());
                	   
                       debugLog.append(" the new parameter values:");
                       debugLog.append(" EdgeRegInfo.edgeHostName = " + regInfo.getEdgeHostName());
	            	   debugLog.append(" EdgeRegInfo.edgeWSDL = " + regInfo.getEdgeWSDL());
	            	   debugLog.append(" EdgeRegInfo.edgeConnectNameList = " + regInfo.getEdgeConnectNameList());
	            	   logger.debug(debugLog.toString());
	                }}
			));
	
	@Override
	public Class<?> getMethodInterfaceClass() {
		return ID2D4EdgeService_Oolong.class;
	}
	
	@Override
	protected boolean isNonSecureMethod(MethodRequest request) {
		return nonSecureMethods.contains(request.getMethodInfo().getName());
	}
	
	@Override
	protected Connection<?, ?> createConnection(IConnectionFactory connectionFactory, ConnectionContext context) {
		return connectionFactory.createD2DConnection(new DefaultConnectionContextProvider(context));	
	}
	
	@Override
	protected List<IRequestReplacement> getRequestReplacements() {
		return replacements;
	}
}
