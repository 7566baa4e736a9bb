/*
 * Creates the JMS destination to send to or listen on, within a given session.
 */
package com.mimenex.framework.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

public interface IDestinationFactory {

    Destination createDestination(Session session) throws JMSException;
}
