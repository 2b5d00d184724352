/*
 * Extends the protocol Tunnel so that EAP-SIM is the only authentication it offers for one APN.
 * When the base Tunnel asks for a socket, createAuthenticationSocket builds one around a fresh EAP
 * engine from the factory and remembers it. getLastEapSimError later reads the EAP error back from
 * that remembered socket, so it gives a real error only after a socket has been created.
 */
package com.orange.authentication.utunneling.ttg;

import com.orange.authentication.eapsim.EapEngineError;
import com.orange.authentication.eapsim.EapEngineFactoryInterface;
import com.orange.authentication.eapsim.EapEngineInterface;
import com.orange.authentication.utunneling.protocol.AuthenticationSocket;
import com.orange.authentication.utunneling.protocol.Tunnel;

/**
 * Tunnel authenticated through EAP for the given APN.
 */
class TtgTunnel extends Tunnel {
	
	private final EapEngineFactoryInterface mEapEngineFactory;
	private final String mApn;
	/**
	 * Stays null before the first request, after an id other than AUTH_EAP_SIM, or when the
	 * factory returns no engine; getLastEapSimError then reports UNKNOWN.
	 */
	private TtgEapAuthenticationSocket mLastAuthenticationSocket;
	
	TtgTunnel(String apn, EapEngineFactoryInterface eapEngineFactory) {
		mApn = apn;
		mEapEngineFactory = eapEngineFactory;
	}
	
	String getApn() {
		return mApn;
	}
	
	EapEngineFactoryInterface getEapEngineFactory() {
		return mEapEngineFactory;
	}
	
	EapEngineError getLastEapSimError() {
		EapEngineError error;
		if (mLastAuthenticationSocket != null) {
			error = mLastAuthenticationSocket.getEapError();
		} else {
			error = EapEngineError.UNKNOWN;
		}
		return error;
	}
	
	@Override
	protected byte[] getAuthenticationList() {
		return new byte[] { Constants.AUTH_EAP_SIM };
	}
	
	@Override
	protected AuthenticationSocket createAuthenticationSocket(byte authenticationId) {
		
		// Cleared first so that a refused or failed request leaves no earlier socket whose stale
		// error would be reported.
		mLastAuthenticationSocket = null;
		
		// 1 is the EAP authentication process
		if(authenticationId == Constants.AUTH_EAP_SIM) {	
			EapEngineInterface eapEngine = mEapEngineFactory.createEapEngine();			
			if(eapEngine != null) {
				mLastAuthenticationSocket = new TtgEapAuthenticationSocket(this, mApn, eapEngine);
			}
		}
		
		return mLastAuthenticationSocket;	
	}
}
