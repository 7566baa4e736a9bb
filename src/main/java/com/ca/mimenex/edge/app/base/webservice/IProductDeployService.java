package com.ca.mimenex.edge.app.base.webservice;

/**
 * The console's product deployment service, called by gateways.
 */
public interface IProductDeployService {
}
