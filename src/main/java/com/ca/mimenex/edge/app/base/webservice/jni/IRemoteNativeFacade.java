package com.ca.mimenex.edge.app.base.webservice.jni;

/**
 * The native calls that a gateway makes on its site.
 */
public interface IRemoteNativeFacade {
}
