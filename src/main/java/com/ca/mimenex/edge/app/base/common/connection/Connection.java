/*
 * Base of all node connections. P is the client proxy type and S the service type it wraps.
 * connect asks the context provider for a fresh context, gets a proxy from the service provider
 * and, when secure, validates the context's auth UUID through the subclass. getService is
 * meaningful only between a successful connect and close. AutoCloseable lets a caller use
 * try-with-resources to release the proxy.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;
import com.ca.mimenex.edge.app.base.webservice.contract.common.IWebServiceProvider;

/**
 * A connection to one node's web service: P is the client proxy, S the service.
 */
public abstract class Connection<P, S> implements AutoCloseable {

    private IConnectionContextProvider contextProvider;
    private IWebServiceProvider<P> serviceProvider;
    private boolean autoUpdateUuid = true;
    /**
     * Null before connect, after a failed getProxy and after close.
     */
    private P proxy;

    protected Connection(IConnectionContextProvider contextProvider, IWebServiceProvider<P> serviceProvider) {
        this.contextProvider = contextProvider;
        this.serviceProvider = serviceProvider;
    }

    public void setAutoUpdateUuid(boolean autoUpdateUuid) {
        this.autoUpdateUuid = autoUpdateUuid;
    }

    /**
     * Gets the proxy; when secure, the node's auth UUID is validated on the service first.
     */
    public void connect(boolean secure) throws EdgeServiceFault {
        // A new context is obtained on each connect, so reconnecting picks up changed node
        // records.
        ConnectionContext context = contextProvider.create();
        proxy = serviceProvider.getProxy(context);
        if (proxy == null) {
            throw EdgeServiceFault.getFault(EdgeServiceErrorCode.Common_Service_General, "Cannot connect to " + context);
        }
        if (secure) {
            // The proxy is already stored when validation runs, so if validation throws, close
            // still releases it.
            validate(getService(), context.getAuthUuid());
        }
    }

    public S getService() {
        // Before connect the subclasses receive a null proxy; most of them dereference it.
        return getService(proxy);
    }

    protected abstract S getService(P proxy);

    protected abstract void validate(S service, String authUuid) throws EdgeServiceFault;

    @Override
    public void close() throws EdgeServiceFault {
        // The null check makes a repeated close a no-op.
        if (proxy != null) {
            serviceProvider.closeWsProxy(proxy);
            proxy = null;
        }
    }
}
