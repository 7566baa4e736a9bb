/*
 * The endpoint interface that joins the gateway calls and the IEdgeCM4D2D node calls into one web
 * service. EdgeWebServiceImpl names it as its endpointInterface, and both declare the same target
 * namespace.
 */
package com.ca.mimenex.edge.app.base.webservice;

import com.ca.arcflash.webservice.toedge.IEdgeCM4D2D;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayConnectInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatParam;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatResponse2;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayLoginInfo;

import javax.jws.WebService;

/**
 * The console's web service, served as EdgeServiceImpl: what gateways and nodes call.
 */
@WebService(targetNamespace = "http://webservice.base.app.edge.mimenex.ca.com/")
public interface IEdgeService extends IEdgeGatewayService, IEdgeCM4D2D {

    /**
     * Repeats the inherited gateway signatures unchanged on the endpoint interface.
     */
    @Override
    GatewayConnectInfo gatewayLogin(GatewayLoginInfo loginInfo) throws EdgeServiceFault;

    @Override
    GatewayHostHeartbeatResponse2 gatewayHostHeartbeat(GatewayHostHeartbeatParam param) throws EdgeServiceFault;

    @Override
    void announceGatewayHostReady(String gatewayUuid, String hostUuid) throws EdgeServiceFault;

    /**
     * Throws on an invalid UUID and returns 0 otherwise, while checkUserByUUID returns 1 instead
     * of throwing.
     */
    @Override
    int validateUserByUUID(String uuid) throws EdgeServiceFault;

    @Override
    int checkUserByUUID(String uuid);

    /**
     * The only method declared here and not inherited. It returns the auth UUID that the two UUID
     * checks accept.
     */
    String validateUserByUser(String username, String password, String domain) throws EdgeServiceFault;
}
