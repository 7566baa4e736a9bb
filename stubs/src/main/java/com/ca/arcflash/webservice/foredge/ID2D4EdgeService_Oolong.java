/*
 * Stand-in (see README) for the backup agent's contract with the console. Not product code.
 */
package com.ca.arcflash.webservice.foredge;

import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;

import javax.jws.WebService;

@WebService(targetNamespace = "http://foredge.webservice.arcflash.ca.com/")
public interface ID2D4EdgeService_Oolong {

    int validateUser(String username, String password, String domain);

    String login(String username, String password, String domain);

    int EstablishTrust(String username, String password, String domain);

    int validateUserByUUID(String uuid);

    int validateUserAndUpdateIfNeeded(String username, String password, String domain);

    String getVersionInfo();

    String D2DRegister4Edge(String username, String password, String domain, String edgeHostName, String edgeWSDL);

    EdgeRegInfo register4Console(EdgeRegInfo regInfo);
}
