/*
 * Defines how objects become JMS messages and back. The caller supplies the session that creates
 * the message. On the way back, the caller names the class the message body must be returned as.
 */
package com.mimenex.framework.jms.marshal;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

public interface IMessageMarshaller {
	/**
	 * Marshal an object to message. 
	 * @param session The JMS session
	 * @param obj  The object. Should implement Serializable interface
	 * @return  The generated jms message.
	 */
	public Message marshal(Session session, Object obj) throws JMSException, MessageMarshalException;
	
	/**
	 * Unmarshal message to an object. 
	 * @param message The jms message
	 * @param type The class of the object
	 * @return The generated object.
	 */
	public <T> T unmarshal(Message message, Class<T> type) throws JMSException, MessageMarshalException;
}
