/*
 * Extends EdgeGatewayBean and overrides addOrUpdateGateway so that it returns null without acting
 * on the gateway; all other behaviour is inherited unchanged.
 */
package com.mimenex.edge.msp;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayRegistrationResult;
import com.ca.mimenex.edge.app.base.webservice.gateway.EdgeGatewayBean;

import org.apache.log4j.Logger;

public class GatewayRequestHandlerBean extends EdgeGatewayBean
{
    private static Logger logger = Logger.getLogger(GatewayRequestHandlerBean.class);
    
    @Override
    public GatewayRegistrationResult addOrUpdateGateway(GatewayEntity gateway) throws EdgeServiceFault
    {
        return null;
    }
}
