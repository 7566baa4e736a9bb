/*
 * Builds the console's service wiring. One MessageService is created and shared by the
 * ConsoleApplication and MessageServiceFactory, and the factory and gateway beans are registered
 * in EdgeFactory so later lookups by interface resolve to them. The message service is only
 * created here, not started; starting it is left to the console's message service initializer.
 */
package com.mimenex.edge.msp.initialization;

import com.mimenex.edge.msp.MessageServiceFactory;
import com.mimenex.edge.msp.MessageServiceModuleImpl;
import com.mimenex.framework.jms.MessageService;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.common.udpapplication.ConsoleApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.initialization.common.BaseComponentsAssembler;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.IEdgeGatewayService;
import com.ca.mimenex.edge.app.base.webservice.IProductDeployService;
import com.ca.mimenex.edge.app.base.webservice.destinationmanagement.IRemoteShareFolderServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.gateway.EdgeGatewayBean;
import com.ca.mimenex.edge.app.base.webservice.gateway.IEdgeGatewayLocalService;
import com.ca.mimenex.edge.app.base.webservice.gateway.IGatewayHostServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.gateway.IMessageServiceModule;
import com.ca.mimenex.edge.app.base.webservice.jni.IRemoteNativeFacadeFactory;
import com.ca.mimenex.edge.app.base.webservice.node.IRemoteNodeServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.productdeploy.IRemoteProductDeployServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.productdeploy.ProductDeployServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.vmwaremanagement.IVmwareManagerServiceFactory;

public class RealConsoleComponentsAssembler extends BaseComponentsAssembler
{
    @Override
    protected void doAppSpecificInitialization()
    {
        // This one instance is handed to both the console application and MessageServiceFactory,
        // so the initializer that later starts it through consoleApp.getMessageService() starts
        // the same object the factory's providers use.
        MessageService messageService = new MessageService();
        ConsoleApplication consoleApp = (ConsoleApplication) UDPApplication.getInstance();
        consoleApp.setMessageService(messageService);
        
        EdgeFactory.registerSingleton(IEdgeGatewayLocalService.class, EdgeGatewayBean.class);
        // Registers the already-built IEdgeGatewayLocalService bean under IEdgeGatewayService too,
        // so both interfaces resolve to one instance; this lookup depends on the registration on
        // the line above.
        EdgeFactory.registerSingleton(IEdgeGatewayService.class, EdgeFactory.getBean(IEdgeGatewayLocalService.class));
        MessageServiceFactory.getInstance().setMessageService(messageService);
        // Both provider creations come after the factory has been given the message service on the
        // previous line.
        EdgeFactory.setD2dServiceProvider(MessageServiceFactory.getInstance().createD2DServiceProvider());
        EdgeFactory.setRpsServiceProvider(MessageServiceFactory.getInstance().createRPSServiceProvider());
        // The same MessageServiceFactory singleton is registered as the implementation of seven
        // separate factory interfaces, from here down to IGatewayHostServiceFactory.
        EdgeFactory.registerSingleton(IRemoteNativeFacadeFactory.class, MessageServiceFactory.getInstance());
        EdgeFactory.registerSingleton(IConnectionFactory.class, MessageServiceFactory.getInstance());
        EdgeFactory.registerSingleton(IVmwareManagerServiceFactory.class, MessageServiceFactory.getInstance());
        EdgeFactory.registerSingleton(IRemoteShareFolderServiceFactory.class, MessageServiceFactory.getInstance());
        EdgeFactory.registerSingleton(IRemoteProductDeployServiceFactory.class, MessageServiceFactory.getInstance());
        EdgeFactory.registerSingleton(IRemoteNodeServiceFactory.class, MessageServiceFactory.getInstance());
        EdgeFactory.registerSingleton(IGatewayHostServiceFactory.class, MessageServiceFactory.getInstance());
        // Registered by class rather than by instance, unlike the factory registrations above.
        EdgeFactory.registerSingleton(IProductDeployService.class, ProductDeployServiceImpl.class);
        EdgeFactory.registerSingleton(IMessageServiceModule.class, MessageServiceModuleImpl.getInstance());
    }

    /**
     * Left empty: stopping the message service and the contact-time updater is done by the
     * initializer's doUninitialization.
     */
    @Override
    protected void doAppSpecificUninitialization()
    {
    }
}
