/*
 * Stand-in (see README) for the instant VM service's contract. Not product code.
 */
package com.ca.arcflash.webservice;

import javax.jws.WebService;

@WebService
public interface IInstantVMService {

    int validateUserByUUID(String uuid);
}
