/*
 * Stand-in (see README) for the backup agent's contract with the console. Not product code.
 */
package com.ca.arcflash.webservice.foredge;

import javax.jws.WebService;

@WebService
public interface ID2D4EdgeService_Oolong {

    int validateUserByUUID(String uuid);
}
