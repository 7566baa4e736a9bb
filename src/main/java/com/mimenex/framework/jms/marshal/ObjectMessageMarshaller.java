/*
 * Converts objects to and from JMS ObjectMessages. Marshalling checks that the object is
 * Serializable, then has the session create an ObjectMessage to hold it. Unmarshalling does not
 * call getObject. It reads the raw body bytes of the ActiveMQ message, inflates them when the
 * message is compressed, and deserializes them with AuthClassLoadingAwareObjectInputStream. The
 * stream uses the target type's class loader. The result is checked against the requested type
 * before it is returned.
 */
package com.mimenex.framework.jms.marshal;

import com.mimenex.framework.broker.AuthClassLoadingAwareObjectInputStream;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.zip.InflaterInputStream;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.util.ByteArrayInputStream;
import org.apache.activemq.util.ByteSequence;
import org.apache.log4j.Logger;

public class ObjectMessageMarshaller implements IMessageMarshaller{
	private static Logger logger = Logger.getLogger(ObjectMessageMarshaller.class);
	
	@Override
	public Message marshal(Session session, Object obj)
			throws JMSException, MessageMarshalException {
		// A null object is allowed and yields an empty ObjectMessage. A non-null object must be
		// Serializable, because setObject only accepts Serializable values.
		if(obj != null && !(obj instanceof Serializable)) {
			String errorMessage ="Marshal object to message failed, " + obj.getClass().getName() +" is not of type Serializable.";
			logger.error(errorMessage);
			throw new MessageMarshalException(errorMessage);
		}
		
		try{
			ObjectMessage message  = session.createObjectMessage();
			if(obj != null){
				message.setObject((Serializable)obj);
			}
			return message;
		} catch(JMSException jmse) {
			logger.error("Marshal object to message failed.", jmse);
			throw jmse;
		}catch(Throwable t) {
			String errorMessage ="Marshal object to message failed, target object is " + obj;
			logger.error(errorMessage,t);
			throw new MessageMarshalException(errorMessage,t);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T unmarshal(Message message, Class<T> type) throws JMSException, MessageMarshalException {
		if(message == null) {
			String errorMessage ="Unmarshal message to object failed, the message is null.";
			logger.error(errorMessage);
			throw new MessageMarshalException(errorMessage);
		}
		
		if(!(message instanceof ObjectMessage)) {
			String errorMessage ="Unmarshal message to object failed, the expected message type is ObjectMessage, but actual type is " + message.getClass().getName();
			logger.error(errorMessage);
			throw new MessageMarshalException(errorMessage);
		}

        Serializable object = null;
    	try {
    		// This cast assumes an ActiveMQ message; if it fails, the outer catch wraps the
    		// exception. When the content is null, object stays null and the method returns null.
    		ByteSequence content = ((org.apache.activemq.command.Message)message).getContent();
            if (content != null) {
                InputStream is = new ByteArrayInputStream(content);
                // Compressed bodies are stored deflated, so they must be inflated before
                // deserializing.
                if (((org.apache.activemq.command.Message)message).isCompressed()) {
                	is = new InflaterInputStream(is);
                }
                DataInputStream dataIn = new DataInputStream(is);
	                // The requested type's class loader is handed to the stream for resolving the
	                // classes named in the serialized data.
	                AuthClassLoadingAwareObjectInputStream objIn =
	                        new AuthClassLoadingAwareObjectInputStream(dataIn, type.getClassLoader());
	                try {
	                	object = (Serializable) objIn.readObject();
	                } catch (ClassNotFoundException ce) {
	                    throw new MessageMarshalException("Failed to build body from content. Serializable class not available to broker.", ce);
	                } finally {
                    // Both streams are closed in finally, so they are released even when
                    // readObject throws.
                    objIn.close();
                    dataIn.close();
                }
                
		    	// A null result skips this check. For example, asking for Object accepts any body,
		    	// while asking for String rejects a body that deserializes to an Integer.
		    	if(object!=null && !type.isAssignableFrom(object.getClass())) {
					logger.warn("Again unmarshal message to object failed, the expected type is " + type.getName() + ", but actual type is " 
							+ object.getClass().getName());
					logger.warn("object.getClass().getClassLoader(): " + object.getClass().getClassLoader());
					logger.warn("type.getClassLoader(): " + type.getClassLoader());
					throw new MessageMarshalException("Unmarshal message to object failed, the expected type is " + type.getName()
							+ ", but actual type is " + object.getClass().getName());
				}
            }
    	}
    	catch(Exception e) {
            // Every exception from the try block is wrapped again under this message, including
            // the MessageMarshalException thrown above.
            throw new MessageMarshalException("Failed to build body from bytes.", e);
        }
    	// The unchecked cast holds because the assignability check has already passed, or the
    	// object is null.
    	return (T)object;
	}
}
