/*
 * Stand-in for the WSO2 Identity Server admin-service client stub of the same name (host
 * stand-in, see README). Not product code. Calls go to the identity server stand-in through
 * Axis2 (stubs.wso2.AdminServiceStub).
 */
package org.wso2.carbon.user.mgt.stub;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.wso2.carbon.user.mgt.stub.types.carbon.FlaggedName;
import org.wso2.carbon.user.mgt.stub.types.carbon.UIPermissionNode;

import stubs.wso2.AdminServiceStub;

public class UserAdminStub extends AdminServiceStub {

    private static final Class<UserAdminUserAdminException> FAULT = UserAdminUserAdminException.class;

    public UserAdminStub(String endpoint) throws AxisFault {
        super(endpoint);
    }

    public FlaggedName[] getAllRolesNames(String filter, int limit) throws RemoteException, UserAdminUserAdminException {
        return flaggedNames(call(FAULT, "getAllRolesNames", "filter", filter, "limit", limit));
    }

    public FlaggedName[] getRolesOfUser(String userName, String filter, int limit)
            throws RemoteException, UserAdminUserAdminException {
        return flaggedNames(call(FAULT, "getRolesOfUser", "userName", userName, "filter", filter, "limit", limit));
    }

    public void addRole(String roleName, String[] userList, String[] permissions, boolean isSharedRole)
            throws RemoteException, UserAdminUserAdminException {
        call(FAULT, "addRole", "roleName", roleName, "userList", userList, "permissions", permissions,
                "isSharedRole", isSharedRole);
    }

    public String[] listUsers(String filter, int limit) throws RemoteException, UserAdminUserAdminException {
        return texts(call(FAULT, "listUsers", "filter", filter, "limit", limit), "return");
    }

    /**
     * The stand-in's users have no claims; the callers give none.
     */
    public void addUser(String userName, String password, String[] roles, Object[] claims, String profileName)
            throws RemoteException, UserAdminUserAdminException {
        // The claims argument is never sent in this stub, unlike the WSO2 stub, which passes the
        // claim values along with the new user.
        call(FAULT, "addUser", "userName", userName, "password", password, "roles", roles, "profileName", profileName);
    }

    public void deleteUser(String userName) throws RemoteException, UserAdminUserAdminException {
        call(FAULT, "deleteUser", "userName", userName);
    }

    /**
     * The permission tree with the role's permissions selected, or null when there is none.
     */
    public UIPermissionNode getRolePermissions(String roleName) throws RemoteException, UserAdminUserAdminException {
        List<OMElement> nodes = children(call(FAULT, "getRolePermissions", "roleName", roleName), "return");
        return nodes.isEmpty() ? null : node(nodes.get(0));
    }

    private static UIPermissionNode node(OMElement element) {
        UIPermissionNode node = new UIPermissionNode();
        node.setResourcePath(text(element, "resourcePath"));
        node.setSelected(Boolean.parseBoolean(text(element, "selected")));
        List<OMElement> children = children(element, "nodeList");
        UIPermissionNode[] nodeList = new UIPermissionNode[children.size()];
        for (int i = 0; i < nodeList.length; i++) {
            nodeList[i] = node(children.get(i));
        }
        node.setNodeList(nodeList);
        return node;
    }

    /**
     * Only the name and the selected flag are read, unlike the WSO2 stub, whose FlaggedName
     * carries more, such as whether the item is editable.
     */
    private static FlaggedName[] flaggedNames(OMElement response) {
        List<OMElement> elements = children(response, "return");
        FlaggedName[] names = new FlaggedName[elements.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new FlaggedName();
            names[i].setItemName(text(elements.get(i), "itemName"));
            names[i].setSelected(Boolean.parseBoolean(text(elements.get(i), "selected")));
        }
        return names;
    }
}
