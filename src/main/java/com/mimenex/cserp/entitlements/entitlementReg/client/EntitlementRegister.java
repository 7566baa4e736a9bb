/*
 * Client for a remote entitlement service with five operations: registering a server, cancelling a
 * registration, uploading a usage data file, uploading usage details, and checking activation.
 * Each method loads the shared properties through EntitlementRegisterUtility, builds a JSON
 * request and either URL-encodes it into the path for invokeWebService or POSTs it as a body
 * through a Jersey client, then returns the reply's responseCode string. Retries are recursive
 * self-calls that sleep first and share static counters and a static sleep time, resetting the
 * counter when they stop. uploadFile finishes by calling uploadUsageDetails, and no method lets an
 * exception escape.
 */
package com.mimenex.cserp.entitlements.entitlementReg.client;

import com.mimenex.cserp.entitlements.entitlementReg.beans.UsageDetails;
import com.mimenex.cserp.entitlements.entitlementReg.utility.EntitlementRegisterUtility;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is held in static fields, so retry counters and the retry delay are shared by every
 * call and every thread that uses this class.
 */
public class EntitlementRegister 
{
	private static final Logger logger = Logger.getLogger(EntitlementRegisterUtility.class);

	/**
	 * Shared by registerEntitlement, uploadUsageDetails, isActivated and the upload loop in
	 * uploadFile; each caller resets it to 0 once it stops retrying.
	 */
	private static int AERP_WEBSERVICE_RETRYCOUNT = 0;
	
	/**
	 * Counts retries of the upload URL lookup in uploadFile only, kept apart from the general
	 * counter so that lookup and upload retry separately.
	 */
	private static int AERP_WEBSERVICE_UPLOAD_RETRYCOUNT = 0;
	
	/**
	 * With a limit of 2 the counter goes 0→1→2 and then stops, giving at most three attempts and
	 * two sleeps per operation.
	 */
	private static int AERP_WEBSERVICE_RETRYLIMIT = 2;
	
	/**
	 * Milliseconds to sleep before a retry; replaced from AERP_WEBSERVICE_RETRYTIME whenever that
	 * property is non-empty, and otherwise keeps the last value assigned, even one read on an
	 * earlier call.
	 */
	private static int AERP_WEBSERVICE_RETRYTIME = 2000;
	
	/**
	 * Passes null locales, so the full overload falls back to the utility's default language and
	 * country.
	 */
	public static String registerEntitlement(String name, String company, String contactNumber, String emailID, String netSuiteId)
	{
		return registerEntitlement(name, company, contactNumber, emailID, netSuiteId,null,null);
	}
	
