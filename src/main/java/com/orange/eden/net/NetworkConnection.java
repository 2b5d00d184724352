package com.orange.eden.net;

import android.net.Proxy;

import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.EdenStatus;
import com.orange.eden.util.MyLog;
import com.orange.eden.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Helper class to establish a connection and return the response.
 * 
 */
public class NetworkConnection {

	private static final String TAG = NetworkConnection.class.getName();

	/**
	 * HTTP GET request timeout.
	 * 30 seconds by default.
	 */
	private static final int HTTP_READ_TIMEOUT = 30000;

	/**
	 * Connection establishment timeout.
	 * 30 seconds by default.
	 */
	private static final int HTTP_CONNECT_TIMEOUT = 30000;
 
	/**
	 * Standard HTTP headers. 
	 */
	private static final String HTTP_IF_MODIFIED_SINCE = "If-Modified-Since";
	private static final String HTTP_ACCEPT_ENCODING_KEY = "Accept-Encoding";
	private static final String HTTP_CONTENT_ENCODING_KEY = "Content-Encoding";
	private static final String HTTP_CONTENT_ENCODING_VALUE = "gzip";
	private static final String HTTP_CONNECTION_KEY = "Connection";
	private static final String HTTP_LAST_MODIFIED = "Last-Modified";

	/**
	 * The param key in the properties used when requesting a specific method, as an URL parameter in GET requests.
     * They will be appended on the URL passed this way :
     * http://servicePath/eden/Method?param1=toto&param2=tata&param3=tutu
	 */
	private static final String PARAM_COUNTRY_KEY = "country";
	private static final String PARAM_LANGUAGE_KEY = "language";
	private static final String PARAM_PLATFORM_KEY = "platform";

	/**
	 * The key used to get the specific cached data when requesting an URL.
	 */
	private static final String URL_METHOD = "url";


	/**
	 * The cached status is returned as is, with no fallback to raw resources and no parsing.
	 */
	public static EdenResponse requestUrlCache(String requestUrl, Properties headerParams) {

		MyLog.d(TAG, "Getting " + requestUrl + " from cache ...");

		EdenResponse response = NetworkManager.getInstance().getEdenDBManager().getResponse(requestUrl, headerParams);
		response.setMethod(URL_METHOD);

		if (response != null) {
			MyLog.d(TAG,
					"Returning cache response with status "
							+ response.getStatus());
		}
		return response;
	}

	public static EdenResponse requestCache(String method, Properties urlParams, Properties headerParams) {

        //check params
        urlParams = checkUrlProperties(urlParams);

		String requestUrl = NetworkManager.getInstance().getCallUrl(method);
		// The defaults are added before the URL is built, so this key matches the one written for
		// the same method by requestEden.
		requestUrl = appendUrlParams(requestUrl, urlParams);

		MyLog.d(TAG, "Getting " + requestUrl + " from cache ...");

		EdenResponse response = NetworkManager.getInstance().getEdenDBManager().getResponse(requestUrl, headerParams);

		// Any cache miss or unreadable row falls back to bundled raw resources. If those are also
		// missing, the cache status (529 or 530) is kept.
		if (response.getStatus() != EdenStatus.STATUS_OK) {
			EdenResponse rsrcResponse = getRawResources(method,urlParams, headerParams);
			if (rsrcResponse.getStatus() == EdenStatus.STATUS_OK) {
				response = rsrcResponse;
			} else {
				// No raw resources: keep the cache response status
			}
		}
		response.setMethod(method);

		if (response != null) {
			MyLog.d(TAG,
					"Returning cache response with status "
							+ response.getStatus());
		}
		if (response.getStatus() == EdenStatus.STATUS_OK) {
			response.parseStringResponse();
		}
		return response;
	}

	/**
	 * Any exception, including a null urlParams or a missing resource, ends as status 512 instead
	 * of being thrown.
	 */
	public static EdenResponse getRawResources(String method,
			Properties urlParams, Properties headerParams) {
		EdenResponse response = new EdenResponse();
		try {
			String languageCode = urlParams.getProperty("language");
			StringBuffer sb = NetworkManager.getInstance().getRawResources(method, languageCode);
			response.setMethod(method);
			response.setTimestamp(System.currentTimeMillis());
			response.setStringResponse(sb);
			response.setStatus(EdenStatus.STATUS_OK);
			response.parseStringResponse();

		} catch (Exception e) {
			MyLog.d(TAG, "Did not find raw resource for " + method + " method", e);
			response.setStatus(EdenStatus.STATUS_ERROR);
		}
		return response;
	}

