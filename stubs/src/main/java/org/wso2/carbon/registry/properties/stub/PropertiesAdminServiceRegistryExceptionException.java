/*
 * Stand-in for the WSO2 Identity Server admin-service fault of the same name (host stand-in, see
 * README). Not product code.
 */
package org.wso2.carbon.registry.properties.stub;

/**
 * Lacks the getFaultMessage of the Axis2-generated WSO2 class.
 */
public class PropertiesAdminServiceRegistryExceptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public PropertiesAdminServiceRegistryExceptionException(String message) {
        super(message);
    }
}
