/*
 * Stand-in (see README) for the Linux backup server's calls to the console. Not product code.
 */
package com.ca.mimenex.linuximaging.webservice.edge;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;

public interface IEdgeService4LinuxD2D {

    int validateLinuxD2DByUUID(String uuid) throws EdgeServiceFault;
}
