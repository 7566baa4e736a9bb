/*
 * Reads and writes the registration client's settings as Java properties, and makes its HTTP calls
 * through a Jersey client. Reads merge the class-path defaults with the saved file, and saved
 * values win. Each save merges the new values into what the saved file already holds, so keys not
 * named in a save are kept. Every public getter reloads both sources, so changes on disk show on
 * the next call. Web calls share a client configuration built on the JVM's default TLS context and
 * host name check.
 */
package com.mimenex.cserp.entitlements.entitlementReg.utility;

import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.common.EdgeApplicationType;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Settings and local state of the entitlement registration client. The shipped settings
 * (EntitlementRegister.properties on the class path) are overridden by the file of the same name in the
 * configuration folder, which also keeps what the client saves.
 */
public class EntitlementRegisterUtility
{
	private static final Logger logger = Logger.getLogger(EntitlementRegisterUtility.class);

	private static final String PROPERTIES_FILE_NAME = "EntitlementRegister.properties";

	private static final String POLICY_KEY = "EntitlementRegister_Policy";

	/**
	 * Each key becomes one entry of getEntitlementFrequencies' result, always present and possibly
	 * null.
	 */
	private static final String[] FREQUENCY_KEYS = {"uploadFile", "uploadfrequency", "uploadTimeStamp"};

	private static String getPropertiesFilePath()
	{
		return CommonUtil.getConfigurationFolder(EdgeApplicationType.CentralManagement) + PROPERTIES_FILE_NAME;
	}

	public Properties loadPropertiesFile() throws Exception
	{
		Properties prop = new Properties();
		// getResourceAsStream gives null when the resource is missing, and Properties.load then
		// throws NullPointerException, so the shipped file must be on the class path.
		try (InputStream in = EntitlementRegisterUtility.class.getResourceAsStream("/" + PROPERTIES_FILE_NAME))
		{
			prop.load(in);
		}
		// putAll after the load is what lets saved values override shipped ones with the same key.
		prop.putAll(loadSavedProperties());
		return prop;
	}

