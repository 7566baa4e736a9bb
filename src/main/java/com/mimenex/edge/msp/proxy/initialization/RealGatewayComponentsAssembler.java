/*
 * Sets up the gateway application's components. It creates one MessageService and attaches it to
 * the running GatewayApplication, then registers factory and service implementations with
 * EdgeFactory. Next it creates message-service proxies for IEdgeGatewayService and
 * IProductDeployService and registers them. Both proxies share one MessageServiceContext, whose
 * request and response destinations use the InvocToConsoleReq and InvocToConsoleResp queue types.
 * All the work is in doAppSpecificInitialization; doAppSpecificUninitialization does nothing, so
 * every registration stays in place.
 */
package com.mimenex.edge.msp.proxy.initialization;

import com.mimenex.edge.msp.MessageServiceModuleImpl;
import com.mimenex.edge.msp.proxy.GatewayDestinationFactory;
import com.mimenex.framework.jms.MessageService;
import com.mimenex.framework.jms.MessageServiceContext;
import com.ca.mimenex.edge.app.base.common.connection.CachedConnectionFactory;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.common.udpapplication.GatewayApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.initialization.common.BaseComponentsAssembler;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.IEdgeGatewayService;
import com.ca.mimenex.edge.app.base.webservice.IProductDeployService;
import com.ca.mimenex.edge.app.base.webservice.IRemoteProductDeployService;
import com.ca.mimenex.edge.app.base.webservice.IRemoteShareFolderService;
import com.ca.mimenex.edge.app.base.webservice.destinationmanagement.DefaultRemoteShareFolderServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.destinationmanagement.IRemoteShareFolderServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.destinationmanagement.RemoteShareFolderServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.gateway.EdgeGatewayBean;
import com.ca.mimenex.edge.app.base.webservice.gateway.IEdgeGatewayLocalService;
import com.ca.mimenex.edge.app.base.webservice.gateway.IMessageServiceModule;
import com.ca.mimenex.edge.app.base.webservice.gateway.QueueType;
import com.ca.mimenex.edge.app.base.webservice.jni.DefaultRemoteNativeFacadeFactory;
import com.ca.mimenex.edge.app.base.webservice.jni.IRemoteNativeFacade;
import com.ca.mimenex.edge.app.base.webservice.jni.IRemoteNativeFacadeFactory;
import com.ca.mimenex.edge.app.base.webservice.jni.RemoteNativeFacadeImpl;
import com.ca.mimenex.edge.app.base.webservice.node.DefaultRemoteNodeServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.node.IRemoteNodeService;
import com.ca.mimenex.edge.app.base.webservice.node.IRemoteNodeServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.node.RemoteNodeServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.productdeploy.DefaultRemoteProductDeployServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.productdeploy.IRemoteProductDeployServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.productdeploy.RemoteProductDeployServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.vmwaremanagement.DefaultVmwareManagerServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.vmwaremanagement.IVmwareManagerService;
import com.ca.mimenex.edge.app.base.webservice.vmwaremanagement.IVmwareManagerServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.vmwaremanagement.VmwareManagerServiceImpl;

public class RealGatewayComponentsAssembler extends BaseComponentsAssembler {
	protected void doAppSpecificInitialization() {
		// This one MessageService instance is attached to the application and is also used below
		// to create both proxies.
		MessageService messageService = new MessageService();
		// The cast assumes UDPApplication.getInstance() returns a GatewayApplication; any other
		// application type makes this line throw ClassCastException.
		GatewayApplication gatewayApp = (GatewayApplication) UDPApplication.getInstance();
		gatewayApp.setMessageService(messageService);
		// Most registrations pass a class and leave creating the object to EdgeFactory. Only
		// IRemoteNativeFacade, the two message-service proxies and IMessageServiceModule are
		// registered as existing instances.
		EdgeFactory.registerSingleton(IEdgeGatewayLocalService.class, EdgeGatewayBean.class);
		EdgeFactory.registerSingleton(IRemoteNativeFacadeFactory.class, DefaultRemoteNativeFacadeFactory.class);
		// The connection factory interface is mapped to CachedConnectionFactory, and each other
		// factory interface is mapped to its Default implementation.
		EdgeFactory.registerSingleton(IConnectionFactory.class, CachedConnectionFactory.class);
		EdgeFactory.registerSingleton(IVmwareManagerServiceFactory.class, DefaultVmwareManagerServiceFactory.class);
		EdgeFactory.registerSingleton(IRemoteShareFolderServiceFactory.class, DefaultRemoteShareFolderServiceFactory.class);
		EdgeFactory.registerSingleton(IRemoteProductDeployServiceFactory.class, DefaultRemoteProductDeployServiceFactory.class);
		EdgeFactory.registerSingleton(IRemoteNodeServiceFactory.class, DefaultRemoteNodeServiceFactory.class);

		// Registered as the object that RemoteNativeFacadeImpl.getInstance() returns, not as a
		// class, so EdgeFactory holds that exact facade instance.
		EdgeFactory.registerSingleton(IRemoteNativeFacade.class, RemoteNativeFacadeImpl.getInstance());
		EdgeFactory.registerSingleton(IVmwareManagerService.class, VmwareManagerServiceImpl.class);
		EdgeFactory.registerSingleton(IRemoteShareFolderService.class, RemoteShareFolderServiceImpl.class);
		EdgeFactory.registerSingleton(IRemoteProductDeployService.class, RemoteProductDeployServiceImpl.class);
		EdgeFactory.registerSingleton(IRemoteNodeService.class, RemoteNodeServiceImpl.class);

		// A single context is built here and shared by both proxies created below.
		MessageServiceContext messageServiceContext = createMessageServiceContext();

		// For IEdgeGatewayService, EdgeFactory hands out the proxy that messageService.create
		// returns, not a local implementation class.
		IEdgeGatewayService edgeGatewayService = messageService.create(IEdgeGatewayService.class, messageServiceContext, null);
		EdgeFactory.registerSingleton(IEdgeGatewayService.class, edgeGatewayService);

		IProductDeployService productDeployService = messageService.create(IProductDeployService.class, messageServiceContext, null);
		EdgeFactory.registerSingleton(IProductDeployService.class, productDeployService);

		// The message service module is registered last, as the instance that
		// MessageServiceModuleImpl.getInstance() returns.
		EdgeFactory.registerSingleton(IMessageServiceModule.class, MessageServiceModuleImpl.getInstance());
	}

	/**
	 * Empty, so nothing registered during initialization is removed here.
	 */
	protected void doAppSpecificUninitialization() {
		// No additional components to unregister.
	}

	/**
	 * Builds a new context on each call. Requests use a destination factory for InvocToConsoleReq
	 * and responses use one for InvocToConsoleResp.
	 */
	private MessageServiceContext createMessageServiceContext() {
		MessageServiceContext messageServiceContext = new MessageServiceContext();
		messageServiceContext.setRequestDestinationFactory(new GatewayDestinationFactory(QueueType.InvocToConsoleReq));
		messageServiceContext.setResponseDestinationFactory(new GatewayDestinationFactory(QueueType.InvocToConsoleResp));

		return messageServiceContext;
	}
}
