/*
 * Supplies the JMS queue for one gateway and queue type: createDestination checks the gateway,
 * gets the queue name from EdgeGatewayBean for that gateway and queue type, and opens that queue
 * on the caller's session. The gateway, queue type and site info are fixed at construction and
 * read back through getters by the listener callback and the error-message code.
 */
package com.mimenex.edge.msp;

import com.mimenex.framework.jms.IDestinationFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteInfo;
import com.ca.mimenex.edge.app.base.webservice.gateway.EdgeGatewayBean;
import com.ca.mimenex.edge.app.base.webservice.gateway.QueueType;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.log4j.Logger;

public class ConsoleDestinationFactory implements IDestinationFactory
{
    private static Logger logger = Logger.getLogger(ConsoleDestinationFactory.class);
    
    private GatewayEntity gateway;
    private QueueType queueType;
	  /**
	   * Not used to build the queue; it is kept so getSiteInfo() can supply the site name for
	   * error messages.
	   */
	  private SiteInfo siteInfo;    
    
    public ConsoleDestinationFactory(GatewayEntity gateway, QueueType queueType, SiteInfo siteInfo)
    {
        this.gateway = gateway;
        this.queueType = queueType;
        this.siteInfo = siteInfo;
    }
    
    @Override
    public Destination createDestination(Session session) throws JMSException
    {
        // The null test runs first so getId() is never called on a null gateway. The exception is
        // logged before it is thrown so the cause appears in this log even if a caller swallows
        // it.
        if (gateway == null || !gateway.getId().isValid())
        {
            JMSException e = new JMSException("Invalid gateway.");
            logger.error("Gateway is invalid. Gateway: " + (gateway == null ? "null" : gateway), e);
            throw e;
        }

        String queueName = EdgeGatewayBean.getQueueName(gateway, queueType);
        
        return session.createQueue(queueName);
    }

    public GatewayEntity getGateway()
    {
        return gateway;
    }

    public QueueType getQueueType()
    {
        return queueType;
    }

		public SiteInfo getSiteInfo() {
			return siteInfo;
		}

}
