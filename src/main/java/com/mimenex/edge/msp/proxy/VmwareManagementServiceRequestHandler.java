/*
 * Binds IVmwareManagerService to GatewayLocalMethodRequestHandler; getRequestReplacements returns
 * null rather than an empty list.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.framework.jms.IRequestReplacement;
import com.ca.mimenex.edge.app.base.webservice.vmwaremanagement.IVmwareManagerService;

import java.util.List;

public class VmwareManagementServiceRequestHandler extends GatewayLocalMethodRequestHandler {

	@Override
	public Class<?> getMethodInterfaceClass() {
		return IVmwareManagerService.class;
	}

	@Override
	protected List<IRequestReplacement> getRequestReplacements() {
		return null;
	}

}
