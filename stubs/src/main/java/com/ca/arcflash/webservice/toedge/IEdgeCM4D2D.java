/*
 * Stand-in (see README) for the backup agent's calls to the console. Not product code.
 */
package com.ca.arcflash.webservice.toedge;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;

public interface IEdgeCM4D2D {

    int validateUserByUUID(String uuid) throws EdgeServiceFault;

    int checkUserByUUID(String uuid);
}