	private Properties loadSavedProperties() throws Exception
	{
		Properties saved = new Properties();
		File file = new File(getPropertiesFilePath());
		// A missing saved file yields empty properties, so nothing is overridden.
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				saved.load(in);
			}
		}
		return saved;
	}

	private void save(Map<String, String> values) throws Exception
	{
		// Starts from the saved file alone, so shipped defaults are never copied into it.
		Properties saved = loadSavedProperties();
		for (Map.Entry<String, String> entry : values.entrySet())
		{
			// A null value deletes the key. This is how deletePolicyXML and null registration
			// fields clear entries, since Properties cannot hold null values.
			if (entry.getValue() == null)
			{
				saved.remove(entry.getKey());
			}
			else
			{
				saved.setProperty(entry.getKey(), entry.getValue());
			}
		}
		// FileOutputStream truncates the file before store writes it. The configuration folder
		// must already exist, or this throws.
		try (OutputStream out = new FileOutputStream(getPropertiesFilePath()))
		{
			saved.store(out, "Entitlement registration");
		}
	}

	/**
	 * A new registration: the details, and the upload URL and activation answer (removed when null).
	 */
	public void saveRegistrationDetails(String netSuiteId, String udpServerID, String emailID, String name, String company,
			String contactNumber, String uploadURL, String isActivated, boolean registrationCancelled) throws Exception
	{
		Map<String, String> values = new HashMap<String, String>();
		values.put("REGISTER_NETSUITEID", netSuiteId);
		values.put("REGISTER_UDPSERVERID", udpServerID);
		values.put("REGISTER_EMAILID", emailID);
		values.put("REGISTER_NAME", name);
		values.put("REGISTER_COMPANY", company);
		values.put("REGISTER_CONTACTNUMBER", contactNumber);
		values.put("UPLOAD_URL", uploadURL);
		values.put("ISACTIVATED", isActivated);
		// Always written, as "true" or "false".
		values.put("REGISTRATION_CANCELLED", String.valueOf(registrationCancelled));
		save(values);
	}

	public void saveRegistrationDetails(boolean registrationCancelled) throws Exception
	{
		save(Collections.singletonMap("REGISTRATION_CANCELLED", String.valueOf(registrationCancelled)));
	}

	public void saveRegistrationDetails(String uploadURL) throws Exception
	{
		save(Collections.singletonMap("UPLOAD_URL", uploadURL));
	}

	public void saveisActivatedResponse(String isActivated) throws Exception
	{
		save(Collections.singletonMap("ISACTIVATED", isActivated));
	}

	public void saveEntitlementDetails(HashMap<String, String> entitlementDetails) throws Exception
	{
		save(entitlementDetails);
	}

	public void deletePolicyXML() throws Exception
	{
		// The cast makes the singleton map's value type String, so the null can clear the policy
		// key.
		save(Collections.singletonMap(POLICY_KEY, (String) null));
	}

	/**
	 * The upload settings: the saved policy's elements of the same names, else the settings' values.
	 */
	public HashMap<String, String> getEntitlementFrequencies() throws Exception
	{
		Properties prop = loadPropertiesFile();
		Document policy = null;
		// The policy is XML text kept in one property. When it is absent, every value comes from
		// the properties.
		if (prop.getProperty(POLICY_KEY) != null)
		{
			policy = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(prop.getProperty(POLICY_KEY).getBytes(StandardCharsets.UTF_8)));
		}
		HashMap<String, String> frequencies = new HashMap<String, String>();
		for (String key : FREQUENCY_KEYS)
		{
			NodeList nodes = (policy == null) ? null : policy.getElementsByTagName(key);
			// The text of the first element named after the key wins. A policy holding
			// <uploadfrequency>7</uploadfrequency> gives "7" whatever the properties say. A key
			// found in neither source gives null.
			frequencies.put(key, (nodes != null && nodes.getLength() > 0) ? nodes.item(0).getTextContent() : prop.getProperty(key));
		}
		return frequencies;
	}

	public boolean isUploadToCloud() throws Exception
	{
		// parseBoolean is true only for "true" in any case, so a missing key gives false.
		return Boolean.parseBoolean(loadPropertiesFile().getProperty("UPLOAD_TO_CLOUD"));
	}

	public String getWebServiceURL(String key) throws Exception
	{
		// Null when neither the shipped nor the saved properties hold the key.
		return loadPropertiesFile().getProperty(key);
	}

	public String getlanguageForLocale()
	{
		// This method and getCountryForLocale both read the JVM's default locale, so the next call
		// sees any change made by Locale.setDefault.
		return Locale.getDefault().getLanguage();
	}

	public String getCountryForLocale()
	{
		return Locale.getDefault().getCountry();
	}

	/**
	 * HTTPS connections check the server against the JVM's trust store and its host name.
	 */
	public ClientConfig configureWebServiceAuth() throws Exception
	{
		ClientConfig config = new DefaultClientConfig();
		// Host names are checked with the default verifier and certificates through the default
		// SSL context, so the JVM's configured trust store decides.
		config.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
				new HTTPSProperties(HttpsURLConnection.getDefaultHostnameVerifier(), SSLContext.getDefault()));
		return config;
	}

	/**
	 * Calls the service with the request in the URI. Returns its JSON answer, or null when it gives none.
	 */
	public JSONObject invokeWebService(URI uri, String httpMethod) throws Exception
	{
		// A new Client is made for every call. The request asks for JSON and sends no body.
		ClientResponse response = Client.create(configureWebServiceAuth()).resource(uri)
				.accept("application/json").method(httpMethod, ClientResponse.class);
		// The body is read before the status check, so the response is consumed in every case.
		String entity = response.getEntity(String.class);
		// Anything but 200, or a blank body, gives null. For example, 204 returns null even though
		// it is a success status.
		if (response.getStatus() != ClientResponse.Status.OK.getStatusCode() || entity == null || entity.trim().isEmpty())
		{
			logger.info("No answer from " + uri + ", HTTP status " + response.getStatus());
			return null;
		}
		// A body that is not a JSON object makes this constructor throw, and the exception reaches
		// the caller.
		return new JSONObject(entity);
	}

	/**
	 * Sends the file to the upload URL: PUT to the cloud, POST to the server.
	 */
	public String uploadFileToURL(URL url, boolean isUploadToCloud, String usageDataFilePath)
	{
		try
		{
			// The File is sent as the raw request body, and each call builds a new Client.
			ClientResponse response = Client.create(configureWebServiceAuth()).resource(url.toURI())
					.type("application/octet-stream")
					.method(isUploadToCloud ? "PUT" : "POST", ClientResponse.class, new File(usageDataFilePath));
			// Integer division accepts the whole 2xx range: 201 / 100 is 2, while 302 / 100 is 3
			// and counts as a failure.
			if (response.getStatus() / 100 == 2)
			{
				return isUploadToCloud ? "UPLOADFILE_CLOUD_SUCCESS" : "UPLOADFILE_SERVER_SUCCESS";
			}
			logger.info("Upload to " + url + " answered HTTP status " + response.getStatus());
		}
		catch (Exception e)
		{
			// Any exception, such as a bad URI or a missing file, is logged and turned into the
			// failure code, never thrown.
			logger.error("Upload to " + url + " failed", e);
		}
		// The two failure codes differ in form: the cloud one ends in FAILED and the server one in
		// EXCEPTION, whether the cause was a status or an exception.
		return isUploadToCloud ? "UPLOADFILE_CLOUD_FAILED" : "UPLOADFILE_SERVER_EXCEPTION";
	}
}
