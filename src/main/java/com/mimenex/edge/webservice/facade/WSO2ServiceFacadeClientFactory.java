/*
 * Builds a JAX-WS client proxy for IWSO2ServiceFacade from a protocol, host and port: it derives
 * the WSDL address, creates the service from it, then returns the typed port.
 */
package com.mimenex.edge.webservice.facade;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

public class WSO2ServiceFacadeClientFactory
{
  public static boolean isCheck = false;

  public static IWSO2ServiceFacade getService(String hostname, int port, String protocol)
  {
    String namespace = "http://facade.webservice.edge.mimenex.com/";
    String serviceName = "WSO2ServiceFacadeImpl";
    String portName = "WSO2ServiceFacadeImplHttpSoap11Endpoint";
    QName serviceQName = new QName(namespace, serviceName);

    Service service;
    try {
      service = Service.create(new URL(protocol + "://" + hostname + ":" + port + "/EdgeWSO2FacadeWebService/services/WSO2ServiceFacadeImpl?wsdl"), serviceQName);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    // The port name must match a port declared in the fetched WSDL.
    IWSO2ServiceFacade facade = service.getPort(new QName(namespace, portName), IWSO2ServiceFacade.class);

    return facade;
  }
}
