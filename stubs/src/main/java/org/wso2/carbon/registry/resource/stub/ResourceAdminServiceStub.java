/*
 * Stand-in for the WSO2 Identity Server admin-service client stub of the same name (host
 * stand-in, see README). Not product code. Calls go to the identity server stand-in through
 * Axis2 (stubs.wso2.AdminServiceStub).
 */
package org.wso2.carbon.registry.resource.stub;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

import stubs.wso2.AdminServiceStub;

public class ResourceAdminServiceStub extends AdminServiceStub {

    public ResourceAdminServiceStub(String endpoint) throws AxisFault {
        super(endpoint);
    }

    /**
     * The paths of the collection's children; a missing collection is a fault "Resource does not
     * exist at path ...".
     */
    public String[] getCollectionContent(String path) throws RemoteException {
        return texts(call(null, "getCollectionContent", "path", path), "return");
    }

    /**
     * Creates the collection parentPath/name (and missing parents); returns its path.
     */
    public String addCollection(String parentPath, String collectionName, String mediaType, String description)
            throws RemoteException {
        return text(call(null, "addCollection", "parentPath", parentPath, "collectionName", collectionName,
                "mediaType", mediaType, "description", description), "return");
    }
}
