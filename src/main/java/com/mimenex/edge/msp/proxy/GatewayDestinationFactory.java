/*
 * Creates JMS queue destinations, either from a fixed queue name or, for a QueueType, from the
 * queue names in the gateway's current connection info. The lookup happens on every
 * createDestination call, so later destinations follow any change in the connection info.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.framework.jms.IDestinationFactory;
import com.ca.mimenex.edge.app.base.common.udpapplication.GatewayApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayConnectInfo;
import com.ca.mimenex.edge.app.base.webservice.gateway.QueueType;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

public class GatewayDestinationFactory implements IDestinationFactory {

    /**
     * Each constructor sets only one of queueName or queueType; a non-null queueName takes
     * priority in createDestination.
     */
    private String queueName = null;
    
	private QueueType queueType = null;

	public GatewayDestinationFactory(String queueName) {
		this.queueName = queueName;
	}
	
	public GatewayDestinationFactory(QueueType queueType) {
		this.queueType = queueType;
	}

	public Destination createDestination(Session session) throws JMSException {
	    String resolvedQueueName = queueName;
	    if (resolvedQueueName == null) {
			GatewayApplication gatewayApp = (GatewayApplication)UDPApplication.getInstance();
			GatewayConnectInfo connInfo = gatewayApp.getGatewayConnectInfo();
			// With no connection info yet, null is returned and no queue is created.
			if( connInfo == null )
			{
			    return null;
			}
			
			// resolve the queue name from the gateway connection info
			switch( queueType )
			{
				case InvocFromConsoleReq:
					resolvedQueueName = connInfo.getFromConsoleRequestQueue();
				break;
				
				case InvocFromConsoleResp:
					resolvedQueueName = connInfo.getFromConsoleResponseQueue();
				break;
				
				case InvocToConsoleReq:
					resolvedQueueName = connInfo.getToConsoleRequestQueue();
				break;
				
				case InvocToConsoleResp:
					resolvedQueueName = connInfo.getToConsoleResponseQueue();
				break;
			}
		}

		return session.createQueue(resolvedQueueName);
	}
}
