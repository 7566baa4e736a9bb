/*
 * Declares tests and conversions on any Throwable, so callers can classify an exception, get its
 * localized text or turn it into an EdgeServiceFault through this interface alone.
 */
package com.ca.mimenex.edge.app.base.webservice.gateway;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;

/**
 * Classifies the message service's exceptions for code that cannot see the message service.
 */
public interface IMessageServiceModule {

    boolean isMessageServiceException(Throwable t);

    String getLocalizedMessageOfException(Throwable t);

    EdgeServiceFault convertExceptionToEdgeServiceFault(Throwable t);

    boolean isConnectionTimeoutException(Throwable t);
}
