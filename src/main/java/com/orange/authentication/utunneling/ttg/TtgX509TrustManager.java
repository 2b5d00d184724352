/*
 * Decides whether the peer certificate chains of the TTG connection are accepted. The constructor
 * keeps, once, the first X509 trust manager that the platform's default factory yields, and only
 * when verifyChain is set. Each check method then hands the chain to that delegate. With no
 * delegate stored, the checks return without throwing and no issuer is listed.
 */
package com.orange.authentication.utunneling.ttg;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TTG server certificate check: the platform's default trust managers check the chain when
 * verifyChain is set; otherwise every server chain is trusted.
 */
class TtgX509TrustManager implements X509TrustManager {

	private final X509TrustManager mDefaultTrustManager;

	TtgX509TrustManager(boolean verifyChain) throws GeneralSecurityException {
		X509TrustManager defaultTrustManager = null;
		if (verifyChain) {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default trusted certificates.
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					defaultTrustManager = (X509TrustManager) trustManager;
					break;
				}
			}
			// Construction fails here instead of storing a null delegate, which the check methods
			// would treat as accepting every chain.
			if (defaultTrustManager == null) {
				throw new GeneralSecurityException("No X509 trust manager");
			}
		}
		mDefaultTrustManager = defaultTrustManager;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (mDefaultTrustManager != null) {
			mDefaultTrustManager.checkClientTrusted(chain, authType);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (mDefaultTrustManager != null) {
			mDefaultTrustManager.checkServerTrusted(chain, authType);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		X509Certificate[] issuers;
		if (mDefaultTrustManager != null) {
			issuers = mDefaultTrustManager.getAcceptedIssuers();
		} else {
			// An empty array rather than null, since X509TrustManager callers expect a non-null
			// list of issuers.
			issuers = new X509Certificate[0];
		}
		return issuers;
	}
}
