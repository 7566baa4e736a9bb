package com.mimenex.edge.sso.saml2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.UUID;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLObject;
import org.opensaml.common.binding.BasicSAMLMessageContext;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.binding.encoding.HTTPRedirectDeflateEncoder;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.LogoutRequest;
import org.opensaml.saml2.core.LogoutResponse;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.RequestAbstractType;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.SessionIndex;
import org.opensaml.saml2.encryption.Decrypter;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.ws.message.encoder.MessageEncodingException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.encryption.InlineEncryptedKeyResolver;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.BasicCredential;
import org.opensaml.xml.security.keyinfo.StaticKeyInfoCredentialResolver;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureValidator;
import org.opensaml.xml.util.Base64;
import org.w3c.dom.Element;

/**
 * SAML 2.0 messages between the console and the identity server: authentication and logout
 * requests sent by HTTP redirect, responses posted back, logout requests from the identity server.
 */
public class SSOManager {

	private static Logger logger = Logger.getLogger(SSOManager.class);

	private static final String IDP_SESSION = "IdPSession";

	private BasicParserPool parserPool = new BasicParserPool();

	public SSOManager() throws SSOException {
		try {
			DefaultBootstrap.bootstrap();
		} catch (Exception e) {
			throw new SSOException("Cannot initialize the SAML library", e);
		}
		parserPool.setNamespaceAware(true);
	}

	/**
	 * The identity server's URL with the deflated request, signed when request signing is on: an
	 * authentication request, or for isLogout a logout request for the session's subject.
	 */
	public String buildRequest(HttpServletRequest request, boolean isLogout, boolean isPassive) throws SSOException {
		FacadeConfiguration configuration = SSOConfigs.getConfiguration();
		RequestAbstractType samlRequest;
		if (isLogout) {
			LogoutRequest logoutRequest = build(LogoutRequest.DEFAULT_ELEMENT_NAME);
			NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
			nameId.setValue((String) request.getSession().getAttribute(SSOConfigs.getSubjectIdSessionAttributeName()));
			logoutRequest.setNameID(nameId);
			SessionIndex sessionIndex = build(SessionIndex.DEFAULT_ELEMENT_NAME);
			sessionIndex.setSessionIndex((String) request.getSession().getAttribute(IDP_SESSION));
			logoutRequest.getSessionIndexes().add(sessionIndex);
			logoutRequest.setReason("urn:oasis:names:tc:SAML:2.0:logout:user");
			samlRequest = logoutRequest;
		} else {
			AuthnRequest authnRequest = build(AuthnRequest.DEFAULT_ELEMENT_NAME);
			authnRequest.setAssertionConsumerServiceURL(configuration.getConsumerUrl());
			authnRequest.setProtocolBinding(SAMLConstants.SAML2_POST_BINDING_URI);
			authnRequest.setForceAuthn(configuration.isEnableForceAuthentication());
			authnRequest.setIsPassive(isPassive);
			if (configuration.getAttributeConsumingServiceIndex() != null) {
				authnRequest.setAttributeConsumingServiceIndex(Integer.valueOf(configuration.getAttributeConsumingServiceIndex()));
			}
			samlRequest = authnRequest;
		}
		samlRequest.setID("_" + UUID.randomUUID());
		samlRequest.setIssueInstant(new DateTime());
		samlRequest.setDestination(configuration.getIdpUrl());
		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(configuration.getIssureId());
		samlRequest.setIssuer(issuer);

		BasicSAMLMessageContext<SAMLObject, SAMLObject, SAMLObject> context = new BasicSAMLMessageContext<SAMLObject, SAMLObject, SAMLObject>();
		context.setOutboundSAMLMessage(samlRequest);
		if (configuration.isEnableRequestSigning()) {
			context.setOutboundSAMLMessageSigningCredential(privateKeyCredential());
		}
		try {
			return new RedirectEncoder().redirectURL(context, configuration.getIdpUrl());
		} catch (MessageEncodingException e) {
			throw new SSOException("Cannot encode the SAML request", e);
		}
	}

