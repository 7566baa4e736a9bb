/*
 * Creates, once, the JKS key store for a broker that uses https. The store is broker.ks in the
 * central-management configuration folder. Its store and key password is the console's broker
 * password, which getBrokerKSPassWord makes sure exists by running checkFirstRuns first.
 */
package com.ca.mimenex.edge.app.base.webservice.gateway;

import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.common.EdgeApplicationType;
import com.ca.mimenex.edge.app.base.webservice.gateway.settings.ConsoleMessageServiceSettings;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * The key store of an https broker: a self-signed certificate made with the JDK's keytool, its
 * password kept as the console's broker password.
 */
public class EdgeBrokerKeyStoreUtils {

    private static Logger logger = Logger.getLogger(EdgeBrokerKeyStoreUtils.class);

    public static String getBrokerProtocol() {
        // Reads the protocol from the console message-service settings, loaded with the argument
        // false.
        return ConsoleMessageServiceSettings.load(false).getProtocol();
    }

    public String getBrokerKSPath() {
        return CommonUtil.getConfigurationFolder(EdgeApplicationType.CentralManagement) + "broker.ks";
    }

    public String getBrokerKSPassWord() throws Exception {
        IEdgeGatewayLocalService gatewayService = EdgeFactory.getBean(IEdgeGatewayLocalService.class);
        // Runs before the password is read; before the first run the stored broker password is
        // null.
        gatewayService.checkFirstRuns();
        return gatewayService.getMqBrokerPassword();
    }

    /**
     * Makes the key store when it does not exist.
     */
    public void doBrokerCertificate() {
        File keyStore = new File(getBrokerKSPath());
        // An existing file is kept as it is, even if it was made with another password or host
        // name.
        if (keyStore.exists()) {
            return;
        }
        try {
            String password = getBrokerKSPassWord();
            // Uses the keytool of the running JRE, found through java.home.
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            // Makes a 2048-bit RSA key pair under the alias broker, valid for 3650 days, with the
            // console's fully qualified domain name as the CN.
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "broker", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + CommonUtil.getFQDN(), "-keystore",
                    keyStore.getPath(), "-storetype", "JKS", "-storepass", password, "-keypass", password)
                    .redirectErrorStream(true).start();
            // Stderr is merged into stdout, so reading this one stream to its end drains all of
            // keytool's output and keeps it from blocking on a full pipe before waitFor.
            process.getInputStream().readAllBytes();
            // The exit code is only logged; if no file was written, the next call tries again.
            logger.info("Broker key store created with exit code " + process.waitFor());
        } catch (Exception e) {
            // Errors are logged and not thrown, so callers go on without the key store.
            logger.error("Failed to create the broker key store " + keyStore, e);
        }
    }
}
