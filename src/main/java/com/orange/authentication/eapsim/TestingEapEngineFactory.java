/*
 * Engine factory that always reports the SIM card as ready and of a supported type. It builds an
 * EapSimEngine from the identity, SIM object and nonce fixed at construction.
 */
package com.orange.authentication.eapsim;

import java.security.NoSuchAlgorithmException;

public final class TestingEapEngineFactory implements EapEngineFactoryInterface {
	private final String mIdentity;
	private final Object mSimcard;
	private final byte[] mNonce;

	public TestingEapEngineFactory(final String identity, final Object simcard, final byte[] nonce) {
		mIdentity = identity;
		mSimcard = simcard;
		mNonce = nonce;
	}

	@Override
	public boolean isSimCardReady() {
		return true;
	}

	@Override
	public boolean isSimCardTypeSupported() {
		return true;
	}

	@Override
	public EapEngineInterface createEapEngine() {
		EapEngineInterface eapEngine;
		try {
			eapEngine = new EapSimEngine(mIdentity, mSimcard, mNonce);
		} catch (NoSuchAlgorithmException e) {
			// On NoSuchAlgorithmException the trace is printed and null is returned, so callers
			// must handle a null engine.
			eapEngine = null;
			e.printStackTrace();
		}
		return eapEngine;
	}
}
