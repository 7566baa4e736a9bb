/*
 * Ignores the gateway id and returns whatever EdgeFactory.getBean gives for IVmwareManagerService,
 * so the answer never depends on which gateway is asked for.
 */
package com.ca.mimenex.edge.app.base.webservice.vmwaremanagement;

import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

/**
 * On a gateway the service of its own site is the local one.
 */
public class DefaultVmwareManagerServiceFactory implements IVmwareManagerServiceFactory {

    @Override
    public IVmwareManagerService createVmwareManagerService(GatewayId gatewayId) {
        return EdgeFactory.getBean(IVmwareManagerService.class);
    }
}
