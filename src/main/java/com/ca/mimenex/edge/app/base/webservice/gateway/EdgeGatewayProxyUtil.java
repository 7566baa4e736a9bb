/*
 * Turns the ProxyServer value under the gateway registry key into a java.net.Proxy, and then into
 * a query string for the broker URL. getBrokerProxyParam builds on getRegistyProxyInfo, which
 * builds on getProxyServer, and every call reads the registry again.
 */
package com.ca.mimenex.edge.app.base.webservice.gateway;

import com.mimenex.edge.util.WindowsRegistryUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.log4j.Logger;

/**
 * The HTTP proxy through which this gateway reaches its console, from the registry value
 * ProxyServer ("host:port") of the gateway key; none when the value is absent.
 */
public class EdgeGatewayProxyUtil {

    private static Logger logger = Logger.getLogger(EdgeGatewayProxyUtil.class);
    public static final String GATEWAY = WindowsRegistryUtils.MANAGEMENT + "\\Gateway";

    private static String getProxyServer() {
        try {
            return WindowsRegistryUtils.readString(WindowsRegistryUtils.HKEY_LOCAL_MACHINE, GATEWAY, "ProxyServer");
        } catch (Exception e) {
            // A failed read is logged and treated like an absent value, so callers get NO_PROXY
            // and no exception.
            logger.error("Cannot read the proxy server.", e);
            return null;
        }
    }

    public static Proxy getRegistyProxyInfo() {
        String server = getProxyServer();
        if (server == null || server.isEmpty()) {
            return Proxy.NO_PROXY;
        }
        // The last colon splits host from port, so "gw-proxy:3128" gives host "gw-proxy" and port
        // 3128, and the address is left unresolved.
        int colon = server.lastIndexOf(':');
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(server.substring(0, colon),
                Integer.parseInt(server.substring(colon + 1))));
    }

    /**
     * The proxy options of the broker URL, or "" without a proxy.
     */
    public static String getBrokerProxyParam() {
        Proxy proxy = getRegistyProxyInfo();
        // An identity test is enough here because getRegistyProxyInfo returns the NO_PROXY
        // constant itself when there is no proxy.
        if (proxy == Proxy.NO_PROXY) {
            return "";
        }
        InetSocketAddress address = (InetSocketAddress) proxy.address();
        return "?proxyHost=" + address.getHostString() + "&proxyPort=" + address.getPort();
    }
}
