/*
 * Declares two host queries: the stored account and the Windows directory.
 */
package com.ca.mimenex.edge.app.base.webservice.jni;

import com.ca.mimenex.edge.webservice.jni.model.EdgeAccount;

/**
 * The host's native calls.
 */
public interface NativeFacade {

    EdgeAccount getEdgeAccount();

    String getWindowsDirectory();
}
