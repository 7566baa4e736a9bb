/*
 * A JAX-WS endpoint with two kinds of methods. The authentication methods compare callers with the
 * auth UUID in the console data or with the console account read through the native facade. The
 * gateway methods forward unchanged to the IEdgeGatewayService registered in EdgeFactory.
 * ConsoleDataStore.load runs on every check, so a changed UUID takes effect at once. The checks
 * are static and share no instance state, while uuid and the D2D targets belong to each endpoint
 * instance.
 */
package com.ca.mimenex.edge.app.base.webservice;

import com.ca.arcflash.webservice.toedge.IEdgeCM4D2D;
import com.ca.mimenex.edge.app.base.dao.ConsoleDataStore;
import com.ca.mimenex.edge.app.base.dao.DaoException;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayConnectInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatParam;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatResponse2;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayLoginInfo;
import com.ca.mimenex.edge.app.base.webservice.jni.NativeFacadeImpl;
import com.ca.mimenex.edge.webservice.jni.model.EdgeAccount;
import com.mimenex.edge.common.annotation.NonSecured;

import javax.jws.WebService;

/**
 * The console's web service for its nodes. A node proves itself with the auth UUID that the
 * console handed it, or with the console's account, which answers that UUID. Gateways' calls go
 * to the IEdgeGatewayService bean. On a gateway a subclass sets the D2D service roles to the
 * console's service over the queues and keeps the UUID its nodes validated.
 */
@WebService(endpointInterface = "com.ca.mimenex.edge.app.base.webservice.IEdgeService",
        targetNamespace = "http://webservice.base.app.edge.mimenex.ca.com/", serviceName = "EdgeServiceImpl",
        portName = "EdgeServiceImplPort")
public class EdgeWebServiceImpl implements IEdgeService {

    // Sent as the context of the calls forwarded to the console, which refuses a null one.
    private String uuid = "";

    /**
     * The role-specific targets for node calls, held per endpoint instance and replaced through
     * the public setters.
     */
    private IEdgeCM4D2D d2dService;
    private IEdgeCM4D2D d2dNotifyService;
    private IEdgeCM4D2D d2dChangeProtocolService;
    private IEdgeCM4D2D d2dJobService;
    private IEdgeCM4D2D d2dLicenseService;
    private IEdgeCM4D2D d2dVSphereService;

    public String getUuid() {
        return uuid;
    }

    /**
     * Protected, so outside the package only subclasses can change the value that getUuid reports.
     */
    protected void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setD2dService(IEdgeCM4D2D d2dService) {
        this.d2dService = d2dService;
    }

    public void setD2dNotifyService(IEdgeCM4D2D d2dNotifyService) {
        this.d2dNotifyService = d2dNotifyService;
    }

    public void setD2dChangeProtocolService(IEdgeCM4D2D d2dChangeProtocolService) {
        this.d2dChangeProtocolService = d2dChangeProtocolService;
    }

    public void setD2dJobService(IEdgeCM4D2D d2dJobService) {
        this.d2dJobService = d2dJobService;
    }

    public void setD2dLicenseService(IEdgeCM4D2D d2dLicenseService) {
        this.d2dLicenseService = d2dLicenseService;
    }

    public void setD2dVSphereService(IEdgeCM4D2D d2dVSphereService) {
        this.d2dVSphereService = d2dVSphereService;
    }

    public static boolean isAuthUuid(String uuid) {
        try {
            // Null and empty input are rejected before the store is read. The comparison is exact
            // and case-sensitive. A failed load counts as an invalid UUID, not as a fault, so
            // callers cannot tell a bad UUID from unreadable data.
            return uuid != null && !uuid.isEmpty() && uuid.equals(ConsoleDataStore.load().authUuid);
        } catch (DaoException e) {
            return false;
        }
    }

    @Override
    @NonSecured
    public int validateUserByUUID(String uuid) throws EdgeServiceFault {
        // Success is only ever reported as 0. A mismatch throws a fault with code
        // Common_Service_InvalidAuthUuid, so callers must catch rather than test the number.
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
        // The same test as validateUserByUUID, but it reports failure as 1 instead of throwing.
        // For example, a null UUID gives 1.
        return isAuthUuid(uuid) ? 0 : 1;
    }

    /**
     * Whether the user is the account the console runs with; a null domain is not compared.
     */
    public static boolean isConsoleAccount(String username, String password, String domain) {
        // User name and domain compare case-insensitively, the password exactly. For example,
        // "ADMIN" with a null domain matches a stored "admin" in any domain. A stored account with
        // a null password never matches.
        EdgeAccount account = new NativeFacadeImpl().getEdgeAccount();
        return account != null && account.getUserName().equalsIgnoreCase(username) && account.getPassword() != null
                && account.getPassword().equals(password) && (domain == null || domain.equalsIgnoreCase(account.getDomain()));
    }

    /**
     * The auth UUID for the console's account.
     */
    @Override
    @NonSecured
    public String validateUserByUser(String username, String password, String domain) throws EdgeServiceFault {
        // Wrong credentials and an unreadable store both give Common_Service_General. Only the
        // message tells them apart.
        if (!isConsoleAccount(username, password, domain)) {
            throw EdgeServiceFault.getFault(EdgeServiceErrorCode.Common_Service_General, "The user name or password is not valid.");
        }
        try {
            // Returns the same UUID that isAuthUuid checks, so a caller who logs in this way can
            // then pass validateUserByUUID and checkUserByUUID.
            return ConsoleDataStore.load().authUuid;
        } catch (DaoException e) {
            throw EdgeServiceFault.getFault(EdgeServiceErrorCode.Common_Service_General, e.getMessage());
        }
    }

    @Override
    public GatewayConnectInfo gatewayLogin(GatewayLoginInfo loginInfo) throws EdgeServiceFault {
        // The bean is looked up on every call, so an IEdgeGatewayService must be registered in
        // EdgeFactory before gateways call in. One registered later is still picked up.
        return EdgeFactory.getBean(IEdgeGatewayService.class).gatewayLogin(loginInfo);
    }

    @Override
    public GatewayHostHeartbeatResponse2 gatewayHostHeartbeat(GatewayHostHeartbeatParam param) throws EdgeServiceFault {
        // Passed through unchanged; any fault comes from the registered gateway service.
        return EdgeFactory.getBean(IEdgeGatewayService.class).gatewayHostHeartbeat(param);
    }

    @Override
    public void announceGatewayHostReady(String gatewayUuid, String hostUuid) throws EdgeServiceFault {
        // Both UUIDs are passed as given; the registered service checks them.
        EdgeFactory.getBean(IEdgeGatewayService.class).announceGatewayHostReady(gatewayUuid, hostUuid);
    }
}
