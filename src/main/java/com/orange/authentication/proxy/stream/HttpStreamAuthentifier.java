package com.orange.authentication.proxy.stream;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpHost;
import org.apache.http.auth.AUTH;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicHeaderValueFormatter;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;

public class HttpStreamAuthentifier {
	private final Credentials mCredentials;
	private final AuthScope mAuthScope;
	
	/**
	 * Creates the http authentification mechanism.
	 * 
	 * @param realm realm to be used, if null the authentication won't be activated. 
	 * @param username default username.
	 * @param password default password.
	 */
	public HttpStreamAuthentifier(String realm, String username, String password) throws IOException {
		if (realm == null) {
			mAuthScope = null;
			mCredentials = null;
		} else {
			mAuthScope = new AuthScope(AuthScope.ANY_HOST, -1, realm, new DigestScheme().getSchemeName());
			mCredentials = new UsernamePasswordCredentials(username, password);
		}
	}

	/**
	 * Enables the authentication. 
	 * 
	 * @param client http client to be authenticated.
	 * @param proxyAddress destination proxy address.
	 */
	public void enableSecuredProxy(AbstractHttpClient client, InetSocketAddress proxyAddress) {
		HttpHost proxy = new HttpHost(proxyAddress.getAddress().getHostAddress(), proxyAddress.getPort());
		
		client.getCredentialsProvider().setCredentials(mAuthScope, mCredentials);
		ConnRouteParams.setDefaultProxy(client.getParams(), proxy);
	}
	
	/**
	 * Disables the authentication mechanism.
	 * 
	 * @param client http client to be disabled.
	 */
	public void disableSecuredProxy(AbstractHttpClient client) {
		ConnRouteParams.setDefaultProxy(client.getParams(), null);
		client.getCredentialsProvider().clear();
	}
	
	/**
	 * Processes the request. If lastResponse is null, a new challenge response is returned.
	 * Otherwise the credentials of the request are checked against that challenge and null is returned on success.
	 * 
	 * @param lastResponse last challenge response, or null to start a new authentication.
	 * @param request request.
	 * @return the challenge response for a new authentication, or null if the request was authenticated.
	 * @throws AuthenticationException thrown if the authentication failed.
	 */
	public BasicHttpResponse process(BasicHttpResponse lastResponse, BasicHttpRequest request) throws AuthenticationException {
		BasicHttpResponse response = null;
		if (lastResponse == null) { // New authentication.
			String nonce = Long.toHexString(new SecureRandom().nextLong());
			
			BasicHeaderElement nonceElement = new BasicHeaderElement(Constants.NONCE_NAME, nonce);
			HeaderElement[] elements = new HeaderElement[] {
					new BasicHeaderElement(Constants.REALM_NAME, mAuthScope.getRealm()),
					nonceElement
			};
			
			String value = BasicHeaderValueFormatter.formatElements(elements, true, null);
			Header header = new BasicHeader(AUTH.PROXY_AUTH, mAuthScope.getScheme() + " " + value);
			
			response = new BasicHttpResponse(Constants.PROXY_AUTHENTICATION_REQUIRED_STATUS_LINE);
			response.setHeaders(new Header[] { header, Constants.EMPTY_CONTENT_LENGTH_HEADER });
		} else { // Processes the response.
			Header headerFromServer = lastResponse.getFirstHeader(AUTH.PROXY_AUTH);
			DigestScheme scheme = new DigestScheme();
			try {
				scheme.processChallenge(headerFromServer);
			} catch (MalformedChallengeException e) {
				throw new AuthenticationException();
			}
			
			HashMap<String, String> clientParameters = parseAuthenticationHeader(request.getFirstHeader(AUTH.PROXY_AUTH_RESP), scheme.getSchemeName());
			
			BasicHttpRequest fakeRequest = new BasicHttpRequest(request.getRequestLine().getMethod(), clientParameters.get("uri"));
			Header headerFromClient = scheme.authenticate(mCredentials, fakeRequest);
			HashMap<String, String> computedParameters = parseAuthenticationHeader(headerFromClient, scheme.getSchemeName());
			if (!clientParameters.equals(computedParameters)) {
				throw new AuthenticationException();
			}
		}
		
		return response;
	}
	
	@SuppressLint("DefaultLocale")
	private static HashMap<String, String> parseAuthenticationHeader(Header header, String name) throws AuthenticationException {
		if (header == null) {
			throw new AuthenticationException();
		}
		
		String headerValue = header.getValue().trim();
		int index = headerValue.indexOf(' ');
		if (index == -1 || !headerValue.substring(0, index).equalsIgnoreCase(name)) {
			throw new AuthenticationException();
		}
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		for (HeaderElement element : BasicHeaderValueParser.parseElements(headerValue.substring(index), null)) {
			parameters.put(element.getName().toLowerCase(), element.getValue());
		}
		return parameters;
	}
}
