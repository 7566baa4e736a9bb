/*
 * Serves role and permission lookups backed by the WSO2 user admin service. Each public operation
 * first reads the Edge account through a native call, logs into the authentication admin service
 * with it, and copies that session's cookie onto the user admin stub so the following calls run in
 * the authenticated session. Role lookups skip the everyone role and walk each role's permission
 * tree, keeping selected nodes whose resource path ends with a known PermissionIdentity name.
 * getUserAllPermissions merges these across all of a user's roles without duplicates.
 */
package com.mimenex.edge.webservice.facade.impl;

import com.mimenex.edge.message.util.MessageUtils;
import com.mimenex.edge.rbac.model.Permission;
import com.mimenex.edge.rbac.model.PermissionIdentity;
import com.mimenex.edge.rbac.model.Role;
import com.mimenex.edge.rbac.model.RoleCategory;
import com.mimenex.edge.util.WindowsRegistryUtils;
import com.mimenex.edge.webservice.facade.IWSO2ServiceFacade;
import com.mimenex.edge.webservice.facade.WSO2StubFactory;
import com.mimenex.edge.webservice.facade.exception.WSO2FacadeException;
import com.mimenex.edge.webservice.facade.exception.WSO2FacadeExceptionCode;
import com.ca.mimenex.edge.app.base.jni.BaseWSJNI;
import com.ca.mimenex.edge.webservice.jni.model.EdgeAccount;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jws.WebService;

import org.apache.axis2.context.ServiceContext;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.wso2.carbon.authenticator.stub.AuthenticationAdminStub;
import org.wso2.carbon.authenticator.stub.LoginAuthenticationExceptionException;
import org.wso2.carbon.authenticator.stub.LogoutAuthenticationExceptionException;
import org.wso2.carbon.user.mgt.stub.UserAdminStub;
import org.wso2.carbon.user.mgt.stub.UserAdminUserAdminException;
import org.wso2.carbon.user.mgt.stub.types.carbon.FlaggedName;
import org.wso2.carbon.user.mgt.stub.types.carbon.UIPermissionNode;

@WebService(endpointInterface = "com.mimenex.edge.webservice.facade.IWSO2ServiceFacade")
public class WSO2ServiceFacadeImpl implements IWSO2ServiceFacade {
	/**
	 * Read from the registry once, at class load; both service endpoint URLs are built by
	 * appending a path to it.
	 */
	private static final String WSO2_URL = WindowsRegistryUtils.getWSO2Url();

	private static final Logger logger = Logger.getLogger(WSO2ServiceFacadeImpl.class);
	/**
	 * Passed as the third argument of every login call.
	 */
	private static final String HOST = "localhost";

	/**
	 * Upper bound passed with each role query, so at most this many role names come back for one
	 * user.
	 */
	private final static int LIMIT = 100;

	/**
	 * Stays null until the first public call, then keeps whichever stub the factory returned on
	 * that call's thread.
	 */
	private AuthenticationAdminStub authenticationAdminStub;
	private UserAdminStub userAdminStub;

