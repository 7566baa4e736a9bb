/*
 * Stand-in for the WSO2 Identity Server admin-service fault of the same name (host stand-in, see
 * README). Not product code.
 */
package org.wso2.carbon.identity.sso.saml.stub;

/**
 * Lacks the getFaultMessage of the Axis2-generated WSO2 class.
 */
public class IdentitySAMLSSOConfigServiceIdentityException extends Exception {

    private static final long serialVersionUID = 1L;

    public IdentitySAMLSSOConfigServiceIdentityException(String message) {
        super(message);
    }
}
