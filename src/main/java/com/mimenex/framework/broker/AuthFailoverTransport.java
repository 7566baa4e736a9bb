/*
 * Stopping reconnects sets both the normal and the startup attempt limits to zero, so neither
 * failover phase retries again.
 */
package com.mimenex.framework.broker;

import org.apache.activemq.transport.failover.FailoverTransport;

/**
 * A failover transport whose reconnect attempts can be stopped before the connection is closed.
 */
public class AuthFailoverTransport extends FailoverTransport {

    public void stopReconnectTask() {
        setMaxReconnectAttempts(0);
        setStartupMaxReconnectAttempts(0);
    }
}
