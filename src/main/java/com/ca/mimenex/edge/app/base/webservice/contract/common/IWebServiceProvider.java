/*
 * A provider turns a connection context into a proxy of type P and later closes the proxies it
 * made; closing can fail with an EdgeServiceFault.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.common;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;

/**
 * Makes the client proxy of a node's web service.
 */
public interface IWebServiceProvider<P> {

    P getProxy(ConnectionContext context);

    void closeWsProxy(P proxy) throws EdgeServiceFault;
}
