/*
 * Stand-in (see README) for the tape backup server's contract. Not product code.
 */
package com.ca.asbu.webservice;

import javax.jws.WebService;

@WebService(targetNamespace = "http://webservice.asbu.ca.com/")
public interface IArchiveToTapeService {

    int validateUser(String username, String password, String domain);

    String login(String username, String password, String domain);

    int EstablishTrust(String username, String password, String domain);

    int validateUserByUUID(String uuid);

    int validateUserAndUpdateIfNeeded(String username, String password, String domain);

    String register(String username, String password, String consoleHostName, String consoleWSDL);

    String unregister(String username, String consoleHostName);
}
