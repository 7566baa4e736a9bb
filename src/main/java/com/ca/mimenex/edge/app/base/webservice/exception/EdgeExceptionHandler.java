/*
 * Ends a handler chain and never returns normally. It rethrows an EdgeServiceFault as it is and
 * wraps any other exception in a general-error fault, so handlers added after it are never
 * reached.
 */
package com.ca.mimenex.edge.app.base.webservice.exception;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;

/**
 * The last handler of a chain: any exception left becomes an EdgeServiceFault.
 */
public class EdgeExceptionHandler extends ExceptionHandler {

    @Override
    protected boolean handleTargetException(Throwable targetException) throws EdgeServiceFault {
        if (targetException instanceof EdgeServiceFault) {
            throw (EdgeServiceFault) targetException;
        }
        // Only the message is passed on, not the exception itself; the message may be null.
        throw EdgeServiceFault.getFault(EdgeServiceErrorCode.Common_Service_General, targetException.getMessage());
    }
}
