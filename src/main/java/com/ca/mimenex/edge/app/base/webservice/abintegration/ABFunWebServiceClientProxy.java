package com.ca.mimenex.edge.app.base.webservice.abintegration;

/**
 * The old tape backup server's service with its address.
 */
public class ABFunWebServiceClientProxy {

    private int port;
    private String protocol;
    private IABFuncService service;
    private String host;

    public ABFunWebServiceClientProxy(int port, String protocol, IABFuncService service, String host) {
        this.port = port;
        this.protocol = protocol;
        this.service = service;
        this.host = host;
    }

    public IABFuncService getService() {
        return service;
    }

    @Override
    public String toString() {
        return protocol + "://" + host + ":" + port;
    }
}
