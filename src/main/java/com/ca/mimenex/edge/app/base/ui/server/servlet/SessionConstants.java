/*
 * Defines string keys that share one package-style prefix, so they stay distinct from other names;
 * callers store and look up service connection details under them: client, credentials, host,
 * port, locale and protocol.
 */
package com.ca.mimenex.edge.app.base.ui.server.servlet;

public class SessionConstants
{
  /**
   * These fields are static but not final, so assigning a new value to one changes that key for
   * every reader.
   */
  public static String SERVICE_CLIENT = "com.ca.mimenex.edge.app.base.ui.session.ServiceClient";
  public static String SERVICE_USERNAME = "com.ca.mimenex.edge.app.base.ui.session.UserName";
  public static String SERVICE_DOMAIN = "com.ca.mimenex.edge.app.base.ui.session.Domain";
  public static String SERVICE_PASSWORD = "com.ca.mimenex.edge.app.base.ui.session.Password";
  public static String SERVICE_SERVICE_HOST = "com.ca.mimenex.edge.app.base.ui.session.ServiceHost";
  public static String SERVICE_SERVICE_PORT = "com.ca.mimenex.edge.app.base.ui.session.ServicePORT";
  public static String SERVICE_LOCALE = "com.ca.mimenex.edge.app.base.ui.session.Locale";
  public static String SERVICE_PROTOCAL = "com.ca.mimenex.edge.app.base.ui.session.ServiceProtocal";
}
