/*
 * Implements IVmwareManagerService, which declares no methods, and adds none.
 */
package com.ca.mimenex.edge.app.base.webservice.vmwaremanagement;

public class VmwareManagerServiceImpl implements IVmwareManagerService {
}
