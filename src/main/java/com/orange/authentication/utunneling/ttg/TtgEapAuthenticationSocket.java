/*
 * Runs EAP authentication on the tunnel's authentication socket. Each incoming packet is passed to
 * the EAP engine, and any reply is written back. When the engine reaches SUCCESS or FAILURE, or
 * throws, the tunnel's authentication is ended. getAuthenticationState() then turns the engine
 * state into a tunnel state. The text identifying the W-APN and NAI is built once in the
 * constructor.
 */
package com.orange.authentication.utunneling.ttg;

import android.util.Log;

import com.orange.authentication.eapsim.EapEngineError;
import com.orange.authentication.eapsim.EapEngineFactory;
import com.orange.authentication.eapsim.EapEngineInterface;
import com.orange.authentication.utunneling.packet.Address;
import com.orange.authentication.utunneling.protocol.AuthenticationSocket;
import com.orange.authentication.utunneling.protocol.Tunnel;
import com.orange.authentication.utunneling.protocol.TunnelState;

import java.nio.ByteBuffer;

/**
 * TTG EAP authentication socket.
 */
class TtgEapAuthenticationSocket extends AuthenticationSocket {

	private final EapEngineInterface mEngine;
	private final byte[] mAuthenticationData;
	
	TtgEapAuthenticationSocket(Tunnel tunnel, String apn, EapEngineInterface engine) {
		super(tunnel);
		mEngine = engine;
		// The network domain comes from the engine's EAP identity, and the same identity is placed
		// in the NAI part of the text.
		String networkDomain = EapEngineFactory.getNetworkFromIdentity(engine.getEapIdentity());
		// Produces W-APN : '<apn>.w-apn<domain>' NAI : '<identity>' with a trailing space, encoded
		// with the platform default charset.
		mAuthenticationData =
				("W-APN : '" + apn + ".w-apn" + networkDomain + "' NAI : '" + engine.getEapIdentity() + "' ")
				.getBytes();
	}
	
	EapEngineError getEapError() {
		return mEngine.getEapEngineError();
	}
	
	@Override
	protected byte[] getAuthenticationData() {
		return mAuthenticationData;
	}
	
	@Override
	public boolean processData(Address address, ByteBuffer data) {
		// Process EAP authentication
		try {
			// Process incoming data
			ByteBuffer response = mEngine.processEapData(data);
			
			// Send response (optionally)
			if (response != null) {
				// Replies use no address; the engine returns null when nothing has to be sent for
				// this packet.
				write(null, response);
			}
			
			// Manages states
			switch (mEngine.getEapEngineState()) {
			case FAILURE:
				// End authentication on EAP failure
				Log.w(Constants.TAG, "Authentication EAP failure: " + mEngine.getEapEngineError());
				// Ends authentication on failure as well as on success; the tunnel reads the
				// outcome through getAuthenticationState.
				getTunnel().endAuthentication();
				break;
				
			case IN_PROGRESS:
				break;
				
			case SUCCESS:
				getTunnel().endAuthentication();
				break;
			}
		} catch (Throwable t) {
        	Log.w(Constants.TAG, "Authentication failure: " + t);
        	// Any exception from the engine or the write also ends authentication, and the engine
        	// state then decides the result.
        	getTunnel().endAuthentication();
        }
		
		// Always true, so the packet counts as consumed even when processing failed.
		return true;
	}

	@Override
	protected TunnelState getAuthenticationState() {
		TunnelState state;
		switch (mEngine.getEapEngineState()) {
		case FAILURE:
			state = TunnelState.AUTHENTICATION_FAILURE;
			break;
			
		case IN_PROGRESS:
			state = TunnelState.AUTHENTICATING;
			break;
			
		case SUCCESS:
			state = TunnelState.AUTHENTICATED;
			break;

		default:
			// Any engine state not listed above counts as an authentication failure.
			state = TunnelState.AUTHENTICATION_FAILURE;
			break;
		}
		return state;
	}
}