	/**
	 * Persists the registration details locally before calling the service, stores any policy
	 * returned, and retries while the reply gives no response code.
	 */
	public static String registerEntitlement(String name, String company, String contactNumber, String emailID, String netSuiteId, String locale_country, String locale_language)
	{
		// Kept when the reply is null or has no responseCode, and this value is the one that
		// triggers a retry below.
		String responseCode = "REGISTRATION_FAILED_EXCEPTION";
		String url ="";
        JSONObject responseJSONObj = null;
        
        EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
        
        try 
        {
        	// Only these four are turned from null into empty strings; emailID is passed on as
        	// given.
        	name = (name == null)?"":name;
        	company = (company == null)?"":company;
        	contactNumber = (contactNumber == null)?"":contactNumber;
        	netSuiteId = (netSuiteId == null)?"":netSuiteId;
        	
        	Properties prop = entitlementRegisterUtility.loadPropertiesFile();
        	
        	// A non-numeric value makes Integer.parseInt throw, which the outer catch turns into
        	// REGISTRATION_FAILED_URI_ERROR.
        	AERP_WEBSERVICE_RETRYTIME = (prop.getProperty("AERP_WEBSERVICE_RETRYTIME") != null && !prop.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty())? Integer.parseInt(prop.getProperty("AERP_WEBSERVICE_RETRYTIME")):AERP_WEBSERVICE_RETRYTIME;

        	String udpServerID = prop.getProperty("REGISTER_UDPSERVERID");

            // With no stored server ID a random UUID is created; it is saved with the other
            // details before the request is sent.
            if(udpServerID == null || udpServerID.isEmpty())
            {
            	udpServerID = UUID.randomUUID().toString();
            }
            
            //Create properties file or update the existing file with the details.
            entitlementRegisterUtility.saveRegistrationDetails(netSuiteId, udpServerID, emailID, name, company, contactNumber, null, null, false);
                        
            // The base URL is looked up by key through the utility; the request JSON is appended
            // to it as one path segment.
            url = entitlementRegisterUtility.getWebServiceURL("ENTITLEMENTREGISTER_URI");            
            
            //Build the registration request
            JSONObject requestJSONObject = new JSONObject();
            
            requestJSONObject.put("name", name);
            requestJSONObject.put("company", company);
            requestJSONObject.put("contactNumber",contactNumber);
            requestJSONObject.put("emailID", emailID);
            requestJSONObject.put("netSuiteId", netSuiteId);
            requestJSONObject.put("udpServerID", udpServerID);
            // Explicit locale values win only when non-empty; otherwise the utility supplies them.
            requestJSONObject.put("locale_language", (locale_language !=null && !locale_language.isEmpty())?locale_language:entitlementRegisterUtility.getlanguageForLocale());
            requestJSONObject.put("locale_country", (locale_country !=null && !locale_country.isEmpty())?locale_country:entitlementRegisterUtility.getCountryForLocale());
            // Sends the display name of the JVM's default time zone, not an offset or zone ID.
            requestJSONObject.put("timeZone", TimeZone.getDefault().getDisplayName());

            // URLEncoder encodes the whole JSON text, so braces, quotes and colons become percent
            // escapes and spaces become '+'.
            URL uri = new URL(url +"/"+URLEncoder.encode(requestJSONObject.toString(),"UTF-8"));
            logger.info("url"+uri);
             
            responseJSONObj = entitlementRegisterUtility.invokeWebService(new URI(uri.toString()), "POST");
            logger.info("registerEntitlement success for the uri"+uri);
            // A null reply or one without responseCode leaves the default failure code in place.
            if (responseJSONObj != null && responseJSONObj.has("responseCode")) {
            	responseCode = responseJSONObj.get("responseCode").toString();
            	logger.info("responseCode is"+ responseCode);
            	
                // The policy text is stored under EntitlementRegister_Policy through
                // saveEntitlementDetails.
                if (responseJSONObj != null && responseJSONObj.has("PolicyXML")) {
                	logger.info("PolicyXML is"+ responseJSONObj.get("PolicyXML"));
                    HashMap<String, String> resultMap = new HashMap<String, String>();
                    resultMap.put("EntitlementRegister_Policy", responseJSONObj.get("PolicyXML").toString());
                    entitlementRegisterUtility.saveEntitlementDetails(resultMap);
                }
            }
            logger.info("Result registerEntitlement responseCode is" + responseCode);
            // Only the default failure code retries; any code the service returns ends the call.
            // Trace: counter 0 → retry with 1, 1 → retry with 2, 2 → no retry, reset to 0.
            if (AERP_WEBSERVICE_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT && 
            	responseCode.equalsIgnoreCase("REGISTRATION_FAILED_EXCEPTION")) {
            	logger.info("Retry" + AERP_WEBSERVICE_RETRYCOUNT);
            	AERP_WEBSERVICE_RETRYCOUNT += 1;
            	logger.info("Retry for registerEntitlement AERP_WEBSERVICE_RETRYCOUNT "+ AERP_WEBSERVICE_RETRYCOUNT);
            	logger.info("sleeping thread for "+ AERP_WEBSERVICE_RETRYTIME + " registerEntitlement Web Service" + " for response code " +responseCode);
            	Thread.sleep(AERP_WEBSERVICE_RETRYTIME);
            	logger.info("Start retrying registerEntitlement for Web Service uri "+ url);
            	// The retry calls the five-argument overload, so locale_country and
            	// locale_language are null on later attempts and come from the utility defaults.
            	return registerEntitlement(name, company, contactNumber, emailID, netSuiteId);
            }
            else
            {
            	// Reset so the next operation that shares this counter starts from zero.
            	AERP_WEBSERVICE_RETRYCOUNT = 0;
            }           
        }catch(Exception e) {
        	logger.info("registerEntitlement failed, Please check web service uri "+ url+"Exception "+ e.getMessage());
			e.printStackTrace();
			// An exception does not retry; it returns this code at once.
			responseCode = "REGISTRATION_FAILED_URI_ERROR";
		}
        
        return responseCode;
	}
	
