/*
 * Holds the broker settings that JAXB reads from an XML file in the configuration folder, with
 * field defaults for anything the file omits. load is the entry point. It unmarshals the file when
 * present and falls back to a fresh default instance on any runtime failure. It writes the
 * defaults out only when the file is missing and the caller asks for it.
 */
package com.ca.mimenex.edge.app.base.webservice.gateway.settings;

import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.common.EdgeApplicationType;

import java.io.File;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

/**
 * The console's broker settings, in the configuration folder. The defaults start a tcp broker on
 * all interfaces of this machine.
 */
@XmlRootElement(name = "ConsoleMessageServiceSettings")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConsoleMessageServiceSettings {

    private static Logger logger = Logger.getLogger(ConsoleMessageServiceSettings.class);
    public static final String SETTING_FILE_NAME = "ConsoleMessageServiceSettings.xml";

    /**
     * Field access lets JAXB set these private fields directly. The $-prefixed tokens stay literal
     * text, since nothing in this class replaces them.
     */
    private String brokerURL = "$BROKER_PROTOCOL://0.0.0.0:$BROKER_PORT";
    private String clientBrokerURL = "failover:($BROKER_PROTOCOL://$BROKER_HOST:$BROKER_PORT$BROKER_PARAM)";
    private String clientVMBrokerURL = "vm://localhost?create=false";
    private String protocol = "tcp";
    private int port = 61616;
    /**
     * False unless the file sets it.
     */
    private boolean useVM;

    public String getBrokerURL() {
        return brokerURL;
    }

    public String getClientBrokerURL() {
        return clientBrokerURL;
    }

    public String getClientVMBrokerURL() {
        return clientVMBrokerURL;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getPort() {
        return port;
    }

    public boolean isUseVM() {
        return useVM;
    }

    public static String getSettingFilePath() {
        return CommonUtil.getConfigurationFolder(EdgeApplicationType.CentralManagement) + SETTING_FILE_NAME;
    }

    /**
     * The defaults when the file is missing or unreadable; with saveDefaults they are written
     * to a missing file.
     */
    public static ConsoleMessageServiceSettings load(boolean saveDefaults) {
        File file = new File(getSettingFilePath());
        if (file.exists()) {
            try {
                // An element missing from the file leaves that field at its initializer's value,
                // because JAXB builds the object through the no-argument constructor.
                return JAXB.unmarshal(file, ConsoleMessageServiceSettings.class);
            } catch (RuntimeException e) {
                logger.error("Cannot read " + file + ", the default settings are used.", e);
                // An unreadable file is never overwritten here: the defaults are only returned.
                return new ConsoleMessageServiceSettings();
            }
        }
        ConsoleMessageServiceSettings settings = new ConsoleMessageServiceSettings();
        if (saveDefaults) {
            try {
                // mkdirs creates a missing configuration folder. A failed write is only logged,
                // and the defaults are returned all the same.
                file.getParentFile().mkdirs();
                JAXB.marshal(settings, file);
            } catch (RuntimeException e) {
                logger.error("Cannot write " + file, e);
            }
        }
        return settings;
    }
}
