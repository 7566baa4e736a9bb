package com.ca.mimenex.edge.app.base.webservice.vmwaremanagement;

/**
 * VMware management that a gateway does on its site.
 */
public interface IVmwareManagerService {
}