	/**
	 * POSTs the registration identity as a JSON body and, on CANCELREGISTRATION_SUCCESS, records
	 * the cancellation locally and deletes the stored policy; no retry is done here.
	 */
	public static String cancelRegistration(String name, String company, String contactNumber, String emailID, String netSuiteId)
	{
		logger.info("In cancelRegistration");
		String responseCode = "CANCELREGISTRATION_FAILED_EXCEPTION";
		String url = "";
		JSONObject responseJSONObj = null;
		
		EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
		
		try
		{
			name = (name == null)?"":name;
        	company = (company == null)?"":company;
        	contactNumber = (contactNumber == null)?"":contactNumber;
        	netSuiteId = (netSuiteId == null)?"":netSuiteId;
        	
        	Properties prop = entitlementRegisterUtility.loadPropertiesFile();
        	
        	// The server ID is read as stored; unlike registration, no new one is generated when
        	// it is absent.
        	String udpServerID = prop.getProperty("REGISTER_UDPSERVERID");
            
            url =  entitlementRegisterUtility.getWebServiceURL("CANCELREGISTERATION_URI");
            
            JSONObject requestJSONObject = new JSONObject();
            
            requestJSONObject.put("name", name);
            requestJSONObject.put("company", company);
            requestJSONObject.put("contactNumber",contactNumber);
            requestJSONObject.put("emailID", emailID);
            // The same value registerEntitlement sends as netSuiteId goes out here under the key
            // fulFillmentNumber.
            requestJSONObject.put("fulFillmentNumber",netSuiteId);
            requestJSONObject.put("udpServerID", udpServerID);
            requestJSONObject.put("locale_language", entitlementRegisterUtility.getlanguageForLocale());
            requestJSONObject.put("locale_country", entitlementRegisterUtility.getCountryForLocale());
            
            // Authentication for the Jersey client comes from the utility's ClientConfig; the
            // client is destroyed once the reply has been read.
            ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
            Client client = Client.create(config);
            
    	    	WebResource resource = client.resource(url);
            
            // Unlike the path-encoded calls, the JSON is sent as an application/json POST body.
            ClientResponse clientResponse = resource.type("application/json").post(ClientResponse.class, requestJSONObject.toString());
            InputStream in = clientResponse.getEntityInputStream();
            BufferedReader d = new BufferedReader(new InputStreamReader(in));
            
            // Only the first line of the reply body is read and parsed as JSON.
            String response = d.readLine();
            d.close();
            client.destroy();
            if(response!=null && !response.isEmpty()) 
            {
					try 
					{
						responseJSONObj = new JSONObject(response);
						if(responseJSONObj!=null) 
						{
							// getString throws JSONException when responseCode is missing; the
							// inner catch only logs, so the default failure code is returned.
							responseCode = responseJSONObj.getString("responseCode");
							
							// Local state is changed only on this exact, case-sensitive success
							// code.
							if(responseCode.equals("CANCELREGISTRATION_SUCCESS"))
							{
								entitlementRegisterUtility.saveRegistrationDetails(true);
								entitlementRegisterUtility.deletePolicyXML();
							}
						}
					}catch (JSONException ex) {
						logger.info(" JSONException invokeWebService for URI "+url);
					}
            }
		}catch(Exception e)
		{
			logger.info("Cancel registration failed, Please check web service uri "+ url+"Exception "+ e.getMessage());
			e.printStackTrace();
			// Any other failure, including a missing properties file or a network error, is
			// reported with this code.
			responseCode = "CANCELREGISTRATION_URI_ERROR";
		}
		
		logger.info("Result registerEntitlement responseCode is" + responseCode);
        
		return responseCode;
	}
	
