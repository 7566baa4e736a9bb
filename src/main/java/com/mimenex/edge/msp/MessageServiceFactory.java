/*
 * A singleton that builds client stubs for remote services whose calls travel over a message
 * service through a site gateway. Every stub gets a MessageServiceContext whose request and
 * response destinations are console queues derived from the gateway and its site, plus optional
 * connect and request timeouts. Connection providers wrap a dynamic proxy in the usual client
 * proxy classes, and the proxy's handler turns message faults into AxisFault or EdgeServiceFault.
 * Gateway-level services come straight from MessageService.create. The MessageService must be set
 * through setMessageService before any stub is built, and creation failures in providers and
 * gateway-service methods are logged and return null.
 */
package com.mimenex.edge.msp;

import com.mimenex.edge.msp.proxy.SerializableSoapFaultException;
import com.mimenex.framework.jms.MessageService;
import com.mimenex.framework.jms.MessageServiceContext;
import com.mimenex.framework.jms.MessageServiceInvocationHandler;
import com.mimenex.framework.jms.exceptions.MessageServiceException;
import com.ca.arcflash.rps.webservice.RPSWebServiceClientProxy;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4CPM;
import com.ca.arcflash.service.common.AxisFault;
import com.ca.arcflash.webservice.IInstantVMService;
import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.arcflash.webservice.foredge.ID2D4EdgeService_Oolong;
import com.ca.mimenex.edge.app.base.appdaos.EdgeD2DHost;
import com.ca.mimenex.edge.app.base.common.SimpleCacheWebServiceManager;
import com.ca.mimenex.edge.app.base.common.connection.ASBUConnection;
import com.ca.mimenex.edge.app.base.common.connection.ASBUConnectionContextProvider;
import com.ca.mimenex.edge.app.base.common.connection.ConsoleConnection;
import com.ca.mimenex.edge.app.base.common.connection.D2DConnection;
import com.ca.mimenex.edge.app.base.common.connection.DefaultConnectionContextProvider;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionContextProvider;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.common.connection.InstantVMConnection;
import com.ca.mimenex.edge.app.base.common.connection.LinuxD2DConnection;
import com.ca.mimenex.edge.app.base.common.connection.NodeConnectionContextProvider;
import com.ca.mimenex.edge.app.base.common.connection.OldASBUConnection;
import com.ca.mimenex.edge.app.base.common.connection.RPSConnection;
import com.ca.mimenex.edge.app.base.common.connection.VMProxyConnectionContextProvider;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.IGatewayHostService;
import com.ca.mimenex.edge.app.base.webservice.IRemoteProductDeployService;
import com.ca.mimenex.edge.app.base.webservice.IRemoteShareFolderService;
import com.ca.mimenex.edge.app.base.webservice.abintegration.ABFunWebServiceClientProxy;
import com.ca.mimenex.edge.app.base.webservice.abintegration.IABFuncService;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;
import com.ca.mimenex.edge.app.base.webservice.contract.common.IWebServiceProvider;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteId;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteInfo;
import com.ca.mimenex.edge.app.base.webservice.destinationmanagement.IRemoteShareFolderServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.gateway.IEdgeGatewayLocalService;
import com.ca.mimenex.edge.app.base.webservice.gateway.IGatewayHostServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.gateway.QueueType;
import com.ca.mimenex.edge.app.base.webservice.jni.IRemoteNativeFacade;
import com.ca.mimenex.edge.app.base.webservice.jni.IRemoteNativeFacadeFactory;
import com.ca.mimenex.edge.app.base.webservice.node.IRemoteNodeService;
import com.ca.mimenex.edge.app.base.webservice.node.IRemoteNodeServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.productdeploy.IRemoteProductDeployServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.vmwaremanagement.IVmwareManagerService;
import com.ca.mimenex.edge.app.base.webservice.vmwaremanagement.IVmwareManagerServiceFactory;
import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;
import com.ca.mimenex.linuximaging.webservice.client.BaseWebServiceClientProxy;
import com.ca.asbu.webservice.IArchiveToTapeService;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.log4j.Logger;

