/*
 * Makes the inherited NetworkResponse state readable: most overrides only forward to super, and
 * the added accessors return the inherited parsed content and the call's method name.
 */
package com.orange.eden;

import com.orange.eden.data.model.Response;
import com.orange.eden.net.NetworkResponse;

/**
 * Class used to get EDEN or raw reponse
 */
public class EdenResponse extends NetworkResponse {
	

	@Override
	public int getStatus() { return super.getStatus(); }
	
	@Override
	public long getTimestamp() {return super.getTimestamp();}
	
	@Override
	public String getLastModified() {return super.getLastModified();}
	
	
	/**
	 * Runs the inherited string parser on the stored response string.
	 */
	public void retrieveContentFromCache(){super.parseStringResponse();}

	/**
	 * Returns the inherited edenResponse field as it is, with no parsing done here.
	 */
	public Response getContent(){
		return edenResponse;
	}
	
	public String getCallMethod(){
		return method;
	}
	
	@Override
	public String getStringResponse() { return super.getStringResponse(); }
	
	@Override
	public String getErrorMessage() { return super.getErrorMessage(); }


	@Override
	public String getAckMessage() { return super.getAckMessage(); }

	
	
}