	/**
	 * Gets an upload URL from the service, uploads the usage data file to it with retries, then
	 * uploads usage details if an object is given.
	 */
	public static String uploadFile(String usageDataFilePath, UsageDetails usageDetailsObject)
	{
		// Stays empty when the file step is skipped and no usage details are given.
		String responseCode = "";
		String uploadURL = "";
		String url = "";
        JSONObject responseJSONObj = null;
        
        EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
        
        try 
        {
        	Properties prop = entitlementRegisterUtility.loadPropertiesFile();
        	
        	HashMap<String, String> entitlementFreq = entitlementRegisterUtility.getEntitlementFrequencies();
        	
        	// Boolean.parseBoolean gives false for a missing or non-"true" uploadFile entry, so
        	// the file step is skipped.
        	if(usageDataFilePath !=null && Boolean.parseBoolean(entitlementFreq.get("uploadFile")))
        	{
	        	AERP_WEBSERVICE_RETRYTIME = (prop.getProperty("AERP_WEBSERVICE_RETRYTIME") != null && !prop.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty())? Integer.parseInt(prop.getProperty("AERP_WEBSERVICE_RETRYTIME")):AERP_WEBSERVICE_RETRYTIME;
	
	    		boolean isUploadToCloud = entitlementRegisterUtility.isUploadToCloud();
	    	        
	    	    // The failure code is chosen by target and is overwritten only when the upload
	    	    // itself runs.
	    	    responseCode = (isUploadToCloud)?"UPLOADFILE_CLOUD_FAILED":"UPLOADFILE_SERVER_EXCEPTION";
	    	    
	    	    // isUploadToCloud chooses both the service endpoint and, below, the success code
	    	    // the retry loop checks for.
	    	    url = entitlementRegisterUtility.getWebServiceURL((isUploadToCloud)?"UPLOADFILE_CLOUD_URI":"UPLOADFILE_SERVER_URI");
	    	    
	    	    logger.info("url is"+ url);
	    	    
	    	    JSONObject requestJSONObject = new JSONObject();
	    	    
	    	    requestJSONObject.put("netSuiteId", prop.getProperty("REGISTER_NETSUITEID"));
	            requestJSONObject.put("udpServerId", prop.getProperty("REGISTER_UDPSERVERID"));
	            requestJSONObject.put("emailID", prop.getProperty("REGISTER_EMAILID"));
	            requestJSONObject.put("locale_language", entitlementRegisterUtility.getlanguageForLocale());
	            requestJSONObject.put("locale_country", entitlementRegisterUtility.getCountryForLocale());

	            URL uri = new URL(url +"/"+URLEncoder.encode(requestJSONObject.toString(),"UTF-8"));
	            responseJSONObj = entitlementRegisterUtility.invokeWebService(new URI(uri.toString()), "GET");
	            
	            
	            // A reply with a non-empty uploadURL ends the lookup; the URL is saved through
	            // saveRegistrationDetails and the lookup counter is reset.
	            if(responseJSONObj !=null && responseJSONObj.has("uploadURL") && !responseJSONObj.get("uploadURL").toString().isEmpty() )
				{
					uploadURL = responseJSONObj.get("uploadURL").toString();
					entitlementRegisterUtility.saveRegistrationDetails(uploadURL);
					logger.info("Upload URL is"+uploadURL);
					AERP_WEBSERVICE_UPLOAD_RETRYCOUNT = 0;
				}else if(AERP_WEBSERVICE_UPLOAD_RETRYCOUNT <AERP_WEBSERVICE_RETRYLIMIT)
				{
					// A missing or empty uploadURL retries the lookup up to the limit before the
					// file step gives up.
					AERP_WEBSERVICE_UPLOAD_RETRYCOUNT += 1;
	            	logger.info("Retrying for getUploadFileUrl AERP_WEBSERVICE_UPLOAD_RETRYCOUNT "+ AERP_WEBSERVICE_UPLOAD_RETRYCOUNT);
	            	logger.info("sleeping thread for "+ AERP_WEBSERVICE_RETRYTIME + " getUploadFileUrl Web Service");
	            	Thread.sleep(AERP_WEBSERVICE_RETRYTIME);
	            	logger.info("Start retrying getUploadFileUrl for Web Service uri "+ url);
	            	// The recursive call runs the rest of this method as well, including
	            	// uploadUsageDetails, and its result is returned directly, so usage details
	            	// are uploaded once per outer call.
	            	return uploadFile(usageDataFilePath, usageDetailsObject);
				}
	            else
	            {
	            	// When retries run out uploadURL stays empty, so the upload below is skipped
	            	// and the target's failure code remains.
	            	AERP_WEBSERVICE_UPLOAD_RETRYCOUNT = 0;
	            }
	    	    	
				// uploadFileToURL returns the status code; the loop compares it with the success
				// code that matches the target.
				if(!uploadURL.isEmpty())
				{
					responseCode = entitlementRegisterUtility.uploadFileToURL(new URL(uploadURL), isUploadToCloud, usageDataFilePath);
					 
					// Retries in place rather than by recursion: with limit 2 the file is sent at
					// most three times, sleeping between attempts.
					while(AERP_WEBSERVICE_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT && 
						((isUploadToCloud && !responseCode.equalsIgnoreCase("UPLOADFILE_CLOUD_SUCCESS")) || 
						(!isUploadToCloud && !responseCode.equalsIgnoreCase("UPLOADFILE_SERVER_SUCCESS"))))
					 {
						 AERP_WEBSERVICE_RETRYCOUNT += 1;
						 logger.info("Retrying for uploadFileToURL AERP_WEBSERVICE_RETRYCOUNT "+ AERP_WEBSERVICE_RETRYCOUNT);
						 logger.info("sleeping thread for "+ AERP_WEBSERVICE_RETRYTIME + " uploadFileToURL Web Service");
						 Thread.sleep(AERP_WEBSERVICE_RETRYTIME);
						 logger.info("Start retrying uploadFileToURL for Web Service url "+ uploadURL);
						 responseCode = entitlementRegisterUtility.uploadFileToURL(new URL(uploadURL), isUploadToCloud, usageDataFilePath);
					 }
					 // Reset before uploadUsageDetails runs, since that method uses the same
					 // counter.
					 AERP_WEBSERVICE_RETRYCOUNT = 0;
					 logger.info("uploadFileToURL "+ uploadURL + " response "+ responseCode);
				}
	            
        	}
        	
        	// Whatever the file step returned is replaced by the usage-details result whenever an
        	// object is given.
        	if(usageDetailsObject!=null){
        		responseCode = uploadUsageDetails(usageDetailsObject);
        	}

        }catch(Exception e) {
        	// The catch does not set a code, so the method returns whatever responseCode held when
        	// the exception was thrown.
        	logger.error("Falied to uploaddetails exception invoking uploadFile service for URI "+url+" Exception "+e.getMessage());
		}
		
		return responseCode;
	}

