/*
 * Serves the IEdgeService endpoint by passing D2D-related calls to a single message-service proxy
 * of IEdgeCM4D2D. That proxy is installed as the base class's D2D, notify, change-protocol, job,
 * license and vSphere service. Requests go out on the to-console request queue and replies come
 * back on the to-console response queue. The uuid held in the base class travels as each request's
 * context.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.edge.common.annotation.NonSecured;
import com.mimenex.framework.jms.IContextGenerator;
import com.mimenex.framework.jms.MessageService;
import com.mimenex.framework.jms.MessageServiceContext;
import com.ca.arcflash.webservice.toedge.IEdgeCM4D2D;
import com.ca.mimenex.edge.app.base.common.udpapplication.GatewayApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.EdgeWebServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.gateway.QueueType;

import java.io.Serializable;

import javax.jws.WebService;

@WebService(endpointInterface="com.ca.mimenex.edge.app.base.webservice.IEdgeService")
public class EdgeWebServiceProxyImpl extends EdgeWebServiceImpl implements IContextGenerator {
    
    private IEdgeCM4D2D service;

    public EdgeWebServiceProxyImpl(){    	    
    	
    	MessageServiceContext context = createMessageServiceContext();

        // Unlike the Linux proxy, there is no check for a missing message service, and the cast
        // requires a GatewayApplication.
        GatewayApplication gatewayApp = (GatewayApplication)UDPApplication.getInstance();
        MessageService messageService = (MessageService) gatewayApp.getMessageService();

        service = messageService.create(IEdgeCM4D2D.class, context, this);
                
        // One proxy backs all six setters, so each of those services shares the same queue pair
        // and the same uuid context.
        this.setD2dService(service);		
		this.setD2dNotifyService(service);		
		this.setD2dChangeProtocolService(service);	
		this.setD2dJobService(service); 	
		this.setD2dLicenseService(service);	
		this.setD2dVSphereService(service);
    }
    
    private MessageServiceContext createMessageServiceContext()
    {
    	MessageServiceContext context = new MessageServiceContext();    	
    	context.setRequestDestinationFactory(new GatewayDestinationFactory(QueueType.InvocToConsoleReq));
    	context.setResponseDestinationFactory(new GatewayDestinationFactory(QueueType.InvocToConsoleResp));
    	
    	return context;
    }
    
    /**
     * Supplies the uuid set by validateUserByUUID or checkUserByUUID as the request context.
     */
    public Serializable createContext() {
        return getUuid();
    }
    
    @Override
    @NonSecured
    public int validateUserByUUID( String uuid  ) throws EdgeServiceFault
    {
    	// A null or empty uuid goes to the base class instead of the remote console.
    	if(uuid == null || uuid.isEmpty())
        {
    		return super.validateUserByUUID(uuid);
        }

    	int result = service.validateUserByUUID( uuid  );
        setUuid(uuid);
        return result;
    }

    /**
     * Always throws RuntimeException, whatever the arguments.
     */
    @NonSecured
    public String validateUserByUser( String username, String password, String domain  ) throws EdgeServiceFault
    {
        throw new RuntimeException("Not implemented method validateUserByUser.");
    }
    
    @Override
    @NonSecured
    public int checkUserByUUID( String uuid )
    {
    	if(uuid == null || uuid.isEmpty())
        {
    		return super.checkUserByUUID(uuid);
        }
    	
    	// The uuid is stored only after the remote check returns normally.
    	int result = service.checkUserByUUID(uuid);
        setUuid(uuid);
        return result;
    }
}
