/*
 * Checks that SSOConfigs.initCheck refuses incomplete settings with an SSOException whose message
 * starts with a given text; initConfig must hand over the settings first, and setKeyStore sets the
 * key store path the check reads.
 */
package com.mimenex.edge.sso.saml2;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SSOConfigsTest {

    private static void assertRefused(FacadeConfiguration configuration, String message) {
        SSOConfigs.initConfig(configuration);
        try {
            SSOConfigs.initCheck();
            // fail() throws an AssertionError, which the catch below does not take, so a check
            // that passes makes the test fail.
            fail();
        } catch (SSOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void settingsWithoutTheIdentityServerOrAReadableKeyStoreAreRefused() {
        FacadeConfiguration configuration = new FacadeConfiguration();
        configuration.setIssureId("com.mimenex.edge");
        configuration.setConsumerUrl("http://localhost:8015/sso/login/callback");
        // An identity server URL without a scheme is refused with the same message as a missing
        // value.
        configuration.setIdpUrl("localhost:9443/samlsso");
        assertRefused(configuration, "The issuer, the consumer URL and the identity server URL must be set");

        configuration.setIdpUrl("https://localhost:9443/samlsso");
        configuration.setEnableResponseSigning(true);
        configuration.setSsoCredentialImplClass(SSOKeyStoreCredential.class.getName());
        configuration.setKeyStorePassword("wso2carbon");
        // With a valid URL, response signing and the key store credential class, the check goes on
        // to the key store, here a path that does not exist.
        SSOConfigs.setKeyStore("target/no-such.jks");
        assertRefused(configuration, "Cannot read the key store target/no-such.jks");
    }
}
