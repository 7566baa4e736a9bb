/*
 * Holds the SAML single sign-on settings as a JAXB-bound bean that is saved to one XML file under
 * the installation directory. load reads that file or falls back to a default instance, and save
 * writes the current field values back; both find the file through getFacadeConfigurationFilePath.
 * getHostname and getUDPLoginUrl slice the stored consumer URL as a string, so they depend on its
 * shape. main prints a sample configuration as XML and then loads the installed one.
 */
package com.mimenex.edge.sso.saml2;

import com.mimenex.edge.util.WindowsRegistryUtils;

import java.io.File;
import java.io.StringWriter;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SecurityServiceConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class FacadeConfiguration
{
    public static final String SETTING_FILE_NAME = "SecurityServiceConfiguration.xml";
    
    private boolean userCustomized;
    
    private String certificatePath;
    
    private boolean enableSSOLogin;
    
    private String loginUrl;
    
    private String ssoUrl;
    
    private String issureId;
    
    /**
     * Source for getHostname and getUDPLoginUrl. Both parse it each time rather than keeping the
     * host or base URL separately.
     */
    private String consumerUrl;
    
    private String logoutCallbackUrl;
    
    private String idpUrl;
    
    private boolean enableSLO;
    
    private String logoutUrl;
    
    private boolean enableRequestSigning;
    
    private boolean enableResponseSigning;
    
    private boolean enableAssertionSigning;
    
    private boolean enableAssertionEncryption;
    
    private boolean enableForceAuthentication;
    
    private String keyStorePassword;
    
    private String idPCertAlias;
    
    private String privateKeyAlias;
    
    private String privateKeyPassword;
    
    private String attributeConsumingServiceIndex;
    
    /**
     * Kept as a fully qualified class name string; nothing in this class loads or checks it.
     */
    private String ssoCredentialImplClass;

    public boolean isUserCustomized()
    {
        return userCustomized;
    }

    public void setUserCustomized(boolean userConfigured)
    {
        this.userCustomized = userConfigured;
    }

    public String getCertificatePath()
    {
        return certificatePath;
    }

    public void setCertificatePath(String certificatePath)
    {
        this.certificatePath = certificatePath;
    }

    public boolean isEnableSSOLogin()
    {
        return enableSSOLogin;
    }

    public void setEnableSSOLogin(boolean enableSSOLogin)
    {
        this.enableSSOLogin = enableSSOLogin;
    }

    public String getLoginUrl()
    {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl)
    {
        this.loginUrl = loginUrl;
    }

    public String getSsoUrl()
    {
        return ssoUrl;
    }

    public void setSsoUrl(String ssoUrl)
    {
        this.ssoUrl = ssoUrl;
    }

    public String getIssureId()
    {
        return issureId;
    }

    public void setIssureId(String issureId)
    {
        this.issureId = issureId;
    }

    public String getConsumerUrl()
    {
        return consumerUrl;
    }

    public void setConsumerUrl(String consumerUrl)
    {
        this.consumerUrl = consumerUrl;
    }

    public String getLogoutCallbackUrl()
    {
        return logoutCallbackUrl;
    }

    public void setLogoutCallbackUrl(String logoutCallbackUrl)
    {
        this.logoutCallbackUrl = logoutCallbackUrl;
    }

    public String getIdpUrl()
    {
        return idpUrl;
    }

    public void setIdpUrl(String idpUrl)
    {
        this.idpUrl = idpUrl;
    }

    public boolean isEnableSLO()
    {
        return enableSLO;
    }

    public void setEnableSLO(boolean enableSLO)
    {
        this.enableSLO = enableSLO;
    }

    public String getLogoutUrl()
    {
        return logoutUrl;
    }

    public void setLogoutUrl(String logoutUrl)
    {
        this.logoutUrl = logoutUrl;
    }

    public boolean isEnableRequestSigning()
    {
        return enableRequestSigning;
    }

    public void setEnableRequestSigning(boolean enableRequestSigning)
    {
        this.enableRequestSigning = enableRequestSigning;
    }

    public boolean isEnableResponseSigning()
    {
        return enableResponseSigning;
    }

    public void setEnableResponseSigning(boolean enableResponseSigning)
    {
        this.enableResponseSigning = enableResponseSigning;
    }

    public boolean isEnableAssertionSigning()
    {
        return enableAssertionSigning;
    }

    public void setEnableAssertionSigning(boolean enableAssertionSigning)
    {
        this.enableAssertionSigning = enableAssertionSigning;
    }

    public boolean isEnableAssertionEncryption()
    {
        return enableAssertionEncryption;
    }

    public void setEnableAssertionEncryption(boolean enableAssertionEncryption)
    {
        this.enableAssertionEncryption = enableAssertionEncryption;
    }

    public boolean isEnableForceAuthentication()
    {
        return enableForceAuthentication;
    }

    public void setEnableForceAuthentication(boolean enableForceAuthentication)
    {
        this.enableForceAuthentication = enableForceAuthentication;
    }

    public String getKeyStorePassword()
    {
        return keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword)
    {
        this.keyStorePassword = keyStorePassword;
    }

    public String getIdPCertAlias()
    {
        return idPCertAlias;
    }

    public void setIdPCertAlias(String idPCertAlias)
    {
        this.idPCertAlias = idPCertAlias;
    }

    public String getPrivateKeyAlias()
    {
        return privateKeyAlias;
    }

    public void setPrivateKeyAlias(String privateKeyAlias)
    {
        this.privateKeyAlias = privateKeyAlias;
    }

    public String getPrivateKeyPassword()
    {
        return privateKeyPassword;
    }

    public void setPrivateKeyPassword(String privateKeyPassword)
    {
        this.privateKeyPassword = privateKeyPassword;
    }

    public String getAttributeConsumingServiceIndex()
    {
        return attributeConsumingServiceIndex;
    }

    public void setAttributeConsumingServiceIndex(String attributeConsumingServiceIndex)
    {
        this.attributeConsumingServiceIndex = attributeConsumingServiceIndex;
    }

    public String getSsoCredentialImplClass()
    {
        return ssoCredentialImplClass;
    }

    public void setSsoCredentialImplClass(String ssoCredentialImplClass)
    {
        this.ssoCredentialImplClass = ssoCredentialImplClass;
    }
    
    public String getHostname() {
    	String consumerUrl = getConsumerUrl();
    	
    	int beginIndex = consumerUrl.indexOf("://") + 3;
    	// The last colon in the URL ends the host; without a port, the path does.
    	int lastIndex = consumerUrl.lastIndexOf(":");
    	// A colon before beginIndex can only belong to the scheme, so it cannot mark a port.
    	if (lastIndex < beginIndex) {
    		lastIndex = consumerUrl.indexOf("/", beginIndex);
    	}
    	
    	return consumerUrl.substring(beginIndex, lastIndex);
    }
    
    public String getUDPLoginUrl() {
    	return consumerUrl == null ? null : consumerUrl.substring(0, consumerUrl.indexOf("/sso"));
    }
    
    /**
     * Never returns null. A missing file and any unmarshalling failure both give a fresh instance
     * with false flags and null strings, and a failure only leaves its message on standard error.
     * Each call builds a new object, so changes made on one instance reach another only through
     * save and a later load.
     */
    public static FacadeConfiguration load()
    {
        String settingsFilePath = getFacadeConfigurationFilePath();

        FacadeConfiguration settings = null;

        File settingFile = new File(settingsFilePath);

        if (!settingFile.exists())
        {
            settings = new FacadeConfiguration();
        }
        else
        {
            try {
                settings = JAXB.unmarshal(settingFile, FacadeConfiguration.class);
            }catch (Exception e){
                System.err.println(e.getMessage());
                settings = new FacadeConfiguration();
            }
        }
        return settings;
    }

    /**
     * Overwrites the file that load reads, writing every field. Marshalling errors are not caught
     * here, unlike in load.
     */
    public void save()
    {
        File settingsFile = new File(getFacadeConfigurationFilePath());
        
        JAXB.marshal(this, settingsFile);
    }
    
    /**
     * The installation path is joined without adding a separator, so it must already end with one
     * for the result to land inside the Configuration folder. The backslash ties this layout to
     * Windows paths.
     */
    public static String getFacadeConfigurationFilePath()
    {
        return  WindowsRegistryUtils.getUDPInstallationPath() + "Configuration\\" + SETTING_FILE_NAME;
    }
    
    /**
     * Builds a sample configuration and prints its XML to standard output without saving it. The
     * load that follows therefore reads whatever file is installed, not this sample; with no file,
     * both printed lines are null.
     */
    public static void main(String[] args) {
		FacadeConfiguration setting = new FacadeConfiguration();
		
		setting.setUserCustomized(false);
		setting.setEnableSSOLogin(true);
		setting.setLoginUrl("/");
		setting.setSsoUrl("samlsso");
		setting.setIssureId("com.mimenex.edge");
		setting.setConsumerUrl("http://localhost:8015/sso/login/callback");
		setting.setLogoutCallbackUrl("http://localhost:8015/sso/logout/callback");
		setting.setIdpUrl("https://localhost:9443/samlsso");
		setting.setEnableSLO(true);
		setting.setLogoutUrl("logout");
		setting.setEnableRequestSigning(true);
		setting.setEnableResponseSigning(true);
		setting.setEnableAssertionSigning(true);
		setting.setEnableAssertionEncryption(false);
		
		setting.setKeyStorePassword("wso2carbon");
		setting.setIdPCertAlias("wso2carbon");
		setting.setPrivateKeyAlias("wso2carbon");
		setting.setPrivateKeyPassword("wso2carbon");
		setting.setAttributeConsumingServiceIndex("25798655");
		
		setting.setSsoCredentialImplClass("com.mimenex.edge.sso.saml2.SSOKeyStoreCredential");
		
		// Marshalling to a StringWriter uses the same field mapping as save without touching the
		// settings file.
		StringWriter writer = new StringWriter();
		JAXB.marshal(setting, writer);
		
		System.out.println(writer.toString());
		
		FacadeConfiguration loadedSetting = FacadeConfiguration.load();
		
		System.out.println(loadedSetting.getConsumerUrl());
		System.out.println(loadedSetting.getUDPLoginUrl());
	}
}
