/*
 * Finds this host's own web-service address and writes the files that register backup agents and
 * recovery point servers with a console. The protocol and port come from the web server's
 * configuration, which is parsed at most once and then read from ParseTomcatServerFileUtil's
 * static fields. Both generate methods build the same WSDL address from the local FQDN, port and
 * protocol, and each marshals its registration to its own XML file per console UUID.
 */
package com.ca.mimenex.edge.app.base.common;

import com.ca.arcflash.rps.webservice.registration.RPSRegInfo;
import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;
import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.WebServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.common.EdgeApplicationType;
import com.mimenex.edge.util.ParseTomcatServerFileUtil;

import java.io.File;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/**
 * This host's own web service (from the web server's server.xml) and its registration
 * configurations.
 */
public class EdgeCommonUtil {

    private static Logger logger = Logger.getLogger(EdgeCommonUtil.class);
    /**
     * Guarded by the class lock in parseServerFile, so the parse runs at most once per loaded
     * class.
     */
    private static boolean serverFileParsed;

    public static String getLocalFqdnName() {
        return CommonUtil.getFQDN();
    }

    private static synchronized void parseServerFile() {
        if (!serverFileParsed) {
            // The flag is set before the attempt, so a failed parse is not retried; later calls
            // read whatever values the util's fields hold.
            serverFileParsed = true;
            try {
                ParseTomcatServerFileUtil.parseTomcatServ();
            } catch (Exception e) {
                logger.warn("Cannot read the web server's port, the defaults are used: " + e);
            }
        }
    }

    public static String getEdgeWebServiceProtocol() {
        parseServerFile();
        return ParseTomcatServerFileUtil.edgeWebServiceProtocol;
    }

    public static int getEdgeWebServicePort() {
        parseServerFile();
        return ParseTomcatServerFileUtil.edgeWebServicePort;
    }

    private static String getRegConfigurationPath(String name, String consoleUuid) {
        // No separator is added, so this relies on the folder string ending in one. For example,
        // name "RegConfiguration" and console UUID "abc" give "<folder>RegConfiguration_abc.xml".
        return CommonUtil.getConfigurationFolder(EdgeApplicationType.CentralManagement) + name + "_" + consoleUuid + ".xml";
    }

    private static String getWSDL() {
        // Calling getEdgeWebServicePort triggers the one-time parse before the protocol is read.
        return WebServiceFactory.getGateWayWSDL(getLocalFqdnName(), getEdgeWebServicePort(), getEdgeWebServiceProtocol());
    }

    /**
     * The default registration of the backup agents with the console: through this host.
     */
    public static void generateRegConfigration(String consoleUuid) {
        EdgeRegInfo regInfo = new EdgeRegInfo();
        regInfo.setEdgeHostName(getLocalFqdnName());
        regInfo.setEdgeWSDL(getWSDL());
        regInfo.setEdgeConnectNameList(CommonUtil.getConnectNameList());
        // JAXB.marshal replaces any existing file and reports write or binding failures as an
        // unchecked exception.
        JAXB.marshal(regInfo, new File(getRegConfigurationPath("RegConfiguration", consoleUuid)));
    }

    /**
     * The default registration of the recovery point servers with the console: through this host.
     */
    public static void generateRegRPSConfigration(String consoleUuid) {
        RPSRegInfo regInfo = new RPSRegInfo();
        regInfo.setRpsAppHostName(getLocalFqdnName());
        regInfo.setRpsAppWSDL(getWSDL());
        regInfo.setRpsConnectNameList(CommonUtil.getConnectNameList());
        JAXB.marshal(regInfo, new File(getRegConfigurationPath("RPSRegConfiguration", consoleUuid)));
    }
}
