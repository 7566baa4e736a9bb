/*
 * Runs an embedded, non-persistent ActiveMQ broker for the life of the web application. The broker
 * is started with AuthBroker's check in front when the servlet context starts, and stopped when
 * the context is destroyed.
 */
package com.mimenex.edge.msp.broker;

import java.net.URI;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.broker.jmx.ManagementContext;
import org.apache.activemq.usage.MemoryUsage;
import org.apache.activemq.usage.SystemUsage;
import org.apache.log4j.Logger;

public class EmbeddedBrokerContextListener implements ServletContextListener
{
	private Logger 			logger = Logger.getLogger(EmbeddedBrokerContextListener.class);
	private BrokerService 	brokerService;
	
	@Override
	public void contextDestroyed(ServletContextEvent event)
	{
		// brokerService is null only if startup never ran. After a failed start it is still set,
		// and stop is still tried.
		if (brokerService != null)
		{
			try
			{
				brokerService.stop();
				logger.info("Embedded message queue broker stopped.");
			}
			catch (Exception e)
			{
				logger.error("Failed to stop the embedded message queue broker.", e);
			}
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event)
	{
		brokerService = new BrokerService();
		
		int port = 61616;
		// Listens on every interface and allows at most 1000 connections. The frame limit of
		// 104857600 bytes is 100 * 1024 * 1024, the largest frame a client may send.
		String brokerURI = String.format("tcp://0.0.0.0:%d?maximumConnections=1000&wireFormat.maxFrameSize=104857600", port);
		try
		{
			TransportConnector connector = new TransportConnector();
			connector.setUri(new URI(brokerURI));
			
			brokerService.addConnector(connector);
			// Queued messages live only in memory and are lost when the broker stops.
			brokerService.setPersistent(false);
			
			//about 20MB
			SystemUsage systemUsage = new SystemUsage();
			MemoryUsage memoryUsage = new MemoryUsage();
			// 20971520 is exactly 20 * 1024 * 1024 bytes.
			memoryUsage.setLimit(20971520);
			systemUsage.setMemoryUsage(memoryUsage);
			
			brokerService.setSystemUsage(systemUsage);
			
			brokerService.setPlugins(new BrokerPlugin[]{new AuthBrokerPlugin()});
			
			brokerService.setBrokerName("UDP-Console-Gateway");
			brokerService.setUseJmx(true);
			
			ManagementContext managementContext = new ManagementContext();
			// No remote JMX connector: it would let the broker be managed without AuthBroker's check.
			managementContext.setCreateConnector(false);
			brokerService.setManagementContext(managementContext);
			
			brokerService.start();
			logger.info("Embedded message queue broker started: " + brokerURI);
		}
		catch (Exception e)
		{
			logger.error("Failed to start the embedded message queue broker with connector " + brokerURI, e);
		}
	}

}
