/*
 * Static helpers for the installation. They locate the configuration folder and its database
 * settings, read registry settings, list this machine's names and addresses, test a connection to
 * the console database, and encrypt text through the native layer. getConConfiguration feeds
 * checkDBAvaliable, and the host-name helpers feed getConnectNameList. BaseEdgeInstallPath is read
 * once at class load and shared by every path helper.
 */
package com.ca.mimenex.edge.app.base.util;

import com.ca.mimenex.edge.app.base.db.EdgeDBConfiguration;
import com.ca.mimenex.edge.app.base.db.IConfiguration;
import com.ca.mimenex.edge.app.base.db.ImpersonateException;
import com.ca.mimenex.edge.app.base.jni.BaseWSJNI;
import com.ca.mimenex.edge.app.base.webservice.contract.common.EdgeApplicationType;
import com.ca.mimenex.edge.app.base.webservice.contract.common.EdgeRegistryInfo;
import com.mimenex.edge.util.WindowsRegistryUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

public class CommonUtil {

    private static Logger logger = Logger.getLogger(CommonUtil.class);

    /** The installation folder; it ends with a separator. */
    public static String BaseEdgeInstallPath = WindowsRegistryUtils.getUDPInstallationPath();

    public static String getConfigurationFolder(EdgeApplicationType applicationType) {
        // With an install path of C:\X\ this returns C:\X\Configuration\. The trailing separator
        // lets a file name be appended directly.
        return BaseEdgeInstallPath + "Configuration\\";
    }

    public static EdgeRegistryInfo getApplicationRegistryInfo() {
        EdgeRegistryInfo info = new EdgeRegistryInfo();
        info.setAdminUser(WindowsRegistryUtils.getInstallationUsername());
        URI url = URI.create(WindowsRegistryUtils.getUDPUrl());
        info.setWebServerPort(url.getPort() > 0 ? url.getPort() : ("https".equals(url.getScheme()) ? 443 : 80));
        return info;
    }

    public static boolean isLocalHost(String host) {
        try {
            // getByName resolves a name or parses a literal address. The address counts as local
            // when it is loopback, the wildcard address, or bound to one of this machine's
            // interfaces. Any failure, such as a name that does not resolve, is logged at debug
            // level and reported as not local.
            InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress() || address.isAnyLocalAddress()
                    || NetworkInterface.getByInetAddress(address) != null;
        } catch (Exception e) {
            logger.debug("Cannot resolve host " + host, e);
            return false;
        }
    }

    public static String getHostName() {
        try {
            // Falls back to "localhost" when the local host cannot be resolved.
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    public static String getFQDN() {
        try {
            // The canonical name comes from a reverse lookup. If the local host itself cannot be
            // resolved, the short host name is used instead.
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            return getHostName();
        }
    }

    public static List<String> getAllIps() {
        List<String> ips = new ArrayList<String>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        ips.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Cannot list the IP addresses.", e);
        }
        return ips;
    }

    /**
     * The names and addresses by which other machines reach this one.
     */
    public static List<String> getConnectNameList() {
        // Order is the FQDN, then the short name only when it differs exactly (case-sensitive),
        // then every address. For example: host.example.local, host, 10.0.0.5. The lookups run
        // again on every call.
        List<String> names = new ArrayList<String>();
        names.add(getFQDN());
        if (!names.contains(getHostName())) {
            names.add(getHostName());
        }
        names.addAll(getAllIps());
        return names;
    }

    public static IConfiguration getConConfiguration() {
        // JAXB.unmarshal reads the XML using EdgeDBConfiguration's field binding. A missing or
        // malformed file raises the unchecked DataBindingException.
        File file = new File(getConfigurationFolder(EdgeApplicationType.CentralManagement) + EdgeDBConfiguration.SETTING_FILE_NAME);
        return JAXB.unmarshal(file, EdgeDBConfiguration.class);
    }

    /**
     * Whether the console database accepts a connection with the configured URL and user. With
     * integrated security the connection is made as the configured Windows account, which this
     * process must be able to act as.
     */
    public static boolean checkDBAvaliable() throws ImpersonateException {
        try {
            // The cast holds because getConConfiguration always builds an EdgeDBConfiguration. The
            // concrete type is needed for the password, which IConfiguration does not expose.
            EdgeDBConfiguration configuration = (EdgeDBConfiguration) getConConfiguration();
            // With integrated security, the configured user must be the process account before any
            // connection is tried. Otherwise ImpersonateException is thrown.
            if (configuration.getDbURI().contains("integratedSecurity=true")) {
                impersonate(configuration.getDbUser());
            }
            // A missing password is sent as an empty string instead of null.
            String password = configuration.getDbPassword() == null ? "" : configuration.getDbPassword();
            Connection connection = DriverManager.getConnection(configuration.getDbURI(), configuration.getDbUser(), password);
            // The connection only proves the database can be reached and is closed at once. If
            // getConnection throws, there is nothing to close.
            connection.close();
            return true;
        } catch (ImpersonateException e) {
            throw e;
        } catch (Exception e) {
            logger.warn("The database is not available: " + e.getMessage());
            return false;
        }
    }

    /**
     * This process can act only as the account it runs as (the name after the domain counts), having
     * no logon of its own for another account.
     */
    private static void impersonate(String account) throws ImpersonateException {
        // Drops any domain prefix before comparing: DOMAIN\svc becomes svc, and a name without a
        // backslash is used whole. The result is compared case-insensitively with the user.name
        // system property.
        String user = account == null ? "" : account.substring(account.lastIndexOf('\\') + 1);
        if (!user.equalsIgnoreCase(System.getProperty("user.name"))) {
            throw new ImpersonateException("Cannot act as the database account " + account, null);
        }
    }

    /**
     * The text encrypted by the native layer, as the configuration files store passwords.
     */
    public static String encryptByJNI(String text) {
        // The result is exactly what BaseWSJNI.encryptString returns; no encoding is added here.
        return BaseWSJNI.encryptString(text);
    }
}
