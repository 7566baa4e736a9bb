/*
 * Stand-in (see README) for the instant VM service's contract. Not product code.
 */
package com.ca.arcflash.webservice;

import javax.jws.WebService;

@WebService(targetNamespace = "http://webservice.arcflash.ca.com/")
public interface IInstantVMService {

    int validateUser(String username, String password, String domain);

    int validateUserByUUID(String uuid);
}
