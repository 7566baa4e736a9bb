package com.ca.mimenex.edge.app.base.webservice;

/**
 * Product deployment that a gateway does on its site.
 */
public interface IRemoteProductDeployService {
}
