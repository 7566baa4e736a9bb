/*
 * Stand-in for the WSO2 Identity Server admin-service client stub of the same name (host
 * stand-in, see README). Not product code. Calls go to the identity server stand-in through
 * Axis2 (stubs.wso2.AdminServiceStub).
 */
package org.wso2.carbon.registry.properties.stub;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

import stubs.wso2.AdminServiceStub;

public class PropertiesAdminServiceStub extends AdminServiceStub {

    private static final Class<PropertiesAdminServiceRegistryExceptionException> FAULT =
            PropertiesAdminServiceRegistryExceptionException.class;

    public PropertiesAdminServiceStub(String endpoint) throws AxisFault {
        super(endpoint);
    }

    public void setProperty(String path, String name, String value)
            throws RemoteException, PropertiesAdminServiceRegistryExceptionException {
        call(FAULT, "setProperty", "path", path, "name", name, "value", value);
    }

    public void removeProperty(String path, String name)
            throws RemoteException, PropertiesAdminServiceRegistryExceptionException {
        call(FAULT, "removeProperty", "path", path, "name", name);
    }
}
