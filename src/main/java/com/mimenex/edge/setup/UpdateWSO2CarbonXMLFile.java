/*
 * Rewrites the identity server's carbon.xml so that its port offset, HTTP admin settings and CSRF
 * Url white list match WSO2_URL and this machine's names and addresses. update loads the DOM and
 * picks the http or https branch from the URL scheme. It then clears and refills WhiteList and
 * saves once at the end, so an exception before saveXml leaves the file on disk untouched.
 * caculateOffset supplies the Offset value by subtracting the scheme's default port from the URL's
 * port.
 */
package com.mimenex.edge.setup;

import com.ca.mimenex.edge.app.base.util.CommonUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.collections.CollectionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateWSO2CarbonXMLFile extends AbstractUpdateWSO2 implements Observer
{
    /**
     * Runs when the observed Observable notifies; both arguments are ignored.
     */
    public void update(Observable observable, java.lang.Object o)
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Update carbon.xml: Begin");
        }

        String carben = basePath + "IdentityServer\\repository\\conf\\carbon.xml";
        Document carbonDom = getDomfromFile(carben);
        if (logger.isInfoEnabled())
        {
            logger.info("The file path: " + carben);
        }
        String wso2Protocol = WSO2_URL.substring(0, WSO2_URL.indexOf("://"));
        if("http".equalsIgnoreCase(wso2Protocol)){
        	logger.info("The protocol is http");
        	// For http the offset is measured from 9763, e.g. a URL port of 9765 gives Offset 2.
        	changeTextByTag(carbonDom, "Offset", String.valueOf(caculateOffset(9763)));
        	logger.info("The new offset is " + caculateOffset(9763));
	        Node httpConfiturationNode = carbonDom.getElementsByTagName("EnableHTTPAdminConsole").item(0);
	        // Elements are added only when absent, so a rerun does not duplicate them; Server and
	        // Axis2Config must exist, or item(0) is null and appendChild throws.
	        if(httpConfiturationNode == null){
	        	Element element = carbonDom.createElement("EnableHTTPAdminConsole");
	        	element.setTextContent("true");
	        	carbonDom.getElementsByTagName("Server").item(0).appendChild(element);
	        }
	        Node httpAdminServicesConfiturationNode = carbonDom.getElementsByTagName("HttpAdminServices").item(0);
	        if(httpAdminServicesConfiturationNode == null){
	        	Element element = carbonDom.createElement("HttpAdminServices");
	        	element.setTextContent("*");
	        	carbonDom.getElementsByTagName("Axis2Config").item(0).appendChild(element);
	        }
        }else{
        	logger.info("The protocol is https");
        	changeTextByTag(carbonDom, "Offset", String.valueOf(caculateOffset(9443)));
        	logger.info("The new offset is " + caculateOffset(9443));
        	// The https branch undoes the http one: the two elements, if present, are removed from
        	// the same parents they were added to.
        	Node httpConfiturationNode = carbonDom.getElementsByTagName("EnableHTTPAdminConsole").item(0);
	        Node httpAdminServicesConfiturationNode = carbonDom.getElementsByTagName("HttpAdminServices").item(0);
	        if(httpConfiturationNode != null){        	
	        	carbonDom.getElementsByTagName("Server").item(0).removeChild(httpConfiturationNode); 	
	        }
	        if(httpAdminServicesConfiturationNode != null){
	        	carbonDom.getElementsByTagName("Axis2Config").item(0).removeChild(httpAdminServicesConfiturationNode);
	        }
        }
        
        Node whiteList = carbonDom.getElementsByTagName("WhiteList").item(0);
        NodeList nodeList = whiteList.getChildNodes();  
        int length = nodeList.getLength();  
         // Children are removed from the last index down because the NodeList is live: removing
         // index i shifts only later nodes, which were already handled. Whitespace text nodes are
         // cleared too.
         for (int i = length -1; i >= 0; i--) {  
             logger.info(nodeList.item(i).getTextContent());
             whiteList.removeChild(nodeList.item(i));  
         }  
        
        appendWhiteListUrl(carbonDom,whiteList,getUrlWithNewHostname(WSO2_URL,CommonUtil.getFQDN()).toLowerCase());
        appendWhiteListUrl(carbonDom,whiteList,WSO2_URL.toLowerCase());
        appendWhiteListUrl(carbonDom,whiteList,getUrlWithNewHostname(WSO2_URL,CommonUtil.getHostName()).toLowerCase());
        appendWhiteListUrl(carbonDom,whiteList,getUrlWithNewHostname(WSO2_URL,"127.0.0.1"));
        
        appendWhiteListUrl(carbonDom,whiteList,getUrlWithNewHostname(getUDPUrl(),CommonUtil.getFQDN()).toLowerCase());
        appendWhiteListUrl(carbonDom,whiteList,getUrlWithNewHostname(getUDPUrl(),"localhost").toLowerCase());        
        appendWhiteListUrl(carbonDom,whiteList,getUrlWithNewHostname(getUDPUrl(),CommonUtil.getHostName()).toLowerCase());
        appendWhiteListUrl(carbonDom,whiteList,getUrlWithNewHostname(getUDPUrl(),"127.0.0.1"));
        
        
        List<String> allIps = CommonUtil.getAllIps();
        // isNotEmpty is false for both null and an empty list, and then no per-IP entries are
        // added.
        if(CollectionUtils.isNotEmpty(allIps)){
        	for (String ip : allIps) {
        		appendWhiteListUrl(carbonDom, whiteList, getUrlWithNewHostname(WSO2_URL, ip));
        		appendWhiteListUrl(carbonDom,whiteList,getUrlWithNewHostname(getUDPUrl(),ip));
        	}
        }

        saveXml(carben, carbonDom);

        if (logger.isInfoEnabled())
        {
            logger.info("Update carbon.xml: End");
        }
    }
    
	/**
	 * Appends one Url child at the end of WhiteList, with the text as given.
	 */
	private void appendWhiteListUrl(Document dom, Node whiteList, String url) {
		Node urlNode = dom.createElement("Url");
		urlNode.setTextContent(url);
		whiteList.appendChild(urlNode);
		logger.info("Add url to CSRF white list, url is " + url);
	}
	
	private static int caculateOffset(int defaultPort){
		String port = WSO2_URL.substring(WSO2_URL.lastIndexOf(":") + 1, WSO2_URL.length());
		  return Integer.valueOf(port) - defaultPort;
	}

}
