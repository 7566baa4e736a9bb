/*
 * Declares only the binder interface, through which a ConnectionContext is handed to an object
 * that will use it.
 */
package com.ca.mimenex.edge.app.base.common;

import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;

/**
 * Web-service proxies that can be pointed at another node.
 */
public class SimpleCacheWebServiceManager {

    public static interface IConnectionContextBinder {
        void bind(ConnectionContext context);
    }
}
