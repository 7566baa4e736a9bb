package com.ca.mimenex.edge.app.base.webservice.jni;

/**
 * The native calls that the console makes on a gateway's host.
 */
public class RemoteNativeFacadeImpl implements IRemoteNativeFacade {

    private static RemoteNativeFacadeImpl instance = new RemoteNativeFacadeImpl();

    public static RemoteNativeFacadeImpl getInstance() {
        return instance;
    }
}
