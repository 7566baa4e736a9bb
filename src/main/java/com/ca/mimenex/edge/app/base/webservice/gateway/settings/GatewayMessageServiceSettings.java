/*
 * Holds where this gateway host's console is, plus three UUIDs, read by JAXB from an XML file in
 * the configuration folder. load gives an all-empty instance when the file is absent. isValid is
 * how a caller tells that instance, or a partly filled file, apart from a usable one. Nothing here
 * ever writes the file.
 */
package com.ca.mimenex.edge.app.base.webservice.gateway.settings;

import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.common.EdgeApplicationType;

import java.io.File;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The gateway host's registration with its console, in the configuration folder: where the
 * console is and the UUIDs of the console, the gateway and this host.
 */
@XmlRootElement(name = "GatewayMessageServiceSettings")
@XmlAccessorType(XmlAccessType.FIELD)
public class GatewayMessageServiceSettings {

    public static final String SETTING_FILE_NAME = "GatewayMessageServiceSettings.xml";

    private String consoleHost;
    /**
     * Zero when unset, which isValid rejects.
     */
    private int consolePort;
    private String consoleProtocol;
    private String consoleUuid;
    private String gatewayUuid;
    private String hostUuid;

    public String getConsoleHost() {
        return consoleHost;
    }

    public int getConsolePort() {
        return consolePort;
    }

    public String getConsoleProtocol() {
        return consoleProtocol;
    }

    public String getConsoleUuid() {
        return consoleUuid;
    }

    public String getGatewayUuid() {
        return gatewayUuid;
    }

    public String getHostUuid() {
        return hostUuid;
    }

    public static String getSettingFilePath() {
        return CommonUtil.getConfigurationFolder(EdgeApplicationType.CentralManagement) + SETTING_FILE_NAME;
    }

    /**
     * Empty settings when the file does not exist: the host is not registered yet.
     */
    public static GatewayMessageServiceSettings load() {
        File file = new File(getSettingFilePath());
        // A runtime exception from JAXB on an unreadable file is not caught, so it reaches the
        // caller.
        return file.exists() ? JAXB.unmarshal(file, GatewayMessageServiceSettings.class) : new GatewayMessageServiceSettings();
    }

    public boolean isValid() {
        // Every field must be set: a port above zero and five strings with at least one non-blank
        // character each. A file with consolePort 0, or with a host of "  ", is not valid.
        return isSet(consoleHost) && consolePort > 0 && isSet(consoleProtocol) && isSet(consoleUuid) && isSet(gatewayUuid)
                && isSet(hostUuid);
    }

    private static boolean isSet(String value) {
        return value != null && !value.trim().isEmpty();
    }

    @Override
    public String toString() {
        return "GatewayMessageServiceSettings{" + consoleProtocol + "://" + consoleHost + ":" + consolePort + ", consoleUuid="
                + consoleUuid + ", gatewayUuid=" + gatewayUuid + ", hostUuid=" + hostUuid + "}";
    }
}
