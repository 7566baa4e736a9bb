/*
 * An X509 trust manager that accepts a server chain made of one self-signed certificate within its
 * validity dates. Every other check goes to the standard trust manager built from the given key
 * store.
 */
package com.ca.mimenex.edge.app.base.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the key store (the JDK's when null) trusts, and self-signed certificates.
 */
public class SelfSignTrustManager implements X509TrustManager {

    private X509TrustManager standardTrustManager;

    /**
     * Keeps the last X509TrustManager the factory returns. With a null key store, init makes the
     * factory use the JDK's default trust store.
     */
    public SelfSignTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                standardTrustManager = (X509TrustManager) trustManager;
            }
        }
    }

    /**
     * Client chains get no self-signed exception; they are checked only by the standard manager.
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        standardTrustManager.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Self-signed here means a one-element chain whose subject equals its issuer. Only the
        // certificate's dates are checked, and checkValidity throws for an expired or
        // not-yet-valid certificate. Longer chains go to the standard manager.
        if (chain != null && chain.length == 1 && chain[0].getSubjectX500Principal().equals(chain[0].getIssuerX500Principal())) {
            chain[0].checkValidity();
            return;
        }
        standardTrustManager.checkServerTrusted(chain, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return standardTrustManager.getAcceptedIssuers();
    }
}
