/*
 * Stand-in (see README) for the Linux backup server's contract with the console. Not product code.
 */
package com.ca.mimenex.linuximaging.webservice;

import com.ca.mimenex.linuximaging.webservice.data.register.D2DServerRegistrationInfo;

import javax.jws.WebService;

@WebService(targetNamespace = "http://webservice.linuximaging.mimenex.ca.com/")
public interface ILinuximagingService {

    int validateUser(String username, String password, String domain);

    String login(String username, String password, String domain);

    int EstablishTrust(String username, String password, String domain);

    int validateUserByUUID(String uuid);

    int validateUserAndUpdateIfNeeded(String username, String password, String domain);

    D2DServerRegistrationInfo validateRegistrationInfo(D2DServerRegistrationInfo registrationInfo);

    D2DServerRegistrationInfo registerD2DServer(D2DServerRegistrationInfo registrationInfo);
}