	/**
	 * Must run before any userAdminStub call, because it both creates the stubs and attaches the
	 * session cookie they need; returns that cookie.
	 */
	private String internalLogin(String username, String password)
			throws WSO2FacadeException {
		if (authenticationAdminStub == null) {
			authenticationAdminStub = WSO2StubFactory.getAuthenticationAdminStub(WSO2_URL
					+ "/services/AuthenticationAdmin");
		}

		if (userAdminStub == null) {
			userAdminStub = WSO2StubFactory.getUserAdminStub(WSO2_URL + "/services/UserAdmin");
		}

		String sessionCookie = "";
		try {
			boolean result = authenticationAdminStub.login(username, password, HOST);
			if (!result) {
				// Thrown inside the try, so it is caught below and wrapped with the same
				// remote-exception code as transport errors.
				throw new LoginAuthenticationExceptionException("Login Unsuccessful. Return false as a login status by Server");
			} else {
				logger.info("Login Successful");
				// reuse the authenticated session cookie for the user admin service
				ServiceContext serviceContext = authenticationAdminStub
						._getServiceClient().getLastOperationContext()
						.getServiceContext();
				sessionCookie = (String) serviceContext
						.getProperty(HTTPConstants.COOKIE_STRING);
				// Session management plus the cookie makes the user admin stub send the
				// authenticated session; without it user admin calls would carry no login.
				userAdminStub._getServiceClient().getOptions()
						.setManageSession(true);
				userAdminStub._getServiceClient().getOptions()
						.setProperty(HTTPConstants.COOKIE_STRING, sessionCookie);
				if (logger.isDebugEnabled()) {
					logger.debug("SessionCookie obtained");
				}
			}
		} catch (RemoteException e) {
			logger.error("remote exception",e);
			throw new WSO2FacadeException(WSO2FacadeExceptionCode.WSO2_REMOTE_EXCEPTION.toString(), e.getMessage());
		} catch (LoginAuthenticationExceptionException e) {
			logger.error("login authentication exception", e);
			throw new WSO2FacadeException(WSO2FacadeExceptionCode.WSO2_REMOTE_EXCEPTION.toString(), e.getMessage());
		}
		return sessionCookie;
	}

	public void logout() throws WSO2FacadeException {
		EdgeAccount account = getEdgeAccount();
		// A fresh login always happens first, so the logout below ends the session this call just
		// opened.
		internalLogin(getAuthenticationUsername(account), account.getPassword());
		try {
			authenticationAdminStub.logout();
		} catch (RemoteException e) {
			logger.error("remote exception",e);
			throw new WSO2FacadeException(WSO2FacadeExceptionCode.WSO2_REMOTE_EXCEPTION.toString(), e.getMessage());
		} catch (LogoutAuthenticationExceptionException e) {
			logger.error("logout exception",e);
			throw new WSO2FacadeException(WSO2FacadeExceptionCode.WSO2_LOGOUT_AUTHENTICATION_EXCEPTION.toString(), e.getMessage());
		}
		logger.info("log out");
	}

	public List<Role> getRoles(String username) throws WSO2FacadeException {
		EdgeAccount account = getEdgeAccount();
		internalLogin(getAuthenticationUsername(account), account.getPassword());
		List<Role> roles = new ArrayList<Role>();
		try {
			// The "*" filter matches every role name; the service flags which of the returned
			// names the user actually holds.
			FlaggedName[] flaggedNames = userAdminStub.getRolesOfUser(username,"*", LIMIT);
			if (flaggedNames != null && flaggedNames.length > 0) {
				for (FlaggedName flaggedName : flaggedNames) {
					// Unselected entries are roles the user does not have and are ignored.
					if (flaggedName.getSelected()) {
						String roleName = flaggedName.getItemName();
						if ("Internal/everyone".equals(roleName)) {
							continue;
						}
						Role role = new Role();
						role.setName(roleName);
						// The category may be null when the name matches no known category.
						role.setRoleCategory(parseRoleNameToCategory(roleName));
						// One extra remote call per role; a null tree leaves the role's
						// permissions unset.
						UIPermissionNode node = userAdminStub.getRolePermissions(role.getName());
						if (node != null) {
							List<Permission> permissions = new ArrayList<Permission>();
							getSelectedPermissions(permissions, node);
							role.setPermissions(permissions);
						}
						roles.add(role);
					}
				}
			}
		} catch (RemoteException e) {
			logger.error("remote exception",e);
			throw new WSO2FacadeException(WSO2FacadeExceptionCode.WSO2_REMOTE_EXCEPTION.toString(), e.getMessage());
		} catch (UserAdminUserAdminException ex) {
			logger.error("user admin webservice exception", ex);
			throw new WSO2FacadeException(WSO2FacadeExceptionCode.WSO2_USER_ADMIN_EXCEPTION.toString(), ex.getMessage());
		}
		return roles;
	}
	
