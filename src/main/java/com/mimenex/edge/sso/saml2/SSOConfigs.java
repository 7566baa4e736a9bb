package com.mimenex.edge.sso.saml2;

/**
 * The single sign-on settings the filter and the manager work with: the security configuration
 * and, when a message is signed or encrypted, the credential it names.
 */
public class SSOConfigs {

	private static final String SUBJECT_ID_SESSION_ATTRIBUTE_NAME = "Subject";

	private static String keyStore;

	private static FacadeConfiguration configuration;

	private static SSOCredential credential;

	public static void setKeyStore(String keyStorePath) {
		keyStore = keyStorePath;
	}

	public static String getKeyStore() {
		return keyStore;
	}

	public static void initConfig(FacadeConfiguration facadeConfiguration) {
		configuration = facadeConfiguration;
	}

	/**
	 * The issuer, consumer URL and identity server URL must be set; when a message is signed or
	 * encrypted, the credential class must load and read its keys.
	 */
	public static void initCheck() throws SSOException {
		if (configuration.getIssureId() == null || configuration.getConsumerUrl() == null
				|| configuration.getIdpUrl() == null || !configuration.getIdpUrl().contains("://")) {
			throw new SSOException("The issuer, the consumer URL and the identity server URL must be set");
		}
		if (configuration.isEnableRequestSigning() || configuration.isEnableResponseSigning()
				|| configuration.isEnableAssertionSigning() || configuration.isEnableAssertionEncryption()) {
			try {
				credential = (SSOCredential) Class.forName(configuration.getSsoCredentialImplClass()).getDeclaredConstructor()
						.newInstance();
			} catch (Exception e) {
				throw new SSOException("Cannot create the credential " + configuration.getSsoCredentialImplClass(), e);
			}
			credential.init();
		}
	}

	public static FacadeConfiguration getConfiguration() {
		return configuration;
	}

	public static SSOCredential getCredential() {
		return credential;
	}

	public static boolean isSAMLSSOLoginEnabled() {
		return configuration.isEnableSSOLogin();
	}

	public static boolean isSLOEnabled() {
		return configuration.isEnableSLO();
	}

	public static String getLogoutUrl() {
		return configuration.getLogoutUrl();
	}

	public static String getSAMLSSOUrl() {
		return configuration.getSsoUrl();
	}

	public static String getLoginUrl() {
		return configuration.getLoginUrl();
	}

	public static String getSubjectIdSessionAttributeName() {
		return SUBJECT_ID_SESSION_ATTRIBUTE_NAME;
	}
}
