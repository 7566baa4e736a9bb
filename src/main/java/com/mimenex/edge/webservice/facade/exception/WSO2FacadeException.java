package com.mimenex.edge.webservice.facade.exception;

import javax.xml.ws.WebFault;

/**
 * A failed call of the identity facade, with a WSO2FacadeExceptionCode name as its error code.
 * The code is the fault's detail for web service clients, which is why getFaultInfo and the
 * (message, fault info) constructor are here.
 */
@WebFault(name = "WSO2FacadeException", targetNamespace = "http://facade.webservice.edge.mimenex.com/")
public class WSO2FacadeException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public WSO2FacadeException(String errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public WSO2FacadeException(String message, WSO2FacadeExceptionCode faultInfo)
    {
        this(faultInfo.toString(), message);
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public WSO2FacadeExceptionCode getFaultInfo()
    {
        return WSO2FacadeExceptionCode.valueOf(errorCode);
    }
}
