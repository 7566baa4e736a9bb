package com.mimenex.edge.sso.saml2;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * The keys from the key store given to SSOConfigs.setKeyStore: the identity server's certificate
 * under idPCertAlias, this console's private key under privateKeyAlias.
 */
public class SSOKeyStoreCredential implements SSOCredential {

	private KeyStore keyStore;

	@Override
	public void init() throws SSOException {
		try (InputStream in = new FileInputStream(SSOConfigs.getKeyStore())) {
			keyStore = KeyStore.getInstance("JKS");
			keyStore.load(in, SSOConfigs.getConfiguration().getKeyStorePassword().toCharArray());
		} catch (Exception e) {
			throw new SSOException("Cannot read the key store " + SSOConfigs.getKeyStore(), e);
		}
	}

	@Override
	public PublicKey getPublicKey() throws SSOException {
		return getEntityCertificate().getPublicKey();
	}

	@Override
	public PrivateKey getPrivateKey() throws SSOException {
		FacadeConfiguration configuration = SSOConfigs.getConfiguration();
		try {
			Key key = keyStore.getKey(configuration.getPrivateKeyAlias(), configuration.getPrivateKeyPassword().toCharArray());
			if (key instanceof PrivateKey) {
				return (PrivateKey) key;
			}
		} catch (Exception e) {
			throw new SSOException("Cannot read the private key " + configuration.getPrivateKeyAlias(), e);
		}
		throw new SSOException("The key store holds no private key " + configuration.getPrivateKeyAlias());
	}

	@Override
	public X509Certificate getEntityCertificate() throws SSOException {
		String alias = SSOConfigs.getConfiguration().getIdPCertAlias();
		try {
			if (keyStore.getCertificate(alias) instanceof X509Certificate) {
				return (X509Certificate) keyStore.getCertificate(alias);
			}
		} catch (Exception e) {
			throw new SSOException("Cannot read the certificate " + alias, e);
		}
		throw new SSOException("The key store holds no certificate " + alias);
	}
}
