/*
 * Declares a factory that gives the IVmwareManagerService for a gateway id.
 */
package com.ca.mimenex.edge.app.base.webservice.vmwaremanagement;

import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

public interface IVmwareManagerServiceFactory {
    IVmwareManagerService createVmwareManagerService(GatewayId gatewayId);
}
