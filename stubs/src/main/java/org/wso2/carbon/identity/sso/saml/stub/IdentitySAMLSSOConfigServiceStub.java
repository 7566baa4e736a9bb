/*
 * Stand-in for the WSO2 Identity Server admin-service client stub of the same name (host
 * stand-in, see README). Not product code. Calls go to the identity server stand-in through
 * Axis2 (stubs.wso2.AdminServiceStub).
 */
package org.wso2.carbon.identity.sso.saml.stub;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.wso2.carbon.identity.sso.saml.stub.types.SAMLSSOServiceProviderDTO;
import org.wso2.carbon.identity.sso.saml.stub.types.SAMLSSOServiceProviderInfoDTO;

import stubs.wso2.AdminServiceStub;

public class IdentitySAMLSSOConfigServiceStub extends AdminServiceStub {

    private static final Class<IdentitySAMLSSOConfigServiceIdentityException> FAULT =
            IdentitySAMLSSOConfigServiceIdentityException.class;

    public IdentitySAMLSSOConfigServiceStub(String endpoint) throws AxisFault {
        super(endpoint);
    }

    public SAMLSSOServiceProviderInfoDTO getServiceProviders()
            throws RemoteException, IdentitySAMLSSOConfigServiceIdentityException {
        List<OMElement> elements = children(call(FAULT, "getServiceProviders"), "return");
        SAMLSSOServiceProviderDTO[] providers = new SAMLSSOServiceProviderDTO[elements.size()];
        for (int i = 0; i < providers.length; i++) {
            providers[i] = new SAMLSSOServiceProviderDTO();
            providers[i].setIssuer(text(elements.get(i), "issuer"));
            providers[i].setAssertionConsumerUrl(text(elements.get(i), "assertionConsumerUrl"));
            providers[i].setLogoutURL(text(elements.get(i), "logoutURL"));
            providers[i].setDoValidateSignatureInRequests(
                    Boolean.parseBoolean(text(elements.get(i), "doValidateSignatureInRequests")));
        }
        SAMLSSOServiceProviderInfoDTO info = new SAMLSSOServiceProviderInfoDTO();
        info.setServiceProviders(providers);
        return info;
    }

    public boolean removeServiceProvider(String issuer)
            throws RemoteException, IdentitySAMLSSOConfigServiceIdentityException {
        return Boolean.parseBoolean(text(call(FAULT, "removeServiceProvider", "issuer", issuer), "return"));
    }

    public boolean addRPServiceProvider(SAMLSSOServiceProviderDTO provider)
            throws RemoteException, IdentitySAMLSSOConfigServiceIdentityException {
        // Only the issuer, consumer URL, logout URL and signature flag are sent, unlike the WSO2
        // stub, which sends the whole provider with its other settings.
        return Boolean.parseBoolean(text(call(FAULT, "addRPServiceProvider", "issuer", provider.getIssuer(),
                "assertionConsumerUrl", provider.getAssertionConsumerUrl(), "logoutURL", provider.getLogoutURL(),
                "doValidateSignatureInRequests", provider.getDoValidateSignatureInRequests()), "return"));
    }
}
