/*
 * Defines how SAML code gets its key pair and entity certificate; each operation can fail with
 * SSOException.
 */
package com.mimenex.edge.sso.saml2;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

public interface SSOCredential {
	void init() throws SSOException;
	
	PublicKey getPublicKey() throws SSOException;
	
	PrivateKey getPrivateKey() throws SSOException;
	
	X509Certificate getEntityCertificate() throws SSOException;
}
