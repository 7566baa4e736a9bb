/*
 * Puts AuthBroker in front of the given broker so new connections pass its credential check.
 */
package com.mimenex.edge.msp.broker;

import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.BrokerPlugin;

public class AuthBrokerPlugin implements BrokerPlugin
{

	@Override
	public Broker installPlugin(Broker broker) throws Exception
	{
		return new AuthBroker(broker);
	}

}
