/*
 * Ties the console's message service lifetime to the web application. On startup it installs the
 * real assembler, broker and message-service initializers into their static holders, then asks
 * AppInitializationManager to initialize the Console application. On shutdown it asks the same
 * manager to uninitialize. Enter and Leave are logged around each step even when it throws.
 */
package com.mimenex.edge.msp;

import com.mimenex.edge.msp.broker.RealMessageServiceBrokerInitializer;
import com.mimenex.edge.msp.initialization.RealConsoleComponentsAssembler;
import com.mimenex.edge.msp.initialization.RealConsoleMessageServiceInitializer;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.initialization.AppInitializationManager;
import com.ca.mimenex.edge.app.base.initialization.console.ConsoleComponentsAssembler;
import com.ca.mimenex.edge.app.base.initialization.console.ConsoleMessageServiceInitializer;
import com.ca.mimenex.edge.app.base.initialization.console.MessageServiceBrokerInitializer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class MessageServiceContextListener implements ServletContextListener
{
    private static Logger logger = Logger.getLogger(MessageServiceContextListener.class);
    
	public void contextInitialized(ServletContextEvent servletContextEvent)
	{
	    // There is no catch, so an exception from initialization reaches the servlet container,
	    // and the Leave line is still logged first.
	    try
        {
            logger.info("MessageServiceContextListener.contextInitialized(): Enter");

            // These three registrations are made before initializeApplication is called, so they
            // are already in place when it starts.
            ConsoleComponentsAssembler.setRealInitializer(new RealConsoleComponentsAssembler());
            MessageServiceBrokerInitializer.setRealInitializer(new RealMessageServiceBrokerInitializer());
            ConsoleMessageServiceInitializer.setRealInitializer(new RealConsoleMessageServiceInitializer());
            
            AppInitializationManager.getInstance().initializeApplication(UDPApplication.UDPApplicationType.Console);
        }
        finally
        {
            logger.info("MessageServiceContextListener.contextInitialized(): Leave");
        }
	}
	
	public void contextDestroyed(ServletContextEvent servletContextEvent)
	{
	    try
        {
            logger.info("MessageServiceContextListener.contextDestroyed(): Enter");
            
            AppInitializationManager.getInstance().uninitializeApplication();
        }
        finally
        {
            logger.info("MessageServiceContextListener.contextDestroyed(): Leave");
        }
	}
}