public class MessageServiceFactory
		implements
			IRemoteNativeFacadeFactory,
			IConnectionFactory,
			IVmwareManagerServiceFactory,
			IRemoteShareFolderServiceFactory,
			IRemoteProductDeployServiceFactory,
			IRemoteNodeServiceFactory,
			IGatewayHostServiceFactory
{
	private static Logger logger = Logger.getLogger(MessageServiceFactory.class);

	/**
	 * Created eagerly; the private constructor keeps this as the only instance.
	 */
	private static MessageServiceFactory instance = new MessageServiceFactory();
	
	public static MessageServiceFactory getInstance()
	{
		return instance;
	}
	
	/**
	 * The anonymous providers read the message service through this reference when getProxy runs,
	 * not when the provider is made, so a provider created before setMessageService still uses the
	 * service set later.
	 */
	private MessageServiceFactory outerThis = this;
	
	/**
	 * Stays null until setMessageService is called; every proxy and gateway service this class
	 * creates is built on it.
	 */
	private MessageService messageService;
	
	public MessageService getMessageService()
	{
		return messageService;
	}

	public void setMessageService(MessageService messageService)
	{
		this.messageService = messageService;
	}

	private MessageServiceFactory()
	{
	}
	
	/**
	 * Builds a context from the gateway and timeouts of the ConnectionContext, then attaches that
	 * ConnectionContext as context data. A missing gateway is only logged here before the gateway
	 * is passed on.
	 */
	public static MessageServiceContext makeMessageServiceContext(ConnectionContext context) throws EdgeServiceFault
	{
		GatewayEntity gateway = context.getGateway();
		
		if( gateway == null )
		{
			logger.error("[MessageServiceFactory] makeMessageServiceContext() failed. the parameter : context have no gateway.");
		}
		
		MessageServiceContext serviceContext = makeMessageServiceContext( gateway, context.getConnectTimeout(), context.getRequestTimeout() );
		
		serviceContext.setContextData( context );
		
		return serviceContext;
	}
	
	/**
	 * Resolves the gateway entity by id through the IEdgeGatewayLocalService bean, then builds a
	 * context with default timeouts.
	 */
	private static MessageServiceContext makeMessageServiceContext(GatewayId gatewayId) throws EdgeServiceFault
	{
		IEdgeGatewayLocalService gatewayService = EdgeFactory.getBean(IEdgeGatewayLocalService.class);
		GatewayEntity gateway = gatewayService.getGatewayById(gatewayId);
		
		return makeMessageServiceContext(gateway);
	}
	
	private static MessageServiceContext makeMessageServiceContext(GatewayEntity gateway) throws EdgeServiceFault
	{
		// Passing -1 for both timeouts means neither is set, so the MessageServiceContext keeps
		// its own defaults.
		return makeMessageServiceContext(gateway, -1, -1);
	}

	/**
	 * Resolves gateway id to site id to SiteInfo. Requests go to the InvocFromConsoleReq queue and
	 * replies come back on InvocFromConsoleResp, both for this gateway and site. A timeout is
	 * applied only when it is above zero: with connectTimeout 0 and responseTimeout 30000, only
	 * the request timeout is set.
	 */
	private static MessageServiceContext makeMessageServiceContext(GatewayEntity gateway, int connectTimeout, int responseTimeout) throws EdgeServiceFault
	{
		IEdgeGatewayLocalService gatewayService = EdgeFactory.getBean(IEdgeGatewayLocalService.class);
		SiteId siteId = gatewayService.getSiteIdByGatewayId(gateway.getId());
		SiteInfo siteInfo = gatewayService.getSite(siteId);
		
		MessageServiceContext serviceContext = new MessageServiceContext();
		serviceContext.setRequestDestinationFactory(new ConsoleDestinationFactory(gateway, QueueType.InvocFromConsoleReq, siteInfo));
		serviceContext.setResponseDestinationFactory(new ConsoleDestinationFactory(gateway, QueueType.InvocFromConsoleResp, siteInfo));
		
		if( connectTimeout > 0 )
		{
			serviceContext.setConnectTimeout(connectTimeout);
		}
		
		if( responseTimeout > 0 )
		{
			serviceContext.setRequestTimeout(responseTimeout);
		}
		
		return serviceContext;
	}
	
	/**
	 * Base for providers: the public getProxy builds the message context from the
	 * ConnectionContext and hands it to the subclass. Any exception, including one from the
	 * context lookup, is logged and turns into a null proxy. closeWsProxy does nothing.
	 */
	private static abstract class BaseMessageServiceProvider<P> implements IWebServiceProvider<P>
	{
		protected abstract P getProxy(MessageServiceContext serviceContext, ConnectionContext context);
		
		public P getProxy(ConnectionContext context)
		{
			try
			{
				MessageServiceContext serviceContext = makeMessageServiceContext(context);
				
				return getProxy(serviceContext, context);
			}
			catch( Exception e )
			{
				logger.error("Error creating proxy. Context: " + context, e);
			}
			
			return null;
		}
		
		public void closeWsProxy( P svc ) throws EdgeServiceFault{}
	}
	
	/**
	 * Invocation handler that also answers the binder interface, so a cached proxy can be pointed
	 * at another ConnectionContext without being rebuilt.
	 */
	private static class BindableMessageServiceInvocationHandler extends MessageServiceInvocationHandler implements SimpleCacheWebServiceManager.IConnectionContextBinder
	{
		public BindableMessageServiceInvocationHandler(MessageService messageService, MessageServiceContext context) 
		{
			super(messageService, context);
		}

		/**
		 * Replaces the context data on this handler's MessageServiceContext, so later calls
		 * through the same proxy carry the new ConnectionContext.
		 */
		public void bind(ConnectionContext context) 
		{
			getContext().setContextData(context);
		}
		
		/**
		 * Binder calls run on this handler itself, and all other calls go to the base handler. A
		 * SerializableSoapFaultException becomes an AxisFault. When the message starts with
		 * "Cannot find dispatch method", only the message and cause are kept; otherwise the fault
		 * code and argument are carried too. A MessageServiceException becomes an
		 * EdgeServiceFault.
		 */
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			try 
			{
				if (method.getDeclaringClass().equals(SimpleCacheWebServiceManager.IConnectionContextBinder.class)) 
				{
					return method.invoke(this, args);
				} 
				else 
				{
					return super.invoke(proxy, method, args);
				}
			}
			catch (SerializableSoapFaultException e)
			{
				String msg = e.getMessage();
				
				if (msg != null && msg.startsWith("Cannot find dispatch method")) 
				{
					throw AxisFault.fromAxisFault(msg, e);
				}
				else 
				{
					throw AxisFault.fromAxisFault(e.getMessage(), e.getFaultCode(), e.getArgument());
				}
			}
			catch ( MessageServiceException e )
			{
				throw MessageServiceExceptionHandler.convertExceptionToEdgeServiceFault(e);
			}
		}
	}
	
	/**
	 * The proxy implements both the requested interface and IConnectionContextBinder, so callers
	 * can cast it to the binder to rebind it. The unchecked cast to T holds because interfaceClass
	 * is among the proxy's interfaces.
	 */
	private static <T> T createService(Class<T> interfaceClass, MessageService messageService, MessageServiceContext context) 
	{
		Class<?>[] interfaces = new Class<?>[] {interfaceClass, SimpleCacheWebServiceManager.IConnectionContextBinder.class};
		
		return (T)Proxy.newProxyInstance(MessageServiceFactory.class.getClassLoader(), interfaces, new BindableMessageServiceInvocationHandler(messageService, context));
	}
	
	/**
	 * Creates the ID2D4EdgeService_Oolong proxy on the current message service and wraps it in
	 * WebServiceClientProxy with the context's port, protocol and host.
	 */
	public IWebServiceProvider<WebServiceClientProxy> createD2DServiceProvider() 
	{
		return new BaseMessageServiceProvider<WebServiceClientProxy>() 
		{
			@Override
			protected WebServiceClientProxy getProxy(MessageServiceContext serviceContext, ConnectionContext context) 
			{
				ID2D4EdgeService_Oolong service = createService(ID2D4EdgeService_Oolong.class, outerThis.getMessageService(), serviceContext);
				
				return new WebServiceClientProxy(context.getPort(), context.getProtocol(), service, context.getHost());
			}			
		};
	}
	
	/**
	 * Follows the same pattern with IRPSService4CPM wrapped in RPSWebServiceClientProxy.
	 */
	public IWebServiceProvider<RPSWebServiceClientProxy> createRPSServiceProvider() 
	{
		return new BaseMessageServiceProvider<RPSWebServiceClientProxy>() 
		{
			@Override
			protected RPSWebServiceClientProxy getProxy(MessageServiceContext serviceContext, ConnectionContext context) 
			{
				IRPSService4CPM service = createService(IRPSService4CPM.class, outerThis.getMessageService(), serviceContext);
				
				return new RPSWebServiceClientProxy(context.getPort(), context.getProtocol(), service, context.getHost());
			}			
		};
	}
	
	/**
	 * Follows the same pattern with ILinuximagingService wrapped in BaseWebServiceClientProxy.
	 */
	public IWebServiceProvider<BaseWebServiceClientProxy> createLinuxD2DServiceProvider()
	{
		return new BaseMessageServiceProvider<BaseWebServiceClientProxy>() 
		{
			@Override
			protected BaseWebServiceClientProxy getProxy(MessageServiceContext serviceContext, ConnectionContext context) 
			{
				ILinuximagingService service = createService(ILinuximagingService.class, outerThis.getMessageService(), serviceContext);
				
				return new BaseWebServiceClientProxy(context.getPort(), context.getProtocol(), service, context.getHost());
			}			
		};
	}
	
	/**
	 * Uses the fully qualified asbu WebServiceClientProxy, because the simple name already refers
	 * to the other imported WebServiceClientProxy.
	 */
	public IWebServiceProvider<com.ca.asbu.webservice.WebServiceClientProxy> createAsbuServiceProvider()
	{
		return new BaseMessageServiceProvider<com.ca.asbu.webservice.WebServiceClientProxy>() 
		{
			@Override
			protected com.ca.asbu.webservice.WebServiceClientProxy getProxy(MessageServiceContext serviceContext, ConnectionContext context) 
			{
				IArchiveToTapeService service = createService(IArchiveToTapeService.class, outerThis.getMessageService(), serviceContext);
				
				return new com.ca.asbu.webservice.WebServiceClientProxy(context.getPort(), context.getProtocol(), service, context.getHost());
			}			
		};
	}
	
	/**
	 * Follows the same pattern with IABFuncService wrapped in ABFunWebServiceClientProxy.
	 */
	public IWebServiceProvider<ABFunWebServiceClientProxy> createOldAsbuServiceProvider()
	{
		return new BaseMessageServiceProvider<ABFunWebServiceClientProxy>() 
				{
					@Override
					protected ABFunWebServiceClientProxy getProxy(MessageServiceContext serviceContext, ConnectionContext context) 
					{
						IABFuncService service = createService(IABFuncService.class, outerThis.getMessageService(), serviceContext);
						
						return new ABFunWebServiceClientProxy(context.getPort(), context.getProtocol(), service, context.getHost());
					}			
				};
	}
	
	/**
	 * Reuses the WebServiceClientProxy wrapper from createD2DServiceProvider but puts an
	 * IInstantVMService proxy inside it.
	 */
	public IWebServiceProvider<WebServiceClientProxy> createInstantVMServiceProvider()
	{		
		return new BaseMessageServiceProvider<WebServiceClientProxy>() 
		{
			@Override
			protected WebServiceClientProxy getProxy(MessageServiceContext serviceContext, ConnectionContext context) 
			{
				IInstantVMService service = createService(IInstantVMService.class, outerThis.getMessageService(), serviceContext);
				
				return new WebServiceClientProxy(context.getPort(), context.getProtocol(), service, context.getHost());
			}			
		};
	}
	
	/**
	 * Gateway-level services are built straight from MessageService.create, using a gateway looked
	 * up by id and default timeouts. They get no ConnectionContext and not the fault-converting
	 * handler that createService uses. Any failure is logged and returns null.
	 */
	public IRemoteNativeFacade createRemoteNativeFacade(GatewayId gatewayId)
	{
		try
		{
			MessageServiceContext serviceContext = makeMessageServiceContext(gatewayId);		
			return getMessageService().create(IRemoteNativeFacade.class, serviceContext);
		}
		catch (Exception e)
		{
			logger.error("createRemoteNativeFacade(): Error creating RemoteNativeFacade.", e);
		}
		
		return null;
	}
	
	/**
	 * Pairs a context provider with a freshly made provider. The int overloads below key a
	 * NodeConnectionContextProvider on the node id.
	 */
	public D2DConnection createD2DConnection(IConnectionContextProvider contextProvider) 
	{
		return new D2DConnection(contextProvider, createD2DServiceProvider());
	}
	
	public D2DConnection createD2DConnection(int nodeId) 
	{
		return this.createD2DConnection(new NodeConnectionContextProvider(nodeId));
	}
	
	/**
	 * Automatic UUID update is turned off for VM backup proxy connections, whose context comes
	 * from the given EdgeD2DHost.
	 */
	public D2DConnection createVMBackupProxyConnection(EdgeD2DHost proxy) 
	{
		D2DConnection connection = this.createD2DConnection(new VMProxyConnectionContextProvider(proxy));
		connection.setAutoUpdateUuid(false);
		return connection;
	}
	
	public RPSConnection createRPSConnection(IConnectionContextProvider contextProvider) 
	{
		return new RPSConnection(contextProvider, createRPSServiceProvider());
	}
	
	public RPSConnection createRPSConnection(int rpsNodeId) 
	{
		return this.createRPSConnection(new NodeConnectionContextProvider(rpsNodeId));
	}
	
	public LinuxD2DConnection createLinuxD2DConnection(IConnectionContextProvider contextProvider) 
	{
		return new LinuxD2DConnection(contextProvider, createLinuxD2DServiceProvider());
	}
	
	public LinuxD2DConnection createLinuxD2DConnection(int nodeId) 
	{
		return this.createLinuxD2DConnection(new NodeConnectionContextProvider(nodeId));
	}

	public ASBUConnection createASBUConnection(IConnectionContextProvider contextProvider) 
	{
		return new ASBUConnection(contextProvider, createAsbuServiceProvider());
	}
	
	/**
	 * Uses ASBUConnectionContextProvider rather than the NodeConnectionContextProvider used by the
	 * other node-id overloads.
	 */
	public ASBUConnection createASBUConnection(int nodeId) 
	{
		return this.createASBUConnection(new ASBUConnectionContextProvider(nodeId));
	}
	
	public OldASBUConnection createOldASBUConnection(IConnectionContextProvider contextProvider) 
	{
		return new OldASBUConnection(contextProvider, createOldAsbuServiceProvider());
	}
	
	/**
	 * Follows the same gateway-id pattern as createRemoteNativeFacade.
	 */
	public IVmwareManagerService createVmwareManagerService(GatewayId gatewayId)
	{
		try
		{
			MessageServiceContext serviceContext = makeMessageServiceContext(gatewayId);		
			return getMessageService().create(IVmwareManagerService.class, serviceContext);
		}
		catch (Exception e)
		{
			logger.error("createVmwareManagerService(): Error creating VmwareManagerService.", e);
		}
		
		return null;
	}

	public InstantVMConnection createInstantVMConnection(IConnectionContextProvider contextProvider) 
	{
		return new InstantVMConnection(contextProvider, createInstantVMServiceProvider());
	}
	
	public InstantVMConnection createInstantVMConnection(int nodeId) 
	{
		return this.createInstantVMConnection(new NodeConnectionContextProvider(nodeId));
	}

	/**
	 * Follows the same gateway-id pattern as createRemoteNativeFacade.
	 */
	public IRemoteShareFolderService createRemoteShareFolderService(GatewayId gatewayId) 
	{
		try
		{
			MessageServiceContext serviceContext = makeMessageServiceContext(gatewayId);		
			return getMessageService().create(IRemoteShareFolderService.class, serviceContext);
		}
		catch (Exception e)
		{
			logger.error("createRemoteShareFolderService(): Error creating RemoteShareFolderService.", e);
		}
		
		return null;
	}

	/**
	 * Takes the GatewayEntity directly, so no lookup by gateway id is done before the context is
	 * built.
	 */
	public IRemoteProductDeployService createRemoteProductDeployService(
			GatewayEntity gatewayEntity)
	{
		try
		{
			MessageServiceContext serviceContext = makeMessageServiceContext(gatewayEntity);		
			return getMessageService().create(IRemoteProductDeployService.class, serviceContext);
		}
		catch (Exception e)
		{
			logger.error("createRemoteProductDeployService(): Error creating RemoteProductDeployService.", e);
		}
		
		return null;
	}

	/**
	 * Follows the same gateway-id pattern as createRemoteNativeFacade.
	 */
	public IRemoteNodeService createRemoteNodeService(GatewayId gatewayId) 
	{
		try
		{
			MessageServiceContext serviceContext = makeMessageServiceContext(gatewayId);		
			return getMessageService().create(IRemoteNodeService.class, serviceContext);
		}
		catch (Exception e)
		{
			logger.error("createRemoteNodeService(): Error creating createRemoteNodeService.", e);
		}
		
		return null;
	}

	/**
	 * Follows the same gateway-id pattern as createRemoteNativeFacade.
	 */
	public IGatewayHostService createGatewayHostService(GatewayId gatewayId) {
		try
		{
			MessageServiceContext serviceContext = makeMessageServiceContext(gatewayId);		
			return getMessageService().create(IGatewayHostService.class, serviceContext);
		}
		catch (Exception e)
		{
			logger.error("createGatewayHostService(): Error creating createRemoteNodeService.", e);
		}
		
		return null;
	}

	public ConsoleConnection createConsoleConnection(
			IConnectionContextProvider contextProvider) {
		// Console connections are not supported over the message service.
		return null;
	}

	/**
	 * Wraps the fixed ConnectionContext in a DefaultConnectionContextProvider and delegates, so
	 * this also returns null.
	 */
	@Override
	public ConsoleConnection createConsoleConnection(
			ConnectionContext connectionContext) {
		return createConsoleConnection(new DefaultConnectionContextProvider(connectionContext));
	}
}
