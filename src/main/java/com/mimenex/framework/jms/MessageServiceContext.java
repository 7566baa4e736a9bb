/*
 * Holds the settings for remote calls: where requests go, where replies come back, the two wait
 * limits in milliseconds, and the context data sent with each request when no generator is given.
 * It is a plain mutable bean that MessageService reads on every call, so a change affects later
 * calls of all proxies sharing the same instance.
 */
package com.mimenex.framework.jms;

import java.io.Serializable;

public class MessageServiceContext implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 60 000 ms, one minute: the acknowledgement wait and also the request's time-to-live.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 1 * 60 * 1000;
    /**
     * 1 800 000 ms, thirty minutes, waited after the acknowledgement arrives.
     */
    private static final int DEFAULT_REQUEST_TIMEOUT = 30 * 60 * 1000;

    private IDestinationFactory requestDestinationFactory;
    private IDestinationFactory responseDestinationFactory;
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int requestTimeout = DEFAULT_REQUEST_TIMEOUT;
    /**
     * Attached to each request only when the proxy has no IContextGenerator.
     */
    private Serializable contextData;
    private boolean isReady = false;

    public IDestinationFactory getRequestDestinationFactory() {
        return requestDestinationFactory;
    }

    public void setRequestDestinationFactory(IDestinationFactory requestDestinationFactory) {
        this.requestDestinationFactory = requestDestinationFactory;
    }

    public IDestinationFactory getResponseDestinationFactory() {
        return responseDestinationFactory;
    }

    public void setResponseDestinationFactory(IDestinationFactory responseDestinationFactory) {
        this.responseDestinationFactory = responseDestinationFactory;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public Serializable getContextData() {
        return contextData;
    }

    public void setContextData(Serializable contextData) {
        this.contextData = contextData;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean isReady) {
        this.isReady = isReady;
    }
}
