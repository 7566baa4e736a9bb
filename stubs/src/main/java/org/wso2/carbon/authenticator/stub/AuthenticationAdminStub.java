/*
 * Stand-in for the WSO2 Identity Server admin-service client stub of the same name (host
 * stand-in, see README). Not product code. Calls go to the identity server stand-in through
 * Axis2 (stubs.wso2.AdminServiceStub).
 */
package org.wso2.carbon.authenticator.stub;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

import stubs.wso2.AdminServiceStub;

public class AuthenticationAdminStub extends AdminServiceStub {

    /**
     * The session is managed, so logout() sends the cookie that login() was given.
     */
    public AuthenticationAdminStub(String endpoint) throws AxisFault {
        super(endpoint);
        _getServiceClient().getOptions().setManageSession(true);
    }

    public boolean login(String username, String password, String remoteAddress)
            throws RemoteException, LoginAuthenticationExceptionException {
        return Boolean.parseBoolean(text(call(LoginAuthenticationExceptionException.class, "login", "username", username,
                "password", password, "remoteAddress", remoteAddress), "return"));
    }

    public void logout() throws RemoteException, LogoutAuthenticationExceptionException {
        call(LogoutAuthenticationExceptionException.class, "logout");
    }
}
