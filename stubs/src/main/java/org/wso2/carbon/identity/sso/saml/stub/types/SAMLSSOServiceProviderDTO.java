/*
 * Stand-in for the WSO2 Identity Server admin-service data type of the same name (host stand-in,
 * see README). Not product code.
 */
package org.wso2.carbon.identity.sso.saml.stub.types;

/**
 * The WSO2 type holds more settings, such as a certificate alias, that this stub lacks.
 */
public class SAMLSSOServiceProviderDTO {

    private String issuer;
    private String assertionConsumerUrl;
    private String logoutURL;
    private boolean doValidateSignatureInRequests;

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getAssertionConsumerUrl() {
        return assertionConsumerUrl;
    }

    public void setAssertionConsumerUrl(String assertionConsumerUrl) {
        this.assertionConsumerUrl = assertionConsumerUrl;
    }

    public String getLogoutURL() {
        return logoutURL;
    }

    public void setLogoutURL(String logoutURL) {
        this.logoutURL = logoutURL;
    }

    public boolean getDoValidateSignatureInRequests() {
        return doValidateSignatureInRequests;
    }

    public void setDoValidateSignatureInRequests(boolean doValidateSignatureInRequests) {
        this.doValidateSignatureInRequests = doValidateSignatureInRequests;
    }
}