	/**
	 * POSTs a JSON summary of usage, storage and inventory data, stores any returned policy, and
	 * retries until one of two success codes comes back.
	 */
	public static String uploadUsageDetails(UsageDetails usageDetailsObject)
	{
		// Returned unchanged, with no request made, when usageDetailsObject is null.
		String responseCode = "UPLOADUSAGEDETAILS_FAILED_EXCEPTION";
		String url = "";
		
        JSONObject responseJSONObj = null;
        
        logger.info("In uploadUsageDetails for usageDetails "+usageDetailsObject);
        
        try 
        {
        	EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
        	
        	Properties entitlementRegProperties = entitlementRegisterUtility.loadPropertiesFile();
        	
        	AERP_WEBSERVICE_RETRYTIME = (entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME") != null && !entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty())? Integer.parseInt(entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME")):AERP_WEBSERVICE_RETRYTIME;

        	if(usageDetailsObject!=null)
        	{
        		JSONObject usageDtlsObject = new JSONObject();
        	 
        		// customerID is always sent as 0; the server is identified by serverID and the
        		// stored registration details instead.
        		usageDtlsObject.put("customerID", 0);
        		usageDtlsObject.put("serverID", entitlementRegProperties.getProperty("REGISTER_UDPSERVERID"));
        		usageDtlsObject.put("protectedDataSize", usageDetailsObject.getProtectedDataSize());
        		// An empty socket count becomes 0, but empty physical or virtual server counts
        		// make parseInt throw, ending in UPLOADUSAGEDETAILS_FAILED_URIERROR.
        		usageDtlsObject.put("sockets", (!usageDetailsObject.getSockets().isEmpty())?Integer.parseInt(usageDetailsObject.getSockets()):0);
        		usageDtlsObject.put("physicalServers", Integer.parseInt(usageDetailsObject.getPhysicalServers()));
        		usageDtlsObject.put("virtualServers", Integer.parseInt(usageDetailsObject.getVirtualServers()));
        		usageDtlsObject.put("productName", usageDetailsObject.getProductName());
        		usageDtlsObject.put("productVersion", usageDetailsObject.getProductVersion());
        		// Protection figures are read from the map by fixed keys; a missing key gives null
        		// for that field.
        		usageDtlsObject.put("rawDataProtected", usageDetailsObject.getProtectionData().get("RawDataProtected"));
        		usageDtlsObject.put("dataSizeOnStorage", usageDetailsObject.getProtectionData().get("StorageUtilized"));
        		usageDtlsObject.put("rps_rawDataProtected", usageDetailsObject.getProtectionData().get("RPS_RawDataProtected"));
        		usageDtlsObject.put("rps_dataSizeOnStorage", usageDetailsObject.getProtectionData().get("RPS_StorageUtilized"));
        		usageDtlsObject.put("rps_protectedDataSize", usageDetailsObject.getProtectionData().get("RPS_ProtectedDataSize"));
        		usageDtlsObject.put("emailID", entitlementRegProperties.getProperty("REGISTER_EMAILID"));
        		usageDtlsObject.put("fulfillmentNumber",  entitlementRegProperties.getProperty("REGISTER_NETSUITEID"));
        		// Each collection is turned into a JSON array and sent as a string, so the detail
        		// fields are nested JSON text, not JSON arrays.
        		usageDtlsObject.put("agentDetails", new JSONArray(usageDetailsObject.getAgentData()).toString());
        		usageDtlsObject.put("osDetails", new JSONArray(usageDetailsObject.getOSData()).toString());
        		usageDtlsObject.put("applicationDetails", new JSONArray(usageDetailsObject.getApplicationData()).toString());
        		usageDtlsObject.put("destDetails", new JSONArray(usageDetailsObject.getDestData()).toString());
        		
        		HashMap<String, String> entitlementFreq = new EntitlementRegisterUtility().getEntitlementFrequencies();
        		
        		// A missing uploadfrequency or uploadTimeStamp entry makes trim throw, which the
        		// outer catch reports as a URI error.
        		usageDtlsObject.put("uploadfrequency", entitlementFreq.get("uploadfrequency").trim());
        		usageDtlsObject.put("uploadTimeStamp", entitlementFreq.get("uploadTimeStamp").trim());
        		
        		url = entitlementRegisterUtility.getWebServiceURL("UPLOADUSAGEDETAILS_R17_URI");
        		logger.info("url is"+url);
        		
        		 ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
        		 Client client = Client.create(config);
        		   
        		WebResource resource = client.resource(url);
                
        		// Body is POSTed with the utility's auth config; only the first line of the reply
        		// is parsed.
        		ClientResponse clientResponse = resource.type("application/json").post(ClientResponse.class, usageDtlsObject.toString());
                InputStream in = clientResponse.getEntityInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                
                String response = reader.readLine();
                reader.close();
                client.destroy();
                if(response!=null && !response.isEmpty()) 
		            {
                    try 
					{
                    	responseJSONObj = new JSONObject(response);
						if(responseJSONObj!=null) 
						{
							responseCode = responseJSONObj.getString("responseCode");
							
							// JSON keys are case-sensitive: this reply uses policyXML, while
							// registration reads PolicyXML.
							if(responseJSONObj.has("policyXML"))
							{
								logger.info("Updating PolicyXML for UploadUsageDetails PolicyXML is"+ responseJSONObj.get("policyXML"));
		                		HashMap<String, String> resultMap = new HashMap<String, String>();
		                		resultMap.put("EntitlementRegister_Policy", responseJSONObj.get("policyXML").toString());
		                		entitlementRegisterUtility.saveEntitlementDetails(resultMap);
							}

							// Only the presence of the key counts, whatever its value, and it
							// overrides the code from the service.
							if(responseJSONObj.has("isUploadSettingsChanged"))
							{
								responseCode = "UPLOADUSAGEDETAILS_SUCCESS_UPLOADSETTINGSCHANGED";
							}
						}
					}catch (JSONException ex) {
						logger.info(" JSONException invokeWebService for URI "+url);
					}
                 }
                // Any code other than the two success codes retries, including the default
                // failure. Trace: counter 0 and UPLOADUSAGEDETAILS_FAILED_EXCEPTION → sleep,
                // counter 1, recurse.
                if(AERP_WEBSERVICE_RETRYCOUNT <AERP_WEBSERVICE_RETRYLIMIT && 
                    !responseCode.equalsIgnoreCase("UPLOADUSAGEDETAILS_COMPLETE_SUCCESS") &&
                    !responseCode.equalsIgnoreCase("UPLOADUSAGEDETAILS_SUCCESS_UPLOADSETTINGSCHANGED"))
                {
                	AERP_WEBSERVICE_RETRYCOUNT += 1;
                	logger.info("Retrying for uploadUsageDetails AERP_WEBSERVICE_RETRYCOUNT "+ AERP_WEBSERVICE_RETRYCOUNT);
                	logger.info("sleeping thread for "+ AERP_WEBSERVICE_RETRYTIME + " uploadFileToURL Web Service");
                	Thread.sleep(AERP_WEBSERVICE_RETRYTIME);
                	logger.info("Start retrying uploadUsageDetails for Web Service url "+ url);
                	return uploadUsageDetails(usageDetailsObject);
                }
                else
                {
                	AERP_WEBSERVICE_RETRYCOUNT = 0;
                }
                
                logger.info("uploadUsageDetails for URI "+url+" response is "+responseCode);
        	}
        }catch(Exception e){
        	logger.error("upload usage details failed for URI "+url +" Exception "+e.getMessage());
        	// A parse failure of the counts and a network failure both return this code, without
        	// retrying.
        	responseCode = "UPLOADUSAGEDETAILS_FAILED_URIERROR";
        	e.printStackTrace();
        }