	// a domain of "." denotes a local account
	private String getAuthenticationUsername(EdgeAccount account){
		String username = account.getUserName();
		String domain = account.getDomain();
		// For example domain "CORP" and user "bob" give "CORP\bob", while domain "." gives just
		// "bob".
		if(!".".equals(domain)){
			username = domain + "\\" + username;
		}
		return username;
	}

	public List<Permission> getRolePermissions(String roleName)throws WSO2FacadeException {
		EdgeAccount account = getEdgeAccount();
		internalLogin(getAuthenticationUsername(account), account.getPassword());
		List<Permission> returnPermissions = new ArrayList<Permission>();
		try {
			UIPermissionNode node = userAdminStub.getRolePermissions(roleName);
			if (node != null) {
				getSelectedPermissions(returnPermissions, node);
			}
		} catch (RemoteException e) {
			logger.error("remote exception",e);
			throw new WSO2FacadeException(WSO2FacadeExceptionCode.WSO2_REMOTE_EXCEPTION.toString(), e.getMessage());
		} catch (UserAdminUserAdminException ex) {
			logger.error("user admin webservice exception", ex);
			throw new WSO2FacadeException(WSO2FacadeExceptionCode.WSO2_USER_ADMIN_EXCEPTION.toString(), ex.getMessage());
		}
		return returnPermissions;
	}
	
	private EdgeAccount getEdgeAccount(){
		EdgeAccount account = new EdgeAccount();
		// The native call fills the fields of the empty object passed in; a new account is read
		// for every operation.
		BaseWSJNI.getEdgeAccount(account);
		return account;
	}
	
	public List<Permission> getUserAllPermissions(String username) throws WSO2FacadeException {
		// Calls getRoles, which performs its own login, so no separate login is needed here.
		List<Role> roles = getRoles(username);
		// The set drops a permission granted by more than one role, relying on Permission
		// equality; the returned list order is not defined.
		Set<Permission> filterPermissions = new HashSet<Permission>();
		if(CollectionUtils.isNotEmpty(roles)){
			for(Role role: roles){
				filterPermissions.addAll(role.getPermissions());
			}
		}
		List<Permission> returnPermissions = new ArrayList<Permission>();
		returnPermissions.addAll(filterPermissions);
		return returnPermissions;
	}

	/**
	 * Depth-first walk that appends to the given list: a node's own matches are added before those
	 * of its children.
	 */
	private void getSelectedPermissions(List<Permission> permissions,UIPermissionNode node) {
		if (node.getSelected()) {
			PermissionIdentity[] perms = PermissionIdentity.values();
			for (PermissionIdentity identity : perms) {
				// Suffix match on the trimmed path: a path such as ".../x/ABC" matches an identity
				// whose name is "ABC", and one node may add several identities if several names
				// are suffixes.
				if (node.getResourcePath().trim().endsWith(identity.toString())) {
					permissions.add(new Permission(identity));
				}
			}
		}

		// Children are visited whether or not the parent node is selected.
		if (node.getNodeList() != null && node.getNodeList().length > 0) {
			for (UIPermissionNode childNode : node.getNodeList()) {
				getSelectedPermissions(permissions, childNode);
			}
		}
	}
	
	private RoleCategory parseRoleNameToCategory(String roleName){
		// Only the admin role is matched case-insensitively against a fixed name.
		if("admin".equalsIgnoreCase(roleName)){
			return RoleCategory.ROLE_ADMIN;
		}
		for(RoleCategory roleCategory: RoleCategory.values()){
			if(roleCategory == RoleCategory.ROLE_ADMIN){
				continue;
			}
			// Other categories match only when the role name equals the localized message text for
			// that category, so the result depends on the loaded message resources; with no match
			// the method returns null.
			if(roleName.equals(MessageUtils.getString(roleCategory.getI18nKey()))){
				return roleCategory;
			}
		}
		return null;
	}
}
