/*
 * Serves incoming method requests. handleRequest checks the request's method information, looks
 * the method up by name and parameter types on the interface named in the request, and calls the
 * subclass's invoke. Every outcome becomes a MethodResponse tagged with the request id; nothing is
 * thrown, and failures travel as the response's exception. The static create() builds a handler
 * that calls one implementation object directly.
 */
package com.mimenex.framework.jms;

import com.mimenex.framework.jms.exceptions.MethodRequestException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class MethodRequestHandler {

    private static Logger logger = Logger.getLogger(MethodRequestHandler.class);

    public abstract Class<?> getMethodInterfaceClass();

    public MethodResponse handleRequest(MethodRequest request, String requestId) {
        // Check the method information.
        MethodInfo methodInfo = request.getMethodInfo();

        // Checked in order (missing info, missing interface, missing or empty name); each failure
        // ends the request with a MethodRequestException response.
        if (methodInfo == null) {

            return createUnexpectedResponse(methodInfo, requestId, "The invocation method information is null.");
        }

        if (methodInfo.getInterfaceClass() == null) {

            return createUnexpectedResponse(methodInfo, requestId, "The invocation method interface is null.");
        }

        if (methodInfo.getName() == null || methodInfo.getName().isEmpty()) {

            return createUnexpectedResponse(methodInfo, requestId, "The invocation method name is null or empty.");
        }

        Method method;

        // Find the method.
        try {

            // getMethod finds only public methods, inherited ones included, and needs exact
            // parameter types; the lookup uses the interface from the request, not
            // getMethodInterfaceClass().
            method = methodInfo.getInterfaceClass().getMethod(methodInfo.getName(), methodInfo.getParameterClasses());

        } catch (NoSuchMethodException e) {

            return createUnexpectedResponse(methodInfo, requestId, "Not supported method " + methodInfo, e);

        } catch (SecurityException e1) {

            return createUnexpectedResponse(methodInfo, requestId, "Inaccessible method " + methodInfo, e1);
        }

        try {

            // Invoke the method.
            Object returnValue = invoke(method, request);
            return new MethodResponse(methodInfo, requestId, returnValue);

        } catch (IllegalAccessException e) {

            return createUnexpectedResponse(methodInfo, requestId, "Illegal access of method " + methodInfo, e);

        } catch (IllegalArgumentException e) {

            return createUnexpectedResponse(methodInfo, requestId, "Illegal arguments of method " + methodInfo, e);

        } catch (InvocationTargetException e) {

            // The implementation's own exception is unwrapped, so the caller receives it rather
            // than the reflection wrapper.
            return new MethodResponse(methodInfo, requestId, e.getTargetException());

        } catch (Throwable e) {

            // Any other failure, including one thrown by a subclass's invoke, is also returned as
            // the response's exception.
            return new MethodResponse(methodInfo, requestId, e);
        }
    }

    private MethodResponse createUnexpectedResponse(MethodInfo methodInfo, String requestId, String errorMessage) {

        return createUnexpectedResponse(methodInfo, requestId, errorMessage, null);
    }

    /**
     * Logs the message together with the cause when there is one, but the response carries only a
     * new MethodRequestException with the message text, not the cause.
     */
    private MethodResponse createUnexpectedResponse(MethodInfo methodInfo, String requestId, String errorMessage, Throwable cause) {

        if (cause != null) {
            logger.error(errorMessage, cause);
        } else {
            logger.error(errorMessage);
        }

        return new MethodResponse(methodInfo, requestId, new MethodRequestException(errorMessage));
    }

    protected abstract Object invoke(Method method, MethodRequest request) throws Throwable;

    protected abstract List<IRequestReplacement> getRequestReplacements();

    public static <T> MethodRequestHandler create(final Class<T> interfaceClass, final T impl) {

        return new MethodRequestHandler() {

            @Override
            protected Object invoke(Method method, MethodRequest request) throws Throwable {

                // If the method comes from an interface that impl does not implement,
                // Method.invoke throws IllegalArgumentException and the caller gets an "Illegal
                // arguments" response.
                return method.invoke(impl, request.getParameters());
            }

            @Override
            public Class<?> getMethodInterfaceClass() {

                return interfaceClass;
            }

            @Override
            protected List<IRequestReplacement> getRequestReplacements() {

                return null;
            }
        };
    }
}
