/*
 * Serves the IEdgeService4LinuxD2D web service endpoint by forwarding selected calls through a
 * message-service proxy instead of handling them locally. The constructor builds that proxy so
 * requests go to the to-console request queue and replies come from the to-console response queue.
 * It also registers this object as the context generator, so forwarded calls carry the uuid stored
 * by the validate methods. synchronizeData stamps the gateway's uuid onto the payload before
 * forwarding.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.edge.common.annotation.NonSecured;
import com.mimenex.framework.jms.IContextGenerator;
import com.mimenex.framework.jms.MessageService;
import com.mimenex.framework.jms.MessageServiceContext;
import com.ca.mimenex.edge.app.base.common.udpapplication.GatewayApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.webservice.gateway.QueueType;
import com.ca.mimenex.edge.app.base.webservice.linux.EdgeLinuxServiceImpl;
import com.ca.mimenex.linuximaging.webservice.data.sync.SyncData;
import com.ca.mimenex.linuximaging.webservice.data.sync.SyncDataResult;
import com.ca.mimenex.linuximaging.webservice.edge.IEdgeService4LinuxD2D;

import java.io.Serializable;

import javax.jws.WebService;

import org.apache.log4j.Logger;

@WebService(endpointInterface="com.ca.mimenex.linuximaging.webservice.edge.IEdgeService4LinuxD2D")
public class EdgeService4LinuxD2DProxyImpl extends EdgeLinuxServiceImpl implements IContextGenerator {

    private static Logger logger = Logger.getLogger(EdgeService4LinuxD2DProxyImpl.class);

    private IEdgeService4LinuxD2D service;

    /**
     * Returns the uuid currently held by the base class, which validateLinuxD2DByUUID and
     * validateLinuxD2DByUser set after their remote calls.
     */
    public Serializable createContext() {
    	return getUuid();
    }

    /**
     * The context is built before the check, but the proxy is created and installed only when a
     * message service exists; otherwise service stays unset.
     */
    public EdgeService4LinuxD2DProxyImpl() {
    	MessageServiceContext context = createMessageServiceContext();
        // without a message service no proxy can be created
        if(UDPApplication.getInstance().getMessageService() != null) {
            logger.info("EdgeService4LinuxD2DProxyImpl()");
            MessageService messageService = (MessageService) UDPApplication.getInstance().getMessageService();
            service = messageService.create(IEdgeService4LinuxD2D.class, context, this);
            this.setService(service);
        } else {
            logger.error("UDPApplication is null.");
        }
    }
    /**
     * Queue names are not fixed here; each GatewayDestinationFactory resolves them from the
     * gateway connection info when a destination is created.
     */
    private MessageServiceContext createMessageServiceContext()
    {
    	MessageServiceContext context = new MessageServiceContext();    	
    	context.setRequestDestinationFactory(new GatewayDestinationFactory(QueueType.InvocToConsoleReq));
    	context.setResponseDestinationFactory(new GatewayDestinationFactory(QueueType.InvocToConsoleResp));    
    	
    	return context;
    } 

    @Override
    @NonSecured
    public int validateLinuxD2DByUUID(String uuid) {
        // A null or empty uuid is handled by the base class and is not forwarded.
        if(uuid == null || uuid.isEmpty()) {
            return super.validateLinuxD2DByUUID(uuid);
        }

        int result = service.validateLinuxD2DByUUID(uuid);
        // Stored only after the remote call returns, so an exception from the call leaves the
        // previous uuid in place.
        setUuid(uuid);
        return result;
    }

    @Override
    @NonSecured
    public String validateLinuxD2DByUser(String username, String password) {
        // There is no local fallback here; whatever uuid the remote side returns, including null,
        // is stored and returned.
        String uuid = service.validateLinuxD2DByUser(username, password);
		setUuid(uuid);
		return uuid;
	}
    @Override
    public SyncDataResult synchronizeData(SyncData syncData) {
    	// The cast requires the application instance to be a GatewayApplication; any other type
    	// throws ClassCastException.
    	GatewayApplication gatewayApp = (GatewayApplication)UDPApplication.getInstance();
    	String gatewayUUID = gatewayApp.getMessageServiceSettings().getGatewayUuid();    	
    	// Mutates the caller's SyncData object before forwarding it.
    	syncData.setGatewayUUID(gatewayUUID);
        return service.synchronizeData(syncData);
    }
}
