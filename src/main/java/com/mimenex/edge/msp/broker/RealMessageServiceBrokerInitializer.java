/*
 * Starts the console's embedded message broker as an application initialization step and stops it
 * on uninitialization. Settings are loaded first. For the https broker protocol, a certificate is
 * prepared and an SSL context is built from the broker keystore, and the connector URL is filled
 * in from the settings' template. The broker then gets the same non-persistent setup, AuthBroker
 * plugin and local-only JMX as the servlet listener's broker, but a larger memory limit. Finally,
 * the loaded settings are handed to the console application.
 */
package com.mimenex.edge.msp.broker;

import com.ca.mimenex.edge.app.base.common.udpapplication.ConsoleApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.initialization.common.BaseAppInitializer;
import com.ca.mimenex.edge.app.base.webservice.gateway.EdgeBrokerKeyStoreUtils;
import com.ca.mimenex.edge.app.base.webservice.gateway.settings.ConsoleMessageServiceSettings;

import java.net.URI;

import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.broker.jmx.ManagementContext;
import org.apache.activemq.spring.SpringSslContext;
import org.apache.activemq.usage.MemoryUsage;
import org.apache.activemq.usage.SystemUsage;
import org.apache.log4j.Logger;

public class RealMessageServiceBrokerInitializer extends BaseAppInitializer
{
	private static Logger logger = Logger.getLogger(RealMessageServiceBrokerInitializer.class);
	private BrokerService brokerService;
	
	@Override
	protected void doInitialization()
	{
		ConsoleMessageServiceSettings setting = ConsoleMessageServiceSettings.load(true);
		logger.info("Message Broker URL is " + setting.getBrokerURL());
		brokerService = new BrokerService();
		
		// https broker: prepare the certificate and the SSL context
		String bProtocol = EdgeBrokerKeyStoreUtils.getBrokerProtocol();
		if (bProtocol.equalsIgnoreCase("https")){
			EdgeBrokerKeyStoreUtils brokerKSService = new EdgeBrokerKeyStoreUtils();
			// The certificate is prepared before the keystore path and password are read for the
			// SSL context.
			brokerKSService.doBrokerCertificate();
	        SpringSslContext sslContext = null;
			try {
				sslContext = new SpringSslContext();
				sslContext.setKeyStore(brokerKSService.getBrokerKSPath());
				sslContext.setTrustStore(brokerKSService.getBrokerKSPath());
				sslContext.setKeyStorePassword(brokerKSService.getBrokerKSPassWord());
				sslContext.setTrustStorePassword(brokerKSService.getBrokerKSPassWord());
				// afterPropertiesSet builds the context from the keystore and truststore values
				// set above, so it must come after them.
				sslContext.afterPropertiesSet();
				brokerService.setSslContext(sslContext);
			} catch (Exception e1) {
				logger.error("Failed to create SpringSslContext for BrokerService", e1);
			}
			
		}
		String brokerURI = makeConsoleBrokerUrl(setting);
		try
		{
			TransportConnector connector = new TransportConnector();
			connector.setUri(new URI(brokerURI));
			
			brokerService.addConnector(connector);
			// Additional in-VM connector for clients in the same JVM
			if (setting.isUseVM()){
				TransportConnector vmconnector = new TransportConnector();
				vmconnector.setUri(new URI("vm://localhost/broker"));
				brokerService.addConnector(vmconnector);
			}
			
			brokerService.setPersistent(false);
			
			//about 200MB
			SystemUsage systemUsage = new SystemUsage();
			MemoryUsage memoryUsage = new MemoryUsage();
			// 1024 * 1024 * 200 is 209715200 bytes, ten times the servlet listener's limit.
			memoryUsage.setLimit(1024 * 1024 * 200);
			systemUsage.setMemoryUsage(memoryUsage);
			
			brokerService.setSystemUsage(systemUsage);
			
			brokerService.setPlugins(new BrokerPlugin[]{new AuthBrokerPlugin()});
			
			brokerService.setBrokerName("UDP-Console-Gateway");
			brokerService.setUseJmx(true);
			
			ManagementContext managementContext = new ManagementContext();
			managementContext.setCreateConnector(false);
			brokerService.setManagementContext(managementContext);
			
			brokerService.start();
			logger.info("Embedded message queue broker started: " + brokerURI);
		}
		catch (Exception e)
		{
			logger.error("Failed to start the embedded message queue broker with connector " + brokerURI, e);
		}
		// This runs even when the broker failed to start, and the cast needs the application
		// instance to be a ConsoleApplication.
		ConsoleApplication consoleApp = (ConsoleApplication)UDPApplication.getInstance(); 
		consoleApp.setMessageServiceSettings(setting);
	}

	@Override
	protected void doUninitialization()
	{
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
	
	private String makeConsoleBrokerUrl(ConsoleMessageServiceSettings msgSvcSetting)
	{
		String url = msgSvcSetting.getBrokerURL();
		url = url.replace("$BROKER_PROTOCOL", 
				msgSvcSetting.getProtocol());
		url = url.replace("$BROKER_PORT", 
				Integer.toString(msgSvcSetting.getPort()));
		return url;
	}
}
