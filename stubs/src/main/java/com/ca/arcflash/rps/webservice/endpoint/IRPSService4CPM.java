/*
 * Stand-in (see README) for the recovery point server's contract with the console. Not product code.
 */
package com.ca.arcflash.rps.webservice.endpoint;

import com.ca.arcflash.rps.webservice.registration.RPSRegInfo;

import javax.jws.WebService;

@WebService(targetNamespace = "http://endpoint.webservice.rps.arcflash.ca.com/")
public interface IRPSService4CPM {

    int validateUser(String username, String password, String domain);

    String login(String username, String password, String domain);

    int establishTrust(String username, String password, String domain);

    int validateUserByUUID(String uuid);

    String Register4RPSApp(String consoleUuid, String rpsAppHostName, String rpsAppWSDL);

    RPSRegInfo register4Console(RPSRegInfo regInfo);
}