	public static EdenResponse requestUrl(String requestUrl, Properties headerParams, boolean forceRefresh, int authentFlag) {
		checkSIMId();
		// Passing empty Properties adds no query parameters. The "url" method also skips the
		// raw-resource fallback.
		return getResponseFromUrl(requestUrl,
				URL_METHOD, new Properties(), headerParams, forceRefresh, authentFlag);
	}
	
	public static EdenResponse requestEden(String method, Properties urlParams, Properties headerParams, boolean forceRefresh, int authentFlag) {

		//Check if SIM has changed -> delete cache if yes
		checkSIMId();
		//check params, add country if not set
		urlParams = checkUrlProperties(urlParams);
		return getResponseFromMethod(method, urlParams, headerParams, forceRefresh, authentFlag);
	}

	/**
	 * A null SIM ID skips the check. When the stored ID differs from the current one, the whole
	 * cache is wiped before the new ID is saved.
	 */
	private static void checkSIMId() {
		//Get current SIM ID
		String simId = NetworkManager.getInstance().getSIMId();
		MyLog.v(TAG, "SIM Id : " + simId);
		if (simId != null) {
			//Get stored SIM ID
			String deviceIdStored = NetworkManager.getInstance().getPreferencesValue("SIM_ID", "");
			MyLog.v(TAG, "Stored Id : " + deviceIdStored);

			//Compare stored and current IDs
			if (!deviceIdStored.equals(simId)) {
				//Save in Shared Prefs
				MyLog.v(TAG, "SIM has changed : DELETE ALL CACHE DATA");

				NetworkManager.getInstance().getEdenDBManager().deleteAllResponses();

				NetworkManager.getInstance().saveInPreferences("SIM_ID", simId);
			}
		}
	}

	/**
	 * Check url properties to set default values if needed .
	 * <p>
	 * - Country
	 * - Language
	 * - Platform
     * <p>
     * Here are the default values ofr each
     * <pre>
     *  {@code
     *  Properties properties = new Properties();
     *  properties.PARAM_COUNTRY_KEY = SIM card country or SYSTEM country
     *  properties.PARAM_LANGUAGE_KEY = system language
     *  properties.PARAM_PLATFORM_KEY = "android"
     *  }
     * </pre>
     *
	 * @param properties date to check
	 * @return properties with new data
     */
	private static Properties checkUrlProperties(Properties properties) {
		if (null == properties) {
			properties = new Properties();
		}

		// Country is added only when the SIM reports one, and it is upper-cased. Language and
		// platform are always filled in when absent. Caller-supplied values are never overwritten.
		if (! properties.containsKey(PARAM_COUNTRY_KEY)) {
			String countryCode = NetworkManager.getInstance().getSimCountryCodeIso();
			if (countryCode != null) {
				properties.put(PARAM_COUNTRY_KEY, countryCode.toUpperCase());
			}
		}
		if (! properties.containsKey(PARAM_LANGUAGE_KEY)) {
			String languageCode = NetworkManager.getInstance().getLanguageCodeIso();
			properties.put(PARAM_LANGUAGE_KEY, languageCode);
		}
		if (! properties.containsKey(PARAM_PLATFORM_KEY)) {
			properties.put(PARAM_PLATFORM_KEY, "android");
		}
		return properties;
	}
	
	private static EdenResponse getResponseFromMethod(String method, Properties urlParams,
			Properties headerParams, boolean forceRefresh, int authentFlag) {
		String requestUrl = NetworkManager.getInstance().getCallUrl(method);
		requestUrl = appendUrlParams(requestUrl, urlParams);
		return getResponseFromUrl(requestUrl, method, urlParams, headerParams, forceRefresh, authentFlag);
	}


