/*
 * Serves ActiveMQ's HTTP transport over TLS by building the plain HTTP transport server and then
 * replacing its socket connector factory with one bound to the given SSL context.
 */
package com.mimenex.framework.broker;

import java.net.URI;

import org.apache.activemq.broker.SslContext;
import org.apache.activemq.transport.SecureSocketConnectorFactory;
import org.apache.activemq.transport.http.HttpTransportServer;

public class AuthHttpsTransportServer extends HttpTransportServer {

    public AuthHttpsTransportServer(URI uri, AuthHttpsTransportFactory authTransportFactory, SslContext context){
        super(uri, authTransportFactory);
        socketConnectorFactory = new SecureSocketConnectorFactory(context);
    }
}