	/**
	 * A logout response ends the local session. A response is checked as the configuration asks
	 * (signatures against the identity server's certificate, encrypted assertion), then its
	 * subject and session index go into the session.
	 */
	public void processResponse(HttpServletRequest request) throws SSOException {
		XMLObject message = unmarshall(request.getParameter("SAMLResponse"), false);
		if (message instanceof LogoutResponse) {
			HttpSession session = request.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			return;
		}
		if (!(message instanceof Response)) {
			throw new SSOException("SAMLResponse holds no SAML response");
		}
		Response response = (Response) message;
		FacadeConfiguration configuration = SSOConfigs.getConfiguration();
		if (configuration.isEnableResponseSigning()) {
			validateSignature(response.getSignature());
		}
		Assertion assertion = null;
		if (configuration.isEnableAssertionEncryption()) {
			if (!response.getEncryptedAssertions().isEmpty()) {
				assertion = decrypt(response);
			}
		} else if (!response.getAssertions().isEmpty()) {
			assertion = response.getAssertions().get(0);
		}
		if (assertion == null || assertion.getSubject() == null || assertion.getSubject().getNameID() == null) {
			throw new SSOException("The SAML response holds no assertion with a subject");
		}
		if (configuration.isEnableAssertionSigning()) {
			validateSignature(assertion.getSignature());
		}
		HttpSession session = request.getSession();
		session.setAttribute(SSOConfigs.getSubjectIdSessionAttributeName(), assertion.getSubject().getNameID().getValue());
		for (AuthnStatement statement : assertion.getAuthnStatements()) {
			if (statement.getSessionIndex() != null) {
				session.setAttribute(IDP_SESSION, statement.getSessionIndex());
				SSOSessionManager.getSsoSessions().put(statement.getSessionIndex(), session);
			}
		}
		logger.info("SAML response accepted for " + assertion.getSubject().getNameID().getValue());
	}

	/**
	 * A logout request from the identity server ends the sessions of the session indexes it names.
	 */
	public void doSLO(HttpServletRequest request) throws SSOException {
		XMLObject message = unmarshall(request.getParameter("SAMLRequest"), "GET".equals(request.getMethod()));
		if (!(message instanceof LogoutRequest)) {
			throw new SSOException("SAMLRequest holds no logout request");
		}
		for (SessionIndex sessionIndex : ((LogoutRequest) message).getSessionIndexes()) {
			HttpSession session = SSOSessionManager.getSsoSessions().remove(sessionIndex.getSessionIndex());
			if (session != null) {
				logger.info("Single logout of the identity server session " + sessionIndex.getSessionIndex());
				session.invalidate();
			}
		}
	}

	private void validateSignature(Signature signature) throws SSOException {
		if (signature == null) {
			throw new SSOException("The SAML message is not signed");
		}
		try {
			new SAMLSignatureProfileValidator().validate(signature);
			new SignatureValidator(SecurityHelper.getSimpleCredential(SSOConfigs.getCredential().getPublicKey(), null))
					.validate(signature);
		} catch (Exception e) {
			throw new SSOException("The signature of the SAML message is not valid", e);
		}
	}

	private Assertion decrypt(Response response) throws SSOException {
		Decrypter decrypter = new Decrypter(null, new StaticKeyInfoCredentialResolver(privateKeyCredential()),
				new InlineEncryptedKeyResolver());
		decrypter.setRootInNewDocument(true);
		try {
			return decrypter.decrypt(response.getEncryptedAssertions().get(0));
		} catch (Exception e) {
			throw new SSOException("Cannot decrypt the assertion", e);
		}
	}

	private BasicCredential privateKeyCredential() throws SSOException {
		BasicCredential credential = new BasicCredential();
		credential.setPrivateKey(SSOConfigs.getCredential().getPrivateKey());
		return credential;
	}

	/**
	 * Base64 text (deflated too in the redirect binding) to the SAML object it holds.
	 */
	private XMLObject unmarshall(String encoded, boolean deflated) throws SSOException {
		try {
			InputStream in = new ByteArrayInputStream(Base64.decode(encoded));
			if (deflated) {
				in = new InflaterInputStream(in, new Inflater(true));
			}
			Element element = parserPool.parse(in).getDocumentElement();
			return Configuration.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element);
		} catch (Exception e) {
			throw new SSOException("Cannot read the SAML message", e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T build(QName name) {
		return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}

	/**
	 * The redirect binding's URL without sending it: the caller redirects the browser.
	 */
	private static class RedirectEncoder extends HTTPRedirectDeflateEncoder {

		String redirectURL(BasicSAMLMessageContext<SAMLObject, SAMLObject, SAMLObject> context, String endpoint)
				throws MessageEncodingException {
			return buildRedirectURL(context, endpoint, deflateAndBase64Encode(context.getOutboundSAMLMessage()));
		}
	}
}
