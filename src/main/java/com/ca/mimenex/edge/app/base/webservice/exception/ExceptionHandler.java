/*
 * A singly linked chain of handlers: handle asks this handler first, then passes the exception
 * along the links until one returns true. add walks to the tail to append a handler. A handler
 * that throws stops the chain there, and the thrown exception goes to the caller of handle.
 */
package com.ca.mimenex.edge.app.base.webservice.exception;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;

/**
 * A chain of handlers for the exception of a failed web-service call: each handler handles it,
 * converts it by throwing an EdgeServiceFault, or leaves it to the next.
 */
public abstract class ExceptionHandler {

    private ExceptionHandler next;

    /**
     * Returns true when a handler of the chain handled the exception.
     */
    public boolean handle(Throwable targetException) throws EdgeServiceFault {
        if (handleTargetException(targetException)) {
            return true;
        }
        // False when no handler took the exception, including when this is the last link.
        return next != null && next.handle(targetException);
    }

    protected abstract boolean handleTargetException(Throwable targetException) throws EdgeServiceFault;

    /**
     * Appends the handler at the end of the chain.
     */
    public void add(ExceptionHandler handler) {
        if (next == null) {
            next = handler;
        } else {
            // Recurses to the tail, so adding costs one call per existing link.
            next.add(handler);
        }
    }
}
