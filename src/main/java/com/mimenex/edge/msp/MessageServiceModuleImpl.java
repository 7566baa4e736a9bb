/*
 * Singleton that lets callers handle message-service exceptions through IMessageServiceModule: it
 * classifies throwables and passes localization and conversion to EdgeServiceFault on to
 * MessageServiceExceptionHandler. A null or non-MessageServiceException input yields false or
 * null.
 */
package com.mimenex.edge.msp;

import com.mimenex.framework.jms.exceptions.AcknowledgementTimeoutException;
import com.mimenex.framework.jms.exceptions.MessageServiceException;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.gateway.IMessageServiceModule;

public class MessageServiceModuleImpl implements IMessageServiceModule {

	private static MessageServiceModuleImpl instance = new MessageServiceModuleImpl();
	
	private MessageServiceModuleImpl()
	{
		
	}
	
	public static MessageServiceModuleImpl getInstance()
	{
		return instance;
	}
	
	@Override
	public boolean isMessageServiceException(Throwable t) {
		if (t == null) return false;
		
		return (t instanceof MessageServiceException);
	}

	@Override
	public String getLocalizedMessageOfException(Throwable t) {
		if (!isMessageServiceException(t))
			return null;
		else
			return MessageServiceExceptionHandler.getLocalizedMessageOfException((MessageServiceException) t);
	}

	@Override
	public EdgeServiceFault convertExceptionToEdgeServiceFault(Throwable t) {
		if (!isMessageServiceException(t)) {
			return null;
		}
		return MessageServiceExceptionHandler.convertExceptionToEdgeServiceFault((MessageServiceException) t);
	}

	/**
	 * Only AcknowledgementTimeoutException counts as a connection timeout; every other
	 * message-service failure returns false.
	 */
	@Override
	public boolean isConnectionTimeoutException(Throwable t)
	{
		if( t == null ) return false;
		
		return t instanceof AcknowledgementTimeoutException;
	}

}
