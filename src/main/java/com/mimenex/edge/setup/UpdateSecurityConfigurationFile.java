/*
 * Rewrites the consumer, logout and IdP URLs in the facade's SecurityServiceConfiguration.xml,
 * then starts a chain of WSO2 setup steps through java.util.Observable. The constructor registers
 * six observers, and update() notifies them after the file step. When the user has customized the
 * configuration, the file is left unchanged and only HOSTNAME is taken from it.
 */
package com.mimenex.edge.setup;

import com.mimenex.edge.sso.saml2.FacadeConfiguration;

import org.w3c.dom.Document;

public class UpdateSecurityConfigurationFile extends AbstractUpdateWSO2
{
    /**
     * Loaded once when the class loads, so the customization flag and host name are the ones
     * present at that time.
     */
    private static FacadeConfiguration facadeConfiguration = FacadeConfiguration.load();

    public UpdateSecurityConfigurationFile()
    {
        addObserver(new UpdateIdentityServiceLogOnInfo());
        addObserver(new UpdateWSO2UserMgtXMLFile());
        addObserver(new UpdateWSO2Datasource());
        addObserver(new UpdateWSO2CarbonXMLFile());
        addObserver(new CreatePrivatePasswordFileForKeystore());
        addObserver(new EncryptPasswordsWithCipherTool());
    }

    public void update()
    {
        logger.info("Update SecurityServiceConfiguration.xml: Begin");
        if (!facadeConfiguration.isUserCustomized())
        {
            logger.info("Update SecurityServiceConfiguration.xml: userCustomized is false");
            // Update Facade SecurityConfig
            String facadeConfig = new StringBuilder().append(basePath).append(
                    "Configuration\\").append("SecurityServiceConfiguration.xml")
                    .toString();
            Document facadeConfigDom = getDomfromFile(facadeConfig);
            logger.info("The file path: "+facadeConfig);
            changeTextByTag(facadeConfigDom, "consumerUrl", getConsumerUrl());
            logger.info("ConsumerUrl = "+getConsumerUrl());
            changeTextByTag(facadeConfigDom, "logoutCallbackUrl", getCustomLogoutUrl());
            logger.info("LogoutCallbackUrl = "+getCustomLogoutUrl());
            changeTextByTag(facadeConfigDom, "idpUrl", getIDPUrl());
            logger.info("IDPUrl = "+getIDPUrl());
            saveXml(facadeConfig, facadeConfigDom);
        }
        else
        {
            logger.info("Update SecurityServiceConfiguration.xml: userCustomized is true");
            // The shared HOSTNAME is set before the observers are notified.
            HOSTNAME = facadeConfiguration.getHostname();
        }
        logger.info("Update SecurityServiceConfiguration.xml: Finish");
        // Notify the registered observers
        logger.info("Notify abservers to do update: Start");
        // setChanged is required: without it, notifyObservers returns without calling any
        // observer.
        setChanged();
        notifyObservers();
        logger.info("Notify abservers to do update: Finished");
    }
}
