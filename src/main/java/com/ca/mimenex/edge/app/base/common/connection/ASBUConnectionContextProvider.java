/*
 * Inherits NodeConnectionContextProvider's lookup by node id unchanged and adds no behaviour.
 */
package com.ca.mimenex.edge.app.base.common.connection;

/**
 * The context of a tape backup server from the console's node records.
 */
public class ASBUConnectionContextProvider extends NodeConnectionContextProvider {

    public ASBUConnectionContextProvider(int nodeId) {
        super(nodeId);
    }
}