		return responseCode;
	}
	
	/**
	 * Reports the activation state, checked in order: local cancellation flag, cached ISACTIVATED
	 * value, then the remote service with retries.
	 */
	public static String isActivated()
	{
		logger.info("In isActivated");
	    // Returned without a network call when no server ID is stored.
	    String responseCode = "ISACTIVATED_NOTREGISTERED";
	    String url = "";
	    JSONObject responseJSONObj = null;
        
        try
        {
	        EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
	        
	        Properties entitlementRegProperties = entitlementRegisterUtility.loadPropertiesFile();
	        
	        AERP_WEBSERVICE_RETRYTIME = (entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME") != null && !entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty())? Integer.parseInt(entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME")):AERP_WEBSERVICE_RETRYTIME;

	        logger.info("REGISTRATION_CANCELLED" +entitlementRegProperties.getProperty("REGISTRATION_CANCELLED"));
	        // A stored cancellation flag takes precedence over any cached or remote activation
	        // state.
	        if(entitlementRegProperties.getProperty("REGISTRATION_CANCELLED") != null && 
	        		entitlementRegProperties.getProperty("REGISTRATION_CANCELLED").equalsIgnoreCase("true"))
	        {
	        	responseCode = "USER_CANCELLED_REGISTRATION";
	        }
        	else if(entitlementRegProperties.getProperty("REGISTER_UDPSERVERID") != null && 
        			!entitlementRegProperties.getProperty("REGISTER_UDPSERVERID").isEmpty())
        	{
        		// Any stored ISACTIVATED value is returned as is, so no service call is made once
        		// a value is cached.
        		if(entitlementRegProperties.containsKey("ISACTIVATED")){ //Use the activation response saved in the properties file
        			responseCode = entitlementRegProperties.getProperty("ISACTIVATED");
        			logger.info("Retruning isActivated response from properties file "+ responseCode);
        		}
        		else{
        			
        			url = entitlementRegisterUtility.getWebServiceURL("ISACTIVATED_URI");
        			logger.info("url is"+ url);

        			JSONObject requestJSONObject = new JSONObject();

        			requestJSONObject.put("emailID", entitlementRegProperties.getProperty("REGISTER_EMAILID"));
        			requestJSONObject.put("udpServerId", entitlementRegProperties.getProperty("REGISTER_UDPSERVERID"));
        			requestJSONObject.put("netSuiteId", entitlementRegProperties.getProperty("REGISTER_NETSUITEID"));
        				
        			URL uri = new URL(url +"/"+URLEncoder.encode(requestJSONObject.toString(),"UTF-8"));

        			responseJSONObj = entitlementRegisterUtility.invokeWebService(new URI(uri.toString()), "GET");
        			  
        			if (responseJSONObj != null) 
        			{
        				// A null reply leaves ISACTIVATED_NOTREGISTERED, which is itself a retried
        				// code.
        				responseCode = responseJSONObj.get("responseCode").toString();
        			}

        			logger.info("isUserActive success for url "+uri+ " response "+ responseCode);
        			        
                	// Only the exception code and the not-registered code retry; every other code
                	// is final.
                	if((AERP_WEBSERVICE_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT) && 
                	   (responseCode.equalsIgnoreCase("ISACTIVATED_EXCEPTION")
                			   || responseCode.equalsIgnoreCase("ISACTIVATED_NOTREGISTERED"))
                	  )
                	{
                		AERP_WEBSERVICE_RETRYCOUNT += 1;
                		
                    	logger.info("sleeping thread for "+ AERP_WEBSERVICE_RETRYTIME + " isActivated Web Service" + " for response code " +responseCode);
                    	Thread.sleep(AERP_WEBSERVICE_RETRYTIME);
                    	logger.info("Start retrying isActivated for Web Service uri "+ url);
                    	// The recursive call reads the properties again, so a cancellation or
                    	// cached value saved meanwhile is honoured.
                    	String responseCode2 = isActivated();
                		return responseCode2;
                	}
                	else
                	{
                		AERP_WEBSERVICE_RETRYCOUNT = 0;
            
                		// Only ISACTIVATED_ACTIVE is cached through saveisActivatedResponse, so
                		// every other result is checked again with the service on the next call.
                		if(responseCode.equalsIgnoreCase("ISACTIVATED_ACTIVE"))
                		{
                			entitlementRegisterUtility.saveisActivatedResponse(responseCode);
                		}
                	}
    	      }
          }	
	        
        }catch(Exception e) {
            logger.error("Exception invoking isActivated, Please check URI "+ url+"Exception "+ e.getMessage());
            System.out.println("Exception invoking isActivated, Please check URI "+ url+"Exception "+ e.getMessage());
            // Exceptions do not retry and do not reset the shared counter.
            responseCode = "ISACTIVATED_EXCEPTION_URIERROR";
        }

	  return responseCode;
	}
}
