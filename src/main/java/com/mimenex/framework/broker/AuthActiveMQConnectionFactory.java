package com.mimenex.framework.broker;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.transport.Transport;
import org.apache.activemq.transport.failover.FailoverTransport;
import org.apache.activemq.transport.failover.FailoverTransportFactory;
import org.apache.activemq.util.JMSExceptionSupport;

/**
 * A connection factory that sends the user name and password to the broker, and makes an
 * AuthFailoverTransport for a failover URL.
 */
public class AuthActiveMQConnectionFactory extends ActiveMQConnectionFactory {

    public AuthActiveMQConnectionFactory(String userName, String password, String brokerURL) {
        super(userName, password, brokerURL);
    }

    @Override
    protected Transport createTransport() throws JMSException {
        URI brokerURL = getBrokerURL() == null ? null : URI.create(getBrokerURL());
        if (brokerURL == null || !"failover".equals(brokerURL.getScheme())) {
            return super.createTransport();
        }
        try {
            return new FailoverTransportFactory() {
                @Override
                public FailoverTransport createTransport(Map<String, String> parameters) throws IOException {
                    FailoverTransport transport = new AuthFailoverTransport();
                    org.apache.activemq.util.IntrospectionSupport.setProperties(transport, parameters);
                    return transport;
                }
            }.doConnect(brokerURL);
        } catch (Exception e) {
            throw JMSExceptionSupport.create("Could not create Transport. Reason: " + e, e);
        }
    }
}
