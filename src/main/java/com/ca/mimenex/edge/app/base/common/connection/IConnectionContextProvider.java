/*
 * Source of the target context for a connection.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;

/**
 * Gives the connection context of the node a connection reaches.
 */
public interface IConnectionContextProvider {
    /**
     * Called once per Connection.connect; may throw when the target cannot be resolved.
     */
    ConnectionContext create() throws EdgeServiceFault;
}
