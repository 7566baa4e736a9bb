package com.ca.mimenex.edge.app.base.webservice.node;

/**
 * Node operations that a gateway does on its site.
 */
public interface IRemoteNodeService {
}
