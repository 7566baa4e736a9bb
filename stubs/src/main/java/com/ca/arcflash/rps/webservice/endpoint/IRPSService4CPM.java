/*
 * Stand-in (see README) for the recovery point server's contract with the console. Not product code.
 */
package com.ca.arcflash.rps.webservice.endpoint;

import javax.jws.WebService;

@WebService
public interface IRPSService4CPM {

    int validateUserByUUID(String uuid);
}
