/*
 * Declares two calls that each take an account as user name, domain and password plus a target
 * name, and report failure as EdgeServiceFault.
 */
package com.ca.mimenex.edge.app.base.webservice.jni;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;

/**
 * The native calls that a gateway makes on its site, as the account given.
 */
public interface IRemoteNativeFacade {

    String scanRemoteNode(String username, String domain, String password, String nodeName) throws EdgeServiceFault;

    String getRemoteCmInfo(String username, String domain, String password, String hostName) throws EdgeServiceFault;
}
