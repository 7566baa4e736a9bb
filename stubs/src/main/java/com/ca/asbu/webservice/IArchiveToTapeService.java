/*
 * Stand-in (see README) for the tape backup server's contract. Not product code.
 */
package com.ca.asbu.webservice;

import javax.jws.WebService;

@WebService
public interface IArchiveToTapeService {

    int validateUserByUUID(String uuid);
}
