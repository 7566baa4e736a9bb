/*
 * Implements IRemoteProductDeployService with no members of its own.
 */
package com.ca.mimenex.edge.app.base.webservice.productdeploy;

import com.ca.mimenex.edge.app.base.webservice.IRemoteProductDeployService;

public class RemoteProductDeployServiceImpl implements IRemoteProductDeployService {
}
