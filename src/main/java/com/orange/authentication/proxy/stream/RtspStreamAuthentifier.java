package com.orange.authentication.proxy.stream;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RtspStreamAuthentifier {
	public static final String RTSP_SCHEME = "rtsp";

	private static final String RTSP_SDP_C_PARAMETER_REPLACE = "0.0.0.0";
	private static final Pattern RTSP_PATTERN = Pattern.compile("rtsp://\\S*");
	private static final Pattern RTSP_SDP_C_PARAMETER_PATTERN = Pattern.compile("c=IN IP4 (.*)");
	
	private final HashMap<String, Uri> mRegisteredUris = new HashMap<String, Uri>();
	
	private final String mAuthority;
	private final String mQueryParameterName;
	
	public RtspStreamAuthentifier(String authority, String queryParameterName) {
		mAuthority = authority;
		mQueryParameterName = queryParameterName;
	}
	
	public String translateUri(String uri) {
		String result = uri;
		Uri parsedUri = Uri.parse(uri);
		
		// URIs of another scheme, or already using the proxy authority, are returned unchanged.
		if (RTSP_SCHEME.equals(parsedUri.getScheme()) && !mAuthority.equals(parsedUri.getAuthority())) {
			Uri.Builder builder = parsedUri.buildUpon();
			builder.encodedAuthority(mAuthority);
			// The key is the parsed URI's hash code in base 36, so equal URIs share one entry.
			String key = Integer.toString(parsedUri.hashCode(), 36);
			mRegisteredUris.put(key, parsedUri);
			builder.appendQueryParameter(mQueryParameterName, key);
			result = builder.build().toString();
			Log.d(Constants.TAG, "Number of registered URIs: " + mRegisteredUris.size());
		}
		
		return result;
	}
	
	public String getAuthority(String uri) {
		String authority = null;
		
		String key = Uri.parse(uri).getQueryParameter(mQueryParameterName);
		if (key != null) {
			// Removing the entry makes each key good for one lookup.
			Uri parsedUri = mRegisteredUris.remove(key);
			if (parsedUri != null) {
				authority = parsedUri.getAuthority();
			}
		}
		
		return authority;
	}
	
	public String translateSdp(String sdp) {
		StringBuffer buffer = new StringBuffer();
		Matcher matcher = RTSP_PATTERN.matcher(sdp);
		
		while (matcher.find()) {
			String uri = sdp.substring(matcher.start(), matcher.end());
			matcher.appendReplacement(buffer, translateUri(uri));
		}
		
		matcher.appendTail(buffer);
		
		matcher = RTSP_SDP_C_PARAMETER_PATTERN.matcher(buffer);
		
		// The c= pattern stops at the line end, since '.' does not match line terminators, so only
		// the address is replaced.
		return matcher.replaceAll("c=IN IP4 " + RTSP_SDP_C_PARAMETER_REPLACE);
	}
}
