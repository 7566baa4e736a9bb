/*
 * Ignores the gateway entity and returns whatever EdgeFactory.getBean gives for
 * IRemoteProductDeployService. Every gateway, null included, gets an answer that does not depend
 * on the entity passed.
 */
package com.ca.mimenex.edge.app.base.webservice.productdeploy;

import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.IRemoteProductDeployService;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;

/**
 * On a gateway the service of its own site is the local one.
 */
public class DefaultRemoteProductDeployServiceFactory implements IRemoteProductDeployServiceFactory {

    @Override
    public IRemoteProductDeployService createRemoteProductDeployService(GatewayEntity gatewayEntity) {
        return EdgeFactory.getBean(IRemoteProductDeployService.class);
    }
}
