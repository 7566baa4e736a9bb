/*
 * Stand-in (see README) for the Linux backup server's calls to the console. Not product code.
 */
package com.ca.mimenex.linuximaging.webservice.edge;

import com.ca.mimenex.linuximaging.webservice.data.sync.SyncData;
import com.ca.mimenex.linuximaging.webservice.data.sync.SyncDataResult;

import javax.jws.WebService;

@WebService
public interface IEdgeService4LinuxD2D {

    int validateLinuxD2DByUUID(String uuid);

    String validateLinuxD2DByUser(String username, String password);

    SyncDataResult synchronizeData(SyncData syncData);
}
