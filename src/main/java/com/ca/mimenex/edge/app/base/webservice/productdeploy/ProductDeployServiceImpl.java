/*
 * Implements IProductDeployService with no members of its own.
 */
package com.ca.mimenex.edge.app.base.webservice.productdeploy;

import com.ca.mimenex.edge.app.base.webservice.IProductDeployService;

public class ProductDeployServiceImpl implements IProductDeployService {
}
