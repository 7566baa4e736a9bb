/*
 * Boots and shuts down the gateway web application in step with the servlet container's lifecycle
 * events. On start it gives the static WebServiceFactory this application's context path and
 * endpoint name, then registers it as the web service factory. Next it installs the real gateway
 * component and message service initializers and initializes the application as a Gateway. On
 * shutdown it uninitializes the application.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.edge.msp.proxy.initialization.RealGatewayComponentsAssembler;
import com.mimenex.edge.msp.proxy.initialization.RealGatewayMessageServiceInitializer;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.initialization.AppInitializationManager;
import com.ca.mimenex.edge.app.base.initialization.gateway.GatewayComponentsAssembler;
import com.ca.mimenex.edge.app.base.initialization.gateway.GatewayMessageServiceInitializer;
import com.ca.mimenex.edge.app.base.webservice.WebServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.client.BaseWebServiceFactory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class MessageServiceProxyContextListener implements ServletContextListener 
{
	private static Logger logger = Logger.getLogger(MessageServiceProxyContextListener.class);
	/**
	 * Endpoint name handed to WebServiceFactory during start-up.
	 */
	private static final String GATEWAY_ENDPOINT_NAME = "EdgeServiceImpl";
	
	@Override
	public void contextInitialized(ServletContextEvent event) 
	{
		try
		{
			logger.info("MessageServiceProxyContextListener.contextInitialized(): Enter");
			// The context path comes from the servlet context, so it follows wherever the
			// application is deployed.
			WebServiceFactory.setCONTEXT_PATH(event.getServletContext().getContextPath());
			WebServiceFactory.setEndPointName(GATEWAY_ENDPOINT_NAME);
			WebServiceFactory.setCONTEXT_PATH(event.getServletContext().getContextPath());
			BaseWebServiceFactory.setSubStaticWebServiceFactory(new WebServiceFactory());
			// Both real initializers are installed before initializeApplication is called, so they
			// are in place when gateway initialization runs.
			GatewayComponentsAssembler.setRealInitializer(new RealGatewayComponentsAssembler());
			GatewayMessageServiceInitializer.setRealInitializer(new RealGatewayMessageServiceInitializer());
			AppInitializationManager.getInstance().initializeApplication(UDPApplication.UDPApplicationType.Gateway);
		}
		finally
		{
			// Logged in finally, so Leave appears even when initialization throws; the exception
			// still reaches the container.
			logger.info("MessageServiceProxyContextListener.contextInitialized(): Leave");
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) 
	{
		try
		{
			logger.info("MessageServiceProxyContextListener.contextDestroyed(): Enter");
			// Undoes the application initialization started in contextInitialized, through the
			// same manager singleton.
			AppInitializationManager.getInstance().uninitializeApplication();
		}
		finally
		{
			logger.info("MessageServiceProxyContextListener.contextDestroyed(): Leave");
		}
	}
	
}
