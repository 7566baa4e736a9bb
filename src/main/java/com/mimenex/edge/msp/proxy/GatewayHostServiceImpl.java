/*
 * Implements IGatewayHostService by handing each call to a singleton: heartbeat interval changes
 * go to HeartbeatService, and updates go to GatewayUpdater.
 */
package com.mimenex.edge.msp.proxy;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.IGatewayHostService;

public class GatewayHostServiceImpl implements IGatewayHostService
{

    @Override
    public void setHeartbeatInterval(int intervalInSecs)
    {
        HeartbeatService.getInstance().setHeartbeatInterval(intervalInSecs);
    }

    @Override
    public void doGatewayUpdate() throws EdgeServiceFault
    {
        // Passes null to doUpdate as given.
        GatewayUpdater.getInstance().doUpdate(null);
    }
    
}
