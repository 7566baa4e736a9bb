/*
 * Names the kinds of facade failure: remote, logout authentication, user and properties
 * administration, identity SSO, and no matching role.
 */
package com.mimenex.edge.webservice.facade.exception;

public enum WSO2FacadeExceptionCode
{
  WSO2_REMOTE_EXCEPTION, WSO2_LOGOUT_AUTHENTICATION_EXCEPTION, WSO2_USER_ADMIN_EXCEPTION, WSO2_PROPERTIES_ADMIN_EXCEPTION, WSO2_IDENTITY_SSO_EXCEPTION, WSO2_CANNOT_MATCH_ANY_ROLE;
}
