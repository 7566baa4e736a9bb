/*
 * Stand-in (see README) for the Linux backup server's contract with the console. Not product code.
 */
package com.ca.mimenex.linuximaging.webservice;

import javax.jws.WebService;

@WebService
public interface ILinuximagingService {

    int validateUserByUUID(String uuid);
}
