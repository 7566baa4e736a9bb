/*
 * Declares the remote operations of a SOAP web service: ending a session, and listing roles or
 * permissions for a user name or a role name; each call may throw WSO2FacadeException.
 */
package com.mimenex.edge.webservice.facade;

import com.mimenex.edge.rbac.model.Permission;
import com.mimenex.edge.rbac.model.Role;
import com.mimenex.edge.webservice.facade.exception.WSO2FacadeException;

import java.util.List;

import javax.jws.WebService;

/**
 * Must equal the namespace the client factory uses to build its service and port names.
 */
@WebService(targetNamespace = "http://facade.webservice.edge.mimenex.com/")
public interface IWSO2ServiceFacade
{
  public abstract void logout()
    throws WSO2FacadeException;

  public abstract List<Role> getRoles(String userName)
    throws WSO2FacadeException;

  public abstract List<Permission> getUserAllPermissions(String userName)
    throws WSO2FacadeException;

  public abstract List<Permission> getRolePermissions(String roleName)
    throws WSO2FacadeException;
}
