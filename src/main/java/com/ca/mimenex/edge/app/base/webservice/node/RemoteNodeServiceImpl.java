/*
 * Implements IRemoteNodeService, which declares no methods, and adds none.
 */
package com.ca.mimenex.edge.app.base.webservice.node;

public class RemoteNodeServiceImpl implements IRemoteNodeService {
}
