/*
 * Gates each new broker connection. Clients with a local address pass straight through, while
 * others must give a non-empty username and a password that the gateway local service validates,
 * or the connection is refused with an exception.
 */
package com.mimenex.edge.msp.broker;

import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.gateway.IEdgeGatewayLocalService;

import java.net.URI;
import java.net.URISyntaxException;

import javax.jms.JMSSecurityException;

import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.command.ConnectionInfo;

public class AuthBroker extends BrokerFilter
{
	public AuthBroker(Broker next)
	{
		super(next);
	}
	
	@Override
	public void addConnection(ConnectionContext context, ConnectionInfo info) throws Exception 
	{
		if (isLocalHost(context, info))
		{
			super.addConnection(context, info);
			return;
		}
		
		// Rejection happens by throwing, so the connection is never passed on to the next broker
		// in the chain.
		if (info.getUserName() == null || info.getUserName().trim().isEmpty())
			throw new JMSSecurityException("The username is null or empty.");
		
		String username = info.getUserName().trim();
		String password = info.getPassword().trim();
		// The gateway bean is looked up on each connection, and a missing bean rejects every
		// remote client.
		IEdgeGatewayLocalService gatewayService = EdgeFactory.getBean(IEdgeGatewayLocalService.class);
		if (gatewayService == null || !gatewayService.validateMessageServiceCredential(username, password))
			throw new SecurityException("The credential is invalid.");
		
		super.addConnection(context, info);
	}
	
	private boolean isLocalHost(ConnectionContext context, ConnectionInfo info)
	{
		URI clientUri;
		try
		{
			// The client IP string is parsed as a URI, and if that fails the client is treated as
			// remote and must supply credentials.
			clientUri = new URI(info.getClientIp());
		} 
		catch (URISyntaxException e)
		{
			return false;
		}
		
		return CommonUtil.isLocalHost(clientUri.getHost());
	}
}
