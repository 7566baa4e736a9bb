/*
 * A static holder where startup code installs the factory that wraps an ExceptionHandler into a
 * chain for failed web service calls.
 */
package com.ca.mimenex.edge.app.base.webservice;

import com.ca.mimenex.edge.app.base.webservice.exception.ExceptionHandler;

/**
 * Holds the factory of the exception-handler chain for failed web-service calls.
 */
public class EdgeWebServiceProxyFactory {

    /**
     * Volatile, so a factory installed on one thread is seen by calls on others.
     */
    private static volatile IExceptionHandlerFactory exceptionHandlerFactory;

    public static void setExceptionHandlerFactory(IExceptionHandlerFactory factory) {
        exceptionHandlerFactory = factory;
    }

    /**
     * create takes a handler and returns one, so a factory can wrap the given handler with further
     * handling.
     */
    public static interface IExceptionHandlerFactory {
        ExceptionHandler create(ExceptionHandler handler);
    }
}
