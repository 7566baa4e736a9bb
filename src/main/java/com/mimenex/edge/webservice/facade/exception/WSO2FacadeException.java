package com.mimenex.edge.webservice.facade.exception;

/**
 * A call of the identity facade failed.
 */
public class WSO2FacadeException extends Exception
{
    private static final long serialVersionUID = 1L;
}
