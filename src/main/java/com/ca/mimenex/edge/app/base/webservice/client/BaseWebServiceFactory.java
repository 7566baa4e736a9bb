/*
 * Holds one factory instance in a volatile static, so that a factory set at startup is seen by
 * every thread; each setter call replaces it.
 */
package com.ca.mimenex.edge.app.base.webservice.client;

/**
 * The web-service factory that the web application plugs in for code that cannot see it.
 */
public class BaseWebServiceFactory {

    private static volatile BaseWebServiceFactory subStaticWebServiceFactory;

    public static void setSubStaticWebServiceFactory(BaseWebServiceFactory factory) {
        subStaticWebServiceFactory = factory;
    }
}
