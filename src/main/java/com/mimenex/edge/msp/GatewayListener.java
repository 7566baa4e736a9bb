/*
 * Starts message listening for registered gateways. For each gateway it looks up the site, then
 * registers a listener on the gateway's InvocToConsoleReq queue, served by the four request
 * handlers, and a listener on its InvocFromConsoleResp queue. Both listeners share a callback that
 * updates the gateway's last contact time whenever a message arrives. A single instance is created
 * eagerly and reached through getInstance().
 */
package com.mimenex.edge.msp;

import com.mimenex.framework.jms.IDestinationFactory;
import com.mimenex.framework.jms.MessageService;
import com.mimenex.framework.jms.MethodListener;
import com.mimenex.framework.jms.MethodRequestHandler;
import com.ca.mimenex.edge.app.base.schedulers.EdgeExecutors;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteId;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteInfo;
import com.ca.mimenex.edge.app.base.webservice.gateway.IEdgeGatewayLocalService;
import com.ca.mimenex.edge.app.base.webservice.gateway.QueueType;

import java.util.List;

import org.apache.log4j.Logger;

public class GatewayListener
{
    private static Logger logger = Logger.getLogger(GatewayListener.class);
    private static GatewayListener instance = new GatewayListener();
    private IEdgeGatewayLocalService gatewayService = EdgeFactory.getBean(IEdgeGatewayLocalService.class);
    
    /**
     * Created once with the singleton and passed to every request listener, so each handler and
     * its service object are shared across all gateways.
     */
    private MethodRequestHandler[] gatewayRequestHandlers = new MethodRequestHandler[]{
            new EdgeServiceRequestHandler(),
            new EdgeService4LinuxD2DHandler(),
            new ProductDeployServiceHandler(),
            new GatewayServiceHandler()
    };
    
    private GatewayListener()
    {
    }
    
    public static GatewayListener getInstance()
    {
        return instance;
    }
    
    public void listenRequestAndResponse(MessageService messageService, GatewayEntity gateway) throws Exception
    {
        logger.info("GatewayListener.listenRequestAndResponse(): Listen request queue and response queue for gateway " + gateway);
        // Unregistered gateways return quietly, with only the log line above as a trace, and no
        // queues are opened for them.
        if (!gatewayService.isGatewayRegistered(gateway))
        {
            return;
        }
    		// The site is looked up once per gateway, and the same SiteInfo goes into both
    		// factories so error messages can name the site.
    		SiteId siteId = gatewayService.getSiteIdByGatewayId(gateway.getId());
    		SiteInfo siteInfo = gatewayService.getSite(siteId);
        MethodListener.IReceivingMessageCallback receiveMsgCallback = new MethodListener.IReceivingMessageCallback()
        {
            
            @Override
            public void onMessageRecieved(IDestinationFactory destinationFactory)
            {
                // The cast holds because both listeners below are given ConsoleDestinationFactory
                // instances; if another factory type reached this callback, the cast would throw
                // ClassCastException.
                ConsoleDestinationFactory consoleDestFactory = (ConsoleDestinationFactory)destinationFactory;
                if (consoleDestFactory.getGateway() != null)
                {
                    gatewayService.updateLastContactTime(consoleDestFactory.getGateway().getId());
                }
            }
        };
        messageService.listenRequest(new ConsoleDestinationFactory(gateway, QueueType.InvocToConsoleReq, siteInfo), 
            EdgeExecutors.getCachedPool(), 
            receiveMsgCallback, 
            gatewayRequestHandlers);

        messageService.listenResponse(new ConsoleDestinationFactory(gateway, QueueType.InvocFromConsoleResp, siteInfo), 
            EdgeExecutors.getCachedPool(),
            receiveMsgCallback);
    }
    
    public void listenRequestAndResponse(MessageService messageService, List<GatewayEntity> gateways) throws Exception
    {
        // Null and empty lists are both logged as errors and ignored. An exception for one gateway
        // ends the loop, so gateways after it get no listeners.
        if (gateways == null || gateways.isEmpty())
        {
            logger.error("[GatewayListener] have no gateway to listen.");
            return;
        }
        for(GatewayEntity gateway : gateways)
        {
            listenRequestAndResponse(messageService, gateway);
        }
    }
}
