/*
 * Runs a one-time-password login against a remote service in two rounds through the same method.
 * With no code stored, it POSTs msisdn and service to request a code and moves to WAIT_FOR_OTP.
 * setOtp then stores the code and restarts the async run, which POSTs to the Verify path, fills
 * the current identity from the JSON reply and adds the returned session cookie. Each request
 * carries a timestamp and an MD5 signature over the shared key, service, msisdn, optional code and
 * timestamp, joined by dashes. Service error codes become specific exceptions.
 */
package com.orange.authentication.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.orange.authentication.tools.ByteTools;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class UssoCookieOtpManager extends UssoCookieManager {
	
	UssoCookieOtpManager(Context context, OLUssoCookieWithOtpParameters parameters) {
		super(context,parameters);
	}	
	
	@SuppressLint("DefaultLocale")
    @Override
	void asyncAuthentication() throws Throwable {
		final String msisdn = getParameters().get("PARAMETER_MSISDN","");
		// A null OTP selects the request round; any non-null value, even an empty one, selects
		// verification.
		final String code = getParameters().get("PARAMETER_OTP",null);
		final String service = getParameters().get("SERVICE_ID", "");
		final String sharedKey = getParameters().get("PARAMETER_SHARED_KEY","");
		
		// signature source: sharedKey-service-msisdn-[code-]timestamp
		String signature = sharedKey+'-'+service+'-'+msisdn+'-';
		// get base Uri
		final String baseUri = getParameters().get("URI", "");
		Uri.Builder uriBuilder;
		// An empty URI parameter falls back to the platform OTP base, which is itself replaced by
		// the local override property when that is set.
		if (TextUtils.isEmpty(baseUri)){
			uriBuilder = Uri.parse(UssoPlatform.getOtpUri()).buildUpon();
		}
		else {
			uriBuilder = Uri.parse(baseUri).buildUpon();
		}				
		// appendEncodedPath adds the segments without re-encoding, giving base + otp/bin/otp.cgi/
		// and, when verifying, Verify/ after it.
		uriBuilder.appendEncodedPath("otp/bin/otp.cgi/");
		if (code!=null){
			uriBuilder.appendEncodedPath("Verify/");
		}
		Uri uri = uriBuilder.build();
        // The capacity of 5 matches the most pairs sent: msisdn, service, code, t and signature.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(5);
        pairs.add(new BasicNameValuePair("msisdn", msisdn));
        pairs.add(new BasicNameValuePair("service", service));
        
        if (code!=null){
        	pairs.add(new BasicNameValuePair("code", code));
        	// The code goes in before the timestamp so the signed text keeps its field order, e.g.
        	// key k, service s, msisdn m, code 1234, t 1700 gives "k-s-m-1234-1700".
        	signature += code+'-';
        }
        
        // The timestamp is the current time in epoch milliseconds as a decimal string, sent as t
        // and also signed.
        String t = Long.toString(Calendar.getInstance().getTimeInMillis());
        pairs.add(new BasicNameValuePair("t", t));
        
        signature += t;
        // getBytes uses the platform default charset, and the hex form of the digest is lowercased
        // before sending.
        signature = ByteTools.toHex(MessageDigest.getInstance("MD5").digest(signature.getBytes())).toLowerCase();
        pairs.add(new BasicNameValuePair("signature", signature));
                		
    	HttpEntity entity = null;
    	// If the thread is interrupted, no request is sent, entity stays null, and the method ends
    	// with the "Invalid OTP response" exception.
    	if (!Thread.currentThread().isInterrupted()){
    		HttpPost httpPost = new HttpPost(uri.toString());
    		httpPost.setEntity(new UrlEncodedFormEntity(pairs));
    		HttpResponse response = getAbstractHttpClient().execute(httpPost);   
    		// Any status other than 200 aborts with an exception carrying the whole response.
    		if (response.getStatusLine().getStatusCode()!=200){
            	 throw  new OLUssoCookieHttpException(response);
             }
            entity = response.getEntity();
    	}
    	if (entity!=null){
    		JSONObject jobj = new JSONObject(EntityUtils.toString(entity));
    		// Only status 1 counts as success; getInt throws JSONException when the field is
    		// missing.
    		boolean status = (jobj.getInt("status")==1);    		
    		if (status==true){
    			if (code==null){
    				setState(OLAuthenticationState.WAIT_FOR_OTP, null);    
    			}
    			else {
	    			// getString and getInt make uid, uit and the fields read through
	    			// getJsonStringIfAvailable required, so a missing one throws, while spr
	    			// defaults to 0 through optInt.
	    			OLUssoCookieIdentity ussoCookieIdentity = (OLUssoCookieIdentity)getCurrentIdentity();
	    			ussoCookieIdentity.setFirstName(getJsonStringIfAvailable(jobj,"ufn"));
	    			ussoCookieIdentity.setLastName((getJsonStringIfAvailable(jobj,"uln")));
	    			ussoCookieIdentity.setUserIdentityType(jobj.getInt("uit"));
	    			ussoCookieIdentity.setUserId(jobj.getString("uid"));
	    			ussoCookieIdentity.setUserHierarchicalLevel(getJsonStringIfAvailable(jobj,"uip"));
	    			ussoCookieIdentity.setUserGivenLogin(msisdn);
	    			ussoCookieIdentity.setEmail(getJsonStringIfAvailable(jobj,"ulo"));
	    			ussoCookieIdentity.setMsisdn(getJsonStringIfAvailable(jobj,"msisdn"));
	    			ussoCookieIdentity.setDisplayName(getJsonStringIfAvailable(jobj,"dsn"));
	    			ussoCookieIdentity.setMco(getJsonStringIfAvailable(jobj,"mco"));
	    			ussoCookieIdentity.setUserLanguage(getJsonStringIfAvailable(jobj,"lang"));
	    			ussoCookieIdentity.setProductsSubscribtion(jobj.optInt("spr"));
	    			ussoCookieIdentity.setCommercialSegment(getJsonStringIfAvailable(jobj,"usc"));
	    			ussoCookieIdentity.setOrigin(OLIdentityOrigin.OTP);
	    			
	    			// cooses is split on ';'. For "abc;expires=X" the cookie value is "abc" and
	    			// the expiry is parsed from "X". A missing field gives "", so the cookie value
	    			// is empty and there is no expiry.
	    			String[] cookies = jobj.optString("cooses", "").split(";");
	    			Date expires = null;
	    			if (cookies.length==2){
	    				String[] tab = cookies[1].split("=");
	    				expires = DateUtils.parseDate(tab[1]);
	    			}    			
	    			
	    			// The cookie domain comes from the host of the request URI just used.
	    			addCookie(getNewWassupCookie(cookies[0], expires,  getUriDomain(uri)));
    			}
    			// Both successful rounds go on to the inherited authentication step.
    			super.asyncAuthentication();
    		}
    		else {
    			String err = jobj.optString("error", "");
    			if (err.equals("ERR_MISSING_MSISDN") || err.equals("ERR_UNKNOWN_MSISDN")){
    				throw  new OLUssoCookieOtpInvalidMsisdnException();                					
    			}
    			else if (err.equals("ERR_BLACKLISTED")){
    				throw  new OLUssoCookieOtpBlackListedMsisdnException();
    			}
    			else if (err.equals("ERR_CODE_EXPIRED")){
    				throw  new OLUssoCookieOtpExpiredCodeException();
    			}
    			else if (err.equals("ERR_MISSING_CODE") || err.equals("ERR_INVALID_CODE")){
    				throw  new OLUssoCookieOtpInvalidCodeException();
    			}
    			else {
    				// Any unrecognised error code, including "" when the field is absent, is
    				// passed on as the exception message.
    				throw  new OLStateChangedException(err);    					
    			}
			}
    	}
    	else {
    		throw  new OLStateChangedException("Invalid OTP response");
    	}
	}
	
	/**
	 * Turns the service's UNAVAILABLE marker into ""; getString still throws when the key is
	 * absent.
	 */
	private String getJsonStringIfAvailable(JSONObject jobj, String key) throws JSONException{
		String tmp = jobj.getString(key);
	 	return (TextUtils.equals(tmp, "UNAVAILABLE")?"":tmp);
	}
	
	@Override
	public boolean setOtp(String stringValue) {
		// A code is accepted only while waiting for one; otherwise it is ignored and false is
		// returned.
		boolean ret = (getState()==OLAuthenticationState.WAIT_FOR_OTP);
		if (ret==true){
			((OLUssoCookieWithOtpParameters)getParameters()).setOtp(stringValue);
			// The restarted run finds a non-null code and takes the Verify path.
			startAsyncAuthentication();
		}
		return ret;
	}
}
