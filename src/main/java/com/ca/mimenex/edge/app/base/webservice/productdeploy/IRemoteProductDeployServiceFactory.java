/*
 * Declares a factory that gives the IRemoteProductDeployService for a whole gateway entity, not
 * just its id.
 */
package com.ca.mimenex.edge.app.base.webservice.productdeploy;

import com.ca.mimenex.edge.app.base.webservice.IRemoteProductDeployService;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;

public interface IRemoteProductDeployServiceFactory {
    IRemoteProductDeployService createRemoteProductDeployService(GatewayEntity gatewayEntity);
}
