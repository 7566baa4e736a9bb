/*
 * Stand-in for the WSO2 Identity Server admin-service data type of the same name (host stand-in,
 * see README). Not product code.
 */
package org.wso2.carbon.identity.sso.saml.stub.types;

public class SAMLSSOServiceProviderInfoDTO {

    private SAMLSSOServiceProviderDTO[] serviceProviders;

    public SAMLSSOServiceProviderDTO[] getServiceProviders() {
        return serviceProviders;
    }

    public void setServiceProviders(SAMLSSOServiceProviderDTO[] serviceProviders) {
        this.serviceProviders = serviceProviders;
    }
}