	/**
	 * This method will connect with the eden server and get the response.
	 * It also handles the caching. We mainly user ETag/Last-Modified header.
	 * <p>
	 * Please note that this function never throws an Exception. Instead it return a {@link EdenResponse} object with all the data related to the connection.
	 * <p>
	 * The response is not cached if the current method is a no-cache method
	 * (setNoCacheMethods(list) in {@link EdenDataConfiguration}); the previous response is not read from the cache
	 * if the current method is both a no-cache and a no-parse method.
	 *
	 * @param requestUrl the URL to request
	 * @param method the method name corresponding of the request
	 * @param properties the properties to add on the request
	 * @param headerProperties the header properties to add on the request
	 * @param forceRefresh if the cache must be ignored
	 * @param authentFlag @see {@link EdenDataConfiguration#AUTHENT_FALLBACK_ON_3G}
	 *
	 * @return an {@link EdenResponse} object with all the data related to the connection. The status of the response must be checked before parsing the response content.
	 */
	private static EdenResponse getResponseFromUrl(String requestUrl, String method, Properties properties,
			Properties headerProperties, boolean forceRefresh, int authentFlag) {

		MyLog.d(TAG, "Requesting url " + requestUrl + " ...");
		EdenResponse response = null;

		// With both flags set, nothing is read from the database, so no If-Modified-Since header
		// is sent and the server always returns a full body.
		if (EdenManager.noNeedToCacheResponseFrom(method) && EdenManager.noNeedToParseResponseFrom(method)) {
			// There is no need to get previous ETag and Last-Modified,
			// and no need to parse the response -> for non-JSON response, or when we do not need a cache but just the etag
			// => no caching -> no Database to read
			// Response = only the status (OK or not)
			response = new EdenResponse();
			response.setStatus(EdenStatus.STATUS_OK);
		} else {

			// Case where we cache and parse the response: we have to get old response, if any (for etag), from db
			response = NetworkManager.getInstance().getEdenDBManager().getResponse(requestUrl, headerProperties);
			// If the request was not found in the cache
			// It can happen of the cache was wiped or the data was just not cached
			if (response.getStatus() != EdenStatus.STATUS_OK
					&& !method.equals(URL_METHOD)) {
				// Try to find method in raw resources
				EdenResponse rsrcResponse = getRawResources(method,properties, headerProperties);
				if (rsrcResponse.getStatus() == EdenStatus.STATUS_OK) {
					response = rsrcResponse;
				} else {
					// No raw resources: keep the cache response status
				}
			}
		}

		response.setMethod(method);
		// The recorded URL uses the same construction as the cache key in EdenDBManager.
		String url = headerProperties != null ? appendUrlParams(requestUrl, headerProperties) : requestUrl;
		response.setUrl(url);

		// Network availability check
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			response.setStatus(EdenStatus.STATUS_ERROR_NO_NETWORK);
		} else {
			MyLog.v(TAG, "Network is available");
			// Statuses left by the cache lookup are cleared here. From this point the status
			// reflects only the network outcome, while the cached body and Last-Modified stay on
			// the response.
			response.setStatus(EdenStatus.STATUS_OK);
			// Opening of the connection
			HttpResponse connection = getConnectionFromUrl(requestUrl,
					headerProperties, response, forceRefresh, authentFlag);

			// httpclient gives a 304 reply no entity; an empty one lets the reply reach the 304 branch below
			if (connection != null && connection.getEntity() == null) {
				connection.setEntity(new ByteArrayEntity(new byte[0]));
			}
			// A null connection means getConnectionFromUrl has already set an error status.
			if (connection != null
					&& connection.getEntity() != null) {
				// Retrieving of the response
				getResponseFromConnection(connection, method,
						headerProperties, requestUrl, response);
			}
		}

