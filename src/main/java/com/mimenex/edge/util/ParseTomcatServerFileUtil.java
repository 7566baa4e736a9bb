/*
 * Reads Tomcat's conf\server.xml under the catalina.base system property and stores the
 * ARCAppService connector's port and scheme in two public static fields. Those fields hold 8015
 * and http until parseTomcatServ succeeds, so it must run before readers need the configured
 * values.
 */
package com.mimenex.edge.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class ParseTomcatServerFileUtil {
    public static String edgeWebServiceProtocol = "http";
    public static int edgeWebServicePort = 8015;

    public static void parseTomcatServ() throws Exception {
        String catalina_base = System.getProperties().getProperty("catalina.base");
        // Adds a trailing backslash so that "conf\server.xml" joins as a Windows path.
        if (!catalina_base.endsWith("\\")) {
            catalina_base += "\\";
        }
        String serverxml = catalina_base + "conf\\server.xml";
        parseTomcatXML(serverxml);
    }

    private static void parseTomcatXML(String serverxml) throws Exception {

        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        domFactory.setNamespaceAware(true);
        // do not resolve external entities or DTDs
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        domFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        Document doc = builder.parse(serverxml);

        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();

        // String evaluation yields the first matching attribute in document order, so with several
        // Connector elements the first one's port is used; no match gives an empty string.
        XPathExpression expr = xpath.compile("/Server/Service[@name='ARCAppService']/Connector/@port[1]");
        String result = (String) expr.evaluate(doc, XPathConstants.STRING);
        // A numeric string such as "8443" becomes 8443; non-numeric text makes Integer.valueOf
        // throw NumberFormatException.
        Integer port = (result != null && result.length() > 0) ? Integer.valueOf(result) : null;
        if (port != null) {
            edgeWebServicePort = port;
            expr = xpath.compile("/Server/Service[@name='ARCAppService']/Connector/@SSLEnabled[1]");
            result = (String) expr.evaluate(doc, XPathConstants.STRING);
            // Only a case-insensitive "true" selects https; a missing attribute evaluates to an
            // empty string and gives http.
            edgeWebServiceProtocol = (result != null && result.equalsIgnoreCase("true")) ? "https" : "http";
        } else {
            // Reached when no port was found, leaving both fields unchanged.
            throw new Exception("Fail to get Tomcat's Port from " + serverxml);
        }
    }

}
