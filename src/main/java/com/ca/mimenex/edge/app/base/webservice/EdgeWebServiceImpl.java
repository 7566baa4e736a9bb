package com.ca.mimenex.edge.app.base.webservice;

import com.ca.mimenex.edge.app.base.dao.ConsoleDataStore;
import com.ca.mimenex.edge.app.base.dao.DaoException;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayConnectInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatParam;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatResponse2;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayLoginInfo;
import com.mimenex.edge.common.annotation.NonSecured;

import javax.jws.WebService;

/**
 * The console's web service for its nodes. A node proves itself with the auth UUID that the
 * console handed it. Gateways' calls go to the IEdgeGatewayService bean.
 */
@WebService(endpointInterface = "com.ca.mimenex.edge.app.base.webservice.IEdgeService",
        targetNamespace = "http://webservice.base.app.edge.mimenex.ca.com/", serviceName = "EdgeServiceImpl",
        portName = "EdgeServiceImplPort")
public class EdgeWebServiceImpl implements IEdgeService {

    private String uuid;

    public String getUuid() {
        return uuid;
    }

    protected void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public static boolean isAuthUuid(String uuid) {
        try {
            return uuid != null && !uuid.isEmpty() && uuid.equals(ConsoleDataStore.load().authUuid);
        } catch (DaoException e) {
            return false;
        }
    }

    @Override
    @NonSecured
    public int validateUserByUUID(String uuid) throws EdgeServiceFault {
        if (!isAuthUuid(uuid)) {
            throw EdgeServiceFault.getFault(EdgeServiceErrorCode.Common_Service_InvalidAuthUuid, "The auth UUID is not valid.");
        }
        return 0;
    }

    /**
     * 0 when the auth UUID is valid, 1 when not.
     */
    @Override
    @NonSecured
    public int checkUserByUUID(String uuid) {
        return isAuthUuid(uuid) ? 0 : 1;
    }

    @Override
    public GatewayConnectInfo gatewayLogin(GatewayLoginInfo loginInfo) throws EdgeServiceFault {
        return EdgeFactory.getBean(IEdgeGatewayService.class).gatewayLogin(loginInfo);
    }

    @Override
    public GatewayHostHeartbeatResponse2 gatewayHostHeartbeat(GatewayHostHeartbeatParam param) throws EdgeServiceFault {
        return EdgeFactory.getBean(IEdgeGatewayService.class).gatewayHostHeartbeat(param);
    }

    @Override
    public void announceGatewayHostReady(String gatewayUuid, String hostUuid) throws EdgeServiceFault {
        EdgeFactory.getBean(IEdgeGatewayService.class).announceGatewayHostReady(gatewayUuid, hostUuid);
    }
}
