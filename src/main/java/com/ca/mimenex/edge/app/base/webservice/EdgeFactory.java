/*
 * A process-wide registry that maps a service type to one instance. Startup code registers
 * implementations, and callers such as EdgeWebServiceImpl fetch them with getBean. It also holds
 * the two client providers, handed in through setters.
 */
package com.ca.mimenex.edge.app.base.webservice;

import com.ca.arcflash.rps.webservice.RPSWebServiceClientProxy;
import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.mimenex.edge.app.base.webservice.contract.common.IWebServiceProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the application's singletons, by the type they serve.
 */
public class EdgeFactory {

    /**
     * A concurrent map, so registrations and lookups can come from different threads. A second
     * registration for the same type replaces the first, and a null key or instance throws
     * NullPointerException.
     */
    private static final Map<Class<?>, Object> beans = new ConcurrentHashMap<Class<?>, Object>();
    private static volatile IWebServiceProvider<WebServiceClientProxy> d2dServiceProvider;
    private static volatile IWebServiceProvider<RPSWebServiceClientProxy> rpsServiceProvider;

    /**
     * Creates one instance of the class with its no-argument constructor.
     */
    public static void registerSingleton(Class<?> type, Class<?> implClass) {
        try {
            // The class needs an accessible no-argument constructor. Any reflective failure
            // becomes IllegalArgumentException, including an exception thrown by the constructor,
            // which arrives wrapped in InvocationTargetException.
            registerSingleton(type, implClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + implClass.getName(), e);
        }
    }

    public static void registerSingleton(Class<?> type, Object instance) {
        beans.put(type, instance);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<T> type) {
        // An unchecked cast that returns null for an unregistered type. The instance is not
        // checked against the type, so a mismatched registration fails with ClassCastException
        // where the caller uses the result.
        return (T) beans.get(type);
    }

    public static void setD2dServiceProvider(IWebServiceProvider<WebServiceClientProxy> provider) {
        d2dServiceProvider = provider;
    }

    public static void setRpsServiceProvider(IWebServiceProvider<RPSWebServiceClientProxy> provider) {
        rpsServiceProvider = provider;
    }
}