		if (response != null) {
			MyLog.d(TAG,"Returning response with status " + response.getStatus());
		}
		return response;
	}
	
	/**
	 * Transform given parameters into formatted URL parameters
	 * and append them to the given URL. <br>
	 * The URL is then returned (with or without parameters).
	 */
	public static String appendUrlParams(String requestUrl, Properties urlParams) {
		if (!requestUrl.contains("?")) {
			requestUrl += "?";
		}
		// A URL ending in "?" is treated as having no parameters yet, so no leading "&" is added.
		boolean firstParam = requestUrl.endsWith("?");
		StringBuffer request = new StringBuffer(requestUrl);
		Enumeration<?> enumKeys = urlParams.keys();
		while (enumKeys.hasMoreElements()) {
			String key = (String) enumKeys.nextElement();
			if (!firstParam) {
				request.append("&");
			} else {
				firstParam = false;
			}
			String toAdd = urlParams.getProperty(key);
			List<String> listVal = new LinkedList<String>(
					Arrays.asList(toAdd.split(",")));
			request.append(key + "=" + listVal.get(0));
			// For multivalued keys
			for (int i = 1; i < listVal.size(); i++) {
				request.append("&" + key + "=" + listVal.get(i));
			}
		}
		return request.toString();
	}

	/**
	 * Open a connection and set all the necessary headers before the request is sent.
	 * The default Http Client or the one from the authentication management will be used.
	 *
	 * @return The HTTP response, or null if the request could not be made.
	 */
	private static HttpResponse getConnectionFromUrl(String requestUrl,
			Properties headerProperties, EdenResponse response, boolean forceRefresh, int authentFlag) {

		MyLog.d(TAG, "Connecting to " + requestUrl);
		try {
			// Only checks that the URL is well formed
			new URL(requestUrl);
		} catch (MalformedURLException e1) {
			MyLog.e(TAG, "MalformedURLException on " + requestUrl);
			response.setStatus(EdenStatus.STATUS_ERROR_NETWORK_MALFORMED_URL);
			return null;
		}

        HttpClient httpClient;
		// Authentication management
        if (authentFlag == EdenManager.WASSUP_IMPLICIT_AUTHENT_MODE) {
            AuthentManager authentManager = new AuthentManager();
            int authentManagerResponse = authentManager.authenticate(authentFlag);
            if (authentManagerResponse == AuthentManager.FAILURE_STATUS) {
                MyLog.e(TAG, "Authentication failed");
                response.setStatus(EdenStatus.STATUS_ERROR_WASSUP_AUTHENT);
                return null;
            } else if (authentManagerResponse == AuthentManager.FAILURE_BAD_NETWORK_STATUS) {
                MyLog.e(TAG, "Authentication failed : bad network - need to switch to 3G");
                response.setStatus(EdenStatus.STATUS_ERROR_WASSUP_BAD_NETWORK);
                return null;
            }
            httpClient = authentManager.getHttpClient();

        } else if (authentFlag == EdenManager.NETWORK_ENRICHMENT_AUTHENT_MODE
                && NetworkUtils.isWifiConnected(NetworkManager.getInstance().getContext())) {
			// To refuse connection in wifi when using the standard requestEden method.
			MyLog.e(TAG, "in WIFI - user needs to switch to 3G");
			response.setStatus(EdenStatus.STATUS_ERROR_NETWORK_WIFI_NOT_AUTHORIZED);
			return null;

		} else {
			// Request without authentication is made
			MyLog.v(TAG, "Using default HTTP client");
            httpClient = new DefaultHttpClient();
        }

		String proxyHost = android.net.Proxy.getDefaultHost();
		int proxyPort = android.net.Proxy.getDefaultPort();

		// Proxy configuration, not used in wifi
		if (proxyHost != null && !proxyHost.equals("") && !proxyHost.equals(" ") && !NetworkManager.getInstance().isInWifi() ){
            HttpHost proxy = new HttpHost(proxyHost, proxyPort, "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		else {
			httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}

		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), HTTP_CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), HTTP_READ_TIMEOUT);
		NetworkManager.getInstance().disableConnectionReuseIfNecessary();

		HttpGet httpGet = new HttpGet(requestUrl);
		HttpResponse httpResponse = null;

		    MyLog.d(TAG,"Request headers :");
			// Optimization of the Connection Header for HttpUrlConnection pool/reuse
			httpGet.setHeader(HTTP_CONNECTION_KEY,NetworkManager.HTTP_CONNECTION_VALUE);
			MyLog.d(TAG, HTTP_CONNECTION_KEY + " = " + NetworkManager.HTTP_CONNECTION_VALUE);
			// Ask the server to return a compressed data with the gzip format
			httpGet.setHeader(HTTP_ACCEPT_ENCODING_KEY,HTTP_CONTENT_ENCODING_VALUE);
			MyLog.d(TAG, HTTP_ACCEPT_ENCODING_KEY + " = " + HTTP_CONTENT_ENCODING_VALUE);

			String lastModified = response.getLastModified();

			// The Last-Modified value comes from the cached row. forceRefresh suppresses it so the
			// server returns a full 200 body.
			if (lastModified != null && !lastModified.equals("") && !forceRefresh) {
				MyLog.d(TAG, HTTP_IF_MODIFIED_SINCE + " = " + lastModified);
				httpGet.setHeader(HTTP_IF_MODIFIED_SINCE, lastModified);
			}

            // We add the headers of the url to the requests
			if (headerProperties != null) {
				Enumeration<?> enum1 = headerProperties.keys();
				while (enum1.hasMoreElements()) {
					String key1 = (String) enum1.nextElement();
                    httpGet.addHeader(key1, headerProperties
                            .getProperty(key1));
					MyLog.d(TAG,key1 + " = " + headerProperties.getProperty(key1));
				}
			}
		
		// Every failure yields 546 and a null return, so no exception reaches the caller.
		try {
			httpResponse = httpClient.execute(httpGet);

		} catch (ClientProtocolException e) {
			MyLog.e(TAG, "ClientProtocolException on " + requestUrl, e);
			response.setStatus(EdenStatus.STATUS_ERROR_NETWORK_CONNECTION_PB);
		} catch (IOException e) {
			MyLog.e(TAG, "IOException on " + requestUrl, e);
			response.setStatus(EdenStatus.STATUS_ERROR_NETWORK_CONNECTION_PB);
		} catch (Exception e) {
			MyLog.e(TAG, "Exception on " + requestUrl, e);
			response.setStatus(EdenStatus.STATUS_ERROR_NETWORK_CONNECTION_PB);
		}

		return httpResponse;
	}

	private static void getResponseFromConnection(HttpResponse connection,
			String method, Properties headerProperties, String requestUrl, EdenResponse response) {

		MyLog.d(TAG, "Get response from connection");

		InputStream inputStream = null;
		InputStreamReader sReader;

		try {
			inputStream = connection.getEntity().getContent();
			Header contentEncoding = connection.getFirstHeader(HTTP_CONTENT_ENCODING_KEY);

			MyLog.d(TAG, "content encoding = " + contentEncoding);
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase(HTTP_CONTENT_ENCODING_VALUE)) {
				MyLog.d(TAG, "gzip decompression");
				inputStream = new GZIPInputStream(inputStream);
			}

			// The body is decoded with the platform default charset.
			sReader = new InputStreamReader(inputStream);
			StringWriter sw = new StringWriter();
			char[] buffer = new char[1000];

			int count;

			// The whole body is read before the status is checked, so error bodies are available
			// as the error message below.
			while (true) {
				count = sReader.read(buffer);
				if (-1 == count)
					break;
				sw.write(buffer, 0, count);
			}
			sReader.close();

			MyLog.v(TAG, "STRING = " + sw.getBuffer());

			int responseStatus = connection.getStatusLine().getStatusCode();
			MyLog.v(TAG, "Response HTTP status code = " + responseStatus);

			if (responseStatus == 200) {
				response.setTimestamp(System.currentTimeMillis());

				// If 200, get the headers
				String lastModified = null;
				if (connection.getFirstHeader(HTTP_LAST_MODIFIED) != null) {
					lastModified = connection.getFirstHeader(HTTP_LAST_MODIFIED).getValue();
				}

				if (lastModified != null && !lastModified.equals("")) {
					response.setLastModified(lastModified);
					MyLog.v(TAG, HTTP_LAST_MODIFIED + ": " + lastModified);
				}


				// With no-cache and no-parse, the body only becomes the ack message. With no-cache
				// alone, only Last-Modified is stored, with an empty body, while the full body is
				// kept in memory for parsing.
				if (EdenManager.noNeedToCacheResponseFrom(response.getMethod())) {
					// for non-JSON response, or when we do not need a cache but just the etag
					if (EdenManager.noNeedToParseResponseFrom(response.getMethod())) {
						// Do not cache anything, just set the response (usefull for non-JSON responses)
						response.setAckMessage(sw.getBuffer());
					} else {
						// Put only the e-tag into cache
						if (response.getLastModified() != null) {
							MyLog.v(TAG, "Put etag into cache");
							// The stored row carries an empty body, so a later 304 for this URL
							// has only an empty cached string to reuse.
							response.setStringResponse(new StringBuffer(""));
							NetworkManager.getInstance().getEdenDBManager().putResponse(requestUrl, headerProperties, response);
						}
						// No more data to put in cache
						response.setStringResponse(sw.getBuffer());
					}
				} else {
					// We put the data and the etag into cache
					if (NetworkManager.getInstance().isCacheEnabled()) {
						MyLog.v(TAG, "Put response and last-modified timestamp into cache");
						response.setStringResponse(sw.getBuffer());
						NetworkManager.getInstance().getEdenDBManager().putResponse(requestUrl, headerProperties, response);
					} else {
						if (response.getLastModified() != null) {
							MyLog.v(TAG, "Put etag into cache");
							response.setStringResponse(new StringBuffer(""));
							NetworkManager.getInstance().getEdenDBManager().putResponse(requestUrl, headerProperties, response);
						}
						// Yet it must be set in the memory for object parsing
						response.setStringResponse(sw.getBuffer());
					}
				}
			} else if (responseStatus == 304) {
				// 304 response: there might be a response into cache
				if (NetworkManager.getInstance().isCacheEnabled()) {
					if (response.getStatus() != EdenStatus.STATUS_OK) {
						response.setStatus(EdenStatus.STATUS_ERROR_NOT_MODIFIED);
					} else {
						// Status 1 means not modified. The caller reuses the body already loaded
						// from the cache.
						response.setStatus(EdenStatus.STATUS_OK_NOT_MODIFIED);
					}
				} else {
					// Cache is disabled but server returned 304, this a server side issue...
					response.setStatus(EdenStatus.STATUS_OK_NOT_MODIFIED);
				}

			} else {
				response.setStatus(getEdenStatus(method, responseStatus));
				// get the error message, except for common errors like bad gateway or forbidden
				if (responseStatus != 502 && responseStatus != 403) {
					response.setErrorMessage(sw.getBuffer());
				}
			}

			// Consuming the entity releases the underlying connection.
			connection.getEntity().consumeContent();

		} catch (IllegalStateException e) {
			MyLog.e(TAG, "IllegalStateException on getResponseFromConnection", e);
			response.setStatus(EdenStatus.STATUS_ERROR_NETWORK_REQUEST_PB);
		} catch (IOException e) {
			MyLog.e(TAG, "IOException on getResponseFromConnection", e);
			response.setStatus(EdenStatus.STATUS_ERROR_NETWORK_REQUEST_PB);
		} catch (Exception e) {
			MyLog.e(TAG, "Exception on getResponseFromConnection", e);
			response.setStatus(EdenStatus.STATUS_ERROR_NETWORK_REQUEST_PB);
		} finally {
			// Closing the content stream releases the underlying connection.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					MyLog.e(TAG, "IOException on closing response stream", e);
				}
			}
		}
	}

	/**
	 * Mapping: 500→577, 502→578, 403→579, 404→580, 406→581, 503→582. Any other non-200, non-304
	 * code maps to 576.
	 */
	private static int getEdenStatus(String method, int httpResponseCode) {
		int status = EdenStatus.STATUS_ERROR_NETWORK_BACKEND;

		if (httpResponseCode == 500) {
			status = EdenStatus.STATUS_ERROR_NETWORK_BACKEND_INTERNAL_ERROR;
		} else if (httpResponseCode == 403) {
			status = EdenStatus.STATUS_ERROR_NETWORK_BACKEND_NOT_AUTHENTICATED;
		} else if (httpResponseCode == 404) {
			status = EdenStatus.STATUS_ERROR_NETWORK_BACKEND_NOT_AVAILABLE_FOR_COUNTRY;
		} else if (httpResponseCode == 406) {
			status = EdenStatus.STATUS_ERROR_NETWORK_BACKEND_REQUEST_NOT_VALID;
		} else if (httpResponseCode == 502) {
			status = EdenStatus.STATUS_ERROR_NETWORK_BACKEND_BAD_GATEWAY;
		} else if (httpResponseCode == 503) {
			status = EdenStatus.STATUS_ERROR_NETWORK_BACKEND_UNAVAILABLE;
		}

		return status;
	}
}
