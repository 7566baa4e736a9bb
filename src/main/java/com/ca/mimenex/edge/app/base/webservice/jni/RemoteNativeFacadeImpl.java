/*
 * Runs two node queries inside this JVM, each only after logon has confirmed that the given
 * credentials belong to the console account. One shared instance without state serves every
 * caller.
 */
package com.ca.mimenex.edge.app.base.webservice.jni;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.EdgeWebServiceImpl;
import com.mimenex.edge.util.WindowsRegistryUtils;

import java.net.InetAddress;

/**
 * The native calls that the console makes on a gateway's host. They run as this host's account:
 * other credentials cannot log on.
 */
public class RemoteNativeFacadeImpl implements IRemoteNativeFacade {

    private static RemoteNativeFacadeImpl instance = new RemoteNativeFacadeImpl();

    public static RemoteNativeFacadeImpl getInstance() {
        return instance;
    }

    private void logon(String username, String domain, String password) throws EdgeServiceFault {
        // Any other account fails with Common_Service_General before any work is done. The helper
        // takes the domain as its last argument.
        if (!EdgeWebServiceImpl.isConsoleAccount(username, password, domain)) {
            throw EdgeServiceFault.getFault(EdgeServiceErrorCode.Common_Service_General, "Cannot log on as " + domain + "\\" + username);
        }
    }

    /**
     * The node's full name.
     */
    @Override
    public String scanRemoteNode(String username, String domain, String password, String nodeName) throws EdgeServiceFault {
        logon(username, domain, password);
        try {
            // Resolves nodeName by name, then asks for its fully qualified name.
            // getCanonicalHostName returns the address text when it cannot find that name.
            return InetAddress.getByName(nodeName).getCanonicalHostName();
        } catch (Exception e) {
            // The original exception is not attached, so only the node name reaches the caller.
            throw EdgeServiceFault.getFault(EdgeServiceErrorCode.Common_Service_General, "Cannot reach the node " + nodeName);
        }
    }

    /**
     * The version of the management installed on this host.
     */
    @Override
    public String getRemoteCmInfo(String username, String domain, String password, String hostName) throws EdgeServiceFault {
        logon(username, domain, password);
        // Only the logon uses the arguments: the result always comes from this host's registry.
        return WindowsRegistryUtils.getUDPVersion();
    }
}
