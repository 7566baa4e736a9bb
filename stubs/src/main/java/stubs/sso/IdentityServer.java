/*
 * Stand-in for the WSO2 Identity Server as the console meets it: its SAML 2.0 single sign-on endpoint
 * (/samlsso) and its management page (/carbon, which SSOFilter probes). Not product code.
 */
package stubs.sso;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SignableSAMLObject;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.LogoutRequest;
import org.opensaml.saml2.core.LogoutResponse;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.SessionIndex;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.StatusResponseType;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.encryption.Encrypter;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.encryption.EncryptionConstants;
import org.opensaml.xml.encryption.EncryptionParameters;
import org.opensaml.xml.encryption.KeyEncryptionParameters;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.util.Base64;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * GET /samlsso?SAMLRequest=... (redirect binding): for an authentication request it signs in the one
 * user it was started with, opens a session and answers a page that posts a signed SAML response
 * (assertion signed too, and encrypted with the service provider's certificate when one is named) to
 * the request's consumer
 * URL; for a logout request it ends that session and posts a signed logout response to the service
 * provider's logout URL. GET /logout?sessionIndex=... ends a session from the identity server's side:
 * it posts a signed logout request to the service provider's logout URL and answers the status the
 * service provider gave. GET /carbon answers 200. It signs with the key under its alias.
 */
public class IdentityServer {

	private final Credential credential;
	private final X509Certificate encryptionCertificate;
	private final String user;
	private final String logoutUrl;
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final BasicParserPool parserPool = new BasicParserPool();
	private HttpServer server;

	/**
	 * The key store holds this server's key under alias and, under encryptionAlias (null: no
	 * encryption), the service provider's certificate.
	 */
	public IdentityServer(String keyStorePath, String storePassword, String alias, String user, String logoutUrl,
			String encryptionAlias) throws Exception {
		DefaultBootstrap.bootstrap();
		parserPool.setNamespaceAware(true);
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keyStorePath)) {
			keyStore.load(in, storePassword.toCharArray());
		}
		credential = SecurityHelper.getSimpleCredential(keyStore.getCertificate(alias).getPublicKey(),
				(PrivateKey) keyStore.getKey(alias, storePassword.toCharArray()));
		encryptionCertificate = encryptionAlias == null ? null : (X509Certificate) keyStore.getCertificate(encryptionAlias);
		this.user = user;
		this.logoutUrl = logoutUrl;
	}

	/** Listens on 127.0.0.1 at the port (0: a free one) and gives the port. */
	public int start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/carbon", exchange -> answer(exchange, 200, "text/plain", "Identity server stand-in"));
		server.createContext("/samlsso", exchange -> {
			try {
				samlsso(exchange);
			} catch (Exception e) {
				answer(exchange, 400, "text/plain", "Bad SAML request: " + e);
			}
		});
		server.createContext("/logout", exchange -> {
			try {
				logout(exchange);
			} catch (Exception e) {
				answer(exchange, 500, "text/plain", "Logout failed: " + e);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void samlsso(HttpExchange exchange) throws Exception {
		String encoded = query(exchange.getRequestURI()).get("SAMLRequest");
		InputStream in = new InflaterInputStream(new ByteArrayInputStream(Base64.decode(encoded)), new Inflater(true));
		Element element = parserPool.parse(in).getDocumentElement();
		XMLObject request = Configuration.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element);
		if (request instanceof AuthnRequest) {
			AuthnRequest authnRequest = (AuthnRequest) request;
			String sessionIndex = "_" + UUID.randomUUID();
			sessions.put(sessionIndex, user);
			Response response = response(Response.DEFAULT_ELEMENT_NAME, authnRequest.getID(),
					authnRequest.getAssertionConsumerServiceURL());
			Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
			assertion.setID("_" + UUID.randomUUID());
			assertion.setIssueInstant(new DateTime());
			assertion.setIssuer(issuer());
			Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
			subject.setNameID(nameId(user));
			assertion.setSubject(subject);
			AuthnStatement statement = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
			statement.setAuthnInstant(new DateTime());
			statement.setSessionIndex(sessionIndex);
			assertion.getAuthnStatements().add(statement);
			sign(assertion);
			if (encryptionCertificate != null) {
				response.getEncryptedAssertions().add(encrypter().encrypt(assertion));
			} else {
				response.getAssertions().add(assertion);
			}
			post(exchange, authnRequest.getAssertionConsumerServiceURL(), "SAMLResponse", response);
		} else {
			LogoutRequest logoutRequest = (LogoutRequest) request;
			for (SessionIndex sessionIndex : logoutRequest.getSessionIndexes()) {
				sessions.remove(sessionIndex.getSessionIndex());
			}
			post(exchange, logoutUrl, "SAMLResponse", response(LogoutResponse.DEFAULT_ELEMENT_NAME, logoutRequest.getID(), logoutUrl));
		}
	}

	private void logout(HttpExchange exchange) throws Exception {
		String sessionIndex = query(exchange.getRequestURI()).get("sessionIndex");
		String sessionUser = sessionIndex == null ? null : sessions.remove(sessionIndex);
		if (sessionUser == null) {
			answer(exchange, 404, "text/plain", "No session " + sessionIndex);
			return;
		}
		LogoutRequest request = build(LogoutRequest.DEFAULT_ELEMENT_NAME);
		request.setID("_" + UUID.randomUUID());
		request.setIssueInstant(new DateTime());
		request.setDestination(logoutUrl);
		request.setIssuer(issuer());
		request.setNameID(nameId(sessionUser));
		SessionIndex index = build(SessionIndex.DEFAULT_ELEMENT_NAME);
		index.setSessionIndex(sessionIndex);
		request.getSessionIndexes().add(index);
		HttpURLConnection connection = (HttpURLConnection) new URL(logoutUrl).openConnection();
		connection.setDoOutput(true);
		connection.setInstanceFollowRedirects(false);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("SAMLRequest=" + URLEncoder.encode(signedBase64(request), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		connection.disconnect();
		answer(exchange, 200, "text/plain", "Session " + sessionIndex + " ended; the service provider answered " + status);
	}

	private <T extends StatusResponseType> T response(QName name, String inResponseTo, String destination) {
		T response = build(name);
		response.setID("_" + UUID.randomUUID());
		response.setIssueInstant(new DateTime());
		response.setInResponseTo(inResponseTo);
		response.setDestination(destination);
		response.setIssuer(issuer());
		Status status = build(Status.DEFAULT_ELEMENT_NAME);
		StatusCode code = build(StatusCode.DEFAULT_ELEMENT_NAME);
		code.setValue(StatusCode.SUCCESS_URI);
		status.setStatusCode(code);
		response.setStatus(status);
		return response;
	}

	private Issuer issuer() {
		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue("localhost");
		return issuer;
	}

	private NameID nameId(String value) {
		NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
		nameId.setValue(value);
		return nameId;
	}

	private Encrypter encrypter() {
		EncryptionParameters dataParameters = new EncryptionParameters();
		dataParameters.setAlgorithm(EncryptionConstants.ALGO_ID_BLOCKCIPHER_AES128);
		KeyEncryptionParameters keyParameters = new KeyEncryptionParameters();
		keyParameters.setEncryptionCredential(SecurityHelper.getSimpleCredential(encryptionCertificate.getPublicKey(), null));
		keyParameters.setAlgorithm(EncryptionConstants.ALGO_ID_KEYTRANSPORT_RSAOAEP);
		Encrypter encrypter = new Encrypter(dataParameters, keyParameters);
		encrypter.setKeyPlacement(Encrypter.KeyPlacement.INLINE);
		return encrypter;
	}

	/** Signs the object and leaves it marshalled. */
	private Element sign(SignableSAMLObject object) throws Exception {
		Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
		signature.setSigningCredential(credential);
		SecurityHelper.prepareSignatureParams(signature, credential, null, null);
		object.setSignature(signature);
		Element element = Configuration.getMarshallerFactory().getMarshaller(object).marshall(object);
		Signer.signObject(signature);
		return element;
	}

	private String signedBase64(SignableSAMLObject object) throws Exception {
		return Base64.encodeBytes(XMLHelper.nodeToString(sign(object)).getBytes(StandardCharsets.UTF_8), Base64.DONT_BREAK_LINES);
	}

	/** The HTTP-POST binding: a page whose form the browser posts to the service provider. */
	private void post(HttpExchange exchange, String url, String parameter, SignableSAMLObject message) throws Exception {
		answer(exchange, 200, "text/html", "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
				+ url.replace("&", "&amp;").replace("\"", "&quot;") + "\"><input type=\"hidden\" name=\"" + parameter
				+ "\" value=\"" + signedBase64(message) + "\"/><noscript><input type=\"submit\" value=\"Continue\"/></noscript>"
				+ "</form></body></html>");
	}

	private static Map<String, String> query(URI uri) throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return parameters;
	}

	private static void answer(HttpExchange exchange, int status, String type, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T build(QName name) {
		return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}

	/**
	 * Arguments: port, key store, its password (also the key's), alias, the user to sign in
	 * (DOMAIN\\user), the service provider's logout URL, and the alias of the service provider's
	 * certificate to encrypt assertions with (none: not encrypted).
	 */
	public static void main(String[] args) throws Exception {
		IdentityServer identityServer = new IdentityServer(args[1], args[2], args[3], args[4], args[5],
				args.length > 6 ? args[6] : null);
		System.out.println("Identity server stand-in on http://127.0.0.1:" + identityServer.start(Integer.parseInt(args[0])));
	}
}
