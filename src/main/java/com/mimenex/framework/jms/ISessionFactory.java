/*
 * Opens JMS sessions; the no-argument form leaves transaction and acknowledgement settings to the
 * implementation.
 */
package com.mimenex.framework.jms;

import javax.jms.JMSException;
import javax.jms.Session;

public interface ISessionFactory {

    Session createSession() throws JMSException;

    Session createSession(boolean transacted, int acknowledgeMode) throws JMSException;

}
