/*
 * Configures the shared EdenManager singleton from string resources, then builds the parameters
 * and headers for each remote method: top-up, air-time transfer, free-number management,
 * notification subscription and contract options. init must run first, because it fills the static
 * fields that getData, getEdenProperties and getEdenHeaderProperties read, and it chooses a base
 * URL or platform according to the data mode. Write operations go through manageEdenCall, which
 * drops the call in prospect mode. getData and getUrl can instead answer from cached or raw
 * responses, calling the listener synchronously. The test MSISDN is persisted through PrefManager
 * so it survives a restart.
 */
package com.orange.myorange.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.orange.eden.EdenListener;
import com.orange.eden.EdenManager;
import com.orange.eden.EdenResponse;
import com.orange.eden.UrlListener;
import com.orange.eden.util.EdenPlatform;
import com.orange.eden.util.MyLog;
import com.orange.myorange.R;
import com.orange.myorange.myaccount.options.data.FieldsData;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

public class EdenLibManager
{
	/**
	 * Selects where responses come from and is compared case-insensitively against the FROM_*
	 * constants. It stays null until init runs, so getData and getEdenHeaderProperties throw
	 * NullPointerException if called before it.
	 */
	public static String dataMode;
	public static final String FROM_RAW_MODE = "FROM_RAW_MODE";
	public static final String FROM_LOCAL_MODE = "FROM_LOCAL_MODE";
	public static final String FROM_CACHE_MODE = "FROM_CACHE_MODE";
	public static final String FROM_EDEN_PROD_MODE = "FROM_EDEN_PROD_MODE";
	public static final String FROM_EDEN_PREPROD_MODE = "FROM_EDEN_PREPROD_MODE";
	public static final String FROM_EDEN_PREPROD_HACK_MODE = "FROM_EDEN_PREPROD_HACK_MODE";

	/**
	 * Explicit base URLs; when one is empty, init falls back to a predefined EdenPlatform type
	 * instead.
	 */
	public static String prodBaseUrl;
	public static String preprodBaseUrl;
	public static String hackBaseUrl;

	public static final String NO_AUTH = "NO_AUTH";
	public static final String WASSUP_IMPLICIT_AUTH = "WASSUP_IMPLICIT_AUTH";

	/**
	 * Read as a string but parsed with Integer.parseInt in init, so the resource must hold a
	 * number or init throws NumberFormatException.
	 */
	public static String authMode;
	private static boolean httpSecureMode = false;

	/**
	 * Sent under the header name held in msisdnHeader in hack and local modes; init replaces it
	 * with any value saved under TEST_MSISDN_KEY.
	 */
	private static String msisdn;
	private static String msisdnHeader;
	private static String wtHackClientIP;
	private static String majorVersion;
	private static String minorVersion;
	private static String localBaseUrl;
	/**
	 * Compared with "INTEG" to choose the INTEG platform type when no base URL is set; any other
	 * value selects PREPROD.
	 */
	private static String preprodPlatform;
	private static String hackPlatform;

	private static final String TAG = "EdenLibManager";
	
	
	/**
	 * Must be called before any other method here. It reads every setting from resources and
	 * pushes the cache, debug, MCO and authentication settings to EdenManager. It then picks the
	 * endpoint by dataMode: prod, preprod and hack use the base URL if set, or else a platform
	 * type; local always uses localBaseUrl; cache and raw modes set no endpoint.
	 */
	public static void init( Context context)
	{	
		dataMode  = context.getString(R.string.get_data_mode);
		prodBaseUrl  = context.getString(R.string.prod_base_url);
		preprodBaseUrl  = context.getString(R.string.preprod_base_url);		
		hackBaseUrl  = context.getString(R.string.hack_base_url);
		authMode  = context.getString(R.string.auth_mode);
		msisdn = context.getString(R.string.msisdn);
		msisdnHeader = context.getString(R.string.msisdn_header);
		wtHackClientIP = context.getString(R.string.wt_hack_client_ip);
		httpSecureMode = Boolean.parseBoolean(context.getString(R.string.https));
		majorVersion = context.getString(R.string.major_version);
		minorVersion = context.getString(R.string.minor_version);
		localBaseUrl = context.getString(R.string.local_base_url);
		preprodPlatform = context.getString(R.string.preprod_platform);	
		hackPlatform = context.getString(R.string.hack_platform);
		
		EdenManager edenManager = EdenManager.getInstance(context);
	
		edenManager.setCacheEnabled(true);
		edenManager.setDebugMode(0);
		edenManager.setMCO(ConfigManager.getInstance(context).getMCO());
		edenManager.setAuthenticationMode(Integer.parseInt(authMode));	

		// An empty hack platform inherits the preprod one, so hack mode targets the same
		// environment unless told otherwise.
		if (TextUtils.isEmpty(hackPlatform))
				hackPlatform = preprodPlatform;

		
		// Only switches secure mode on; a resource other than "true" (case-insensitive) leaves the
		// manager's default as it is, since nothing here turns it off.
		if (httpSecureMode){
			edenManager.setHttpSecureMode();		
		}
		if (dataMode.equalsIgnoreCase(FROM_EDEN_PROD_MODE)){
				MyLog.i(TAG, "Mode = FROM_EDEN_PROD_MODE");		
				if (TextUtils.isEmpty(prodBaseUrl))
				{
					edenManager.setPlatform(EdenPlatform.EdenPlatformType.PROD_COM_PLATFORM);		
				}
				else
				{
					edenManager.setBaseUrl(prodBaseUrl);
				}
		}	
		else{if ( dataMode.equalsIgnoreCase(FROM_EDEN_PREPROD_MODE) ){
				MyLog.i(TAG, "Mode = FROM_EDEN_PREPROD_MODE");
				if (TextUtils.isEmpty(preprodBaseUrl))
					{
						if (preprodPlatform.equals("INTEG"))
						{
							edenManager.setPlatform(EdenPlatform.EdenPlatformType.INTEG_COM_PLATFORM);
						}
						else
						{
							edenManager.setPlatform(EdenPlatform.EdenPlatformType.PREPROD_COM_PLATFORM);
						}
					}
				else
					{
						edenManager.setBaseUrl(preprodBaseUrl);
					}
			}
		else{if ( dataMode.equalsIgnoreCase(FROM_EDEN_PREPROD_HACK_MODE)){
				MyLog.i(TAG, "Mode = FROM_EDEN_PREPROD_HACK_MODE");
				// Overrides the authentication mode set from authMode above, so it must stay after
				// that call; local mode does the same.
				edenManager.setAuthenticationMode(0);
				if (TextUtils.isEmpty(hackBaseUrl))
					{
						if (hackPlatform.equals("INTEG"))
							edenManager.setPlatform(EdenPlatform.EdenPlatformType.INTEG_COM_PLATFORM);
						else
							edenManager.setPlatform(EdenPlatform.EdenPlatformType.PREPROD_COM_PLATFORM);
					}
				else
					{
						edenManager.setBaseUrl(hackBaseUrl);
					}
			}
			else{if ( dataMode.equalsIgnoreCase(FROM_LOCAL_MODE)){
				MyLog.i(TAG, "Mode = FROM_LOCAL_MODE");
				edenManager.setAuthenticationMode(0);
				edenManager.setBaseUrl(localBaseUrl);
			}}}}	
		
		edenManager.setMajorVersion(majorVersion);	
	
		// A test MSISDN saved in preferences overrides the configured one
		msisdn = PrefManager.getPreferencesValue(context, PrefManager.TEST_MSISDN_KEY, msisdn);
		
				
	}					

	/**
	 * Shorthand with no extra parameters; getEdenProperties then creates a fresh Properties to
	 * carry the common ones.
	 */
	public static void getData(Context context, String method, EdenListener edenListener)
	{
		getData(context, method, null, edenListener);		
	}
	
	/**
	 * Spaces are stripped from the number before URL-encoding, so "07 12 34" is sent as "071234".
	 * If encoding throws, no call is made and the listener is not notified.
	 */
	public static void topUp(Context context, String phoneNumber, String code, EdenListener edenListener)
	{
		MyLog.i(TAG, "topUp " + phoneNumber);
			
		Properties dataToSend = new Properties();
		try {
			dataToSend.put("msisdnTo", encode(cleanPhoneNumber(phoneNumber)));
			dataToSend.put("code", encode(code));
			dataToSend.put("typeCode", "scratchcard");
			manageEdenCall(context, "TopUp", dataToSend, edenListener);
		} catch (UnsupportedEncodingException e) {
			MyLog.e(TAG, "Error can not URLEncode msisdn " + phoneNumber + " or code");
			e.printStackTrace();
		}
		
        
	}
	
	public static void airTimeTransfer(Context context, String phoneNumber, String amount, String code, EdenListener edenListener)
	{
		MyLog.i(TAG, "airTimeTransfer " + phoneNumber);
		
		Properties dataToSend = new Properties();
		try {
			dataToSend.put("amount", encode(amount));
			dataToSend.put("target", encode(cleanPhoneNumber(phoneNumber)));
			dataToSend.put("code", encode(code));
			manageEdenCall(context, "airTimeTransfer", dataToSend, edenListener);
		} catch (UnsupportedEncodingException e) {
			MyLog.e(TAG, "Error can not URLEncode msisdn " + phoneNumber+ " or amount " + amount + " or code");
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * The subscriber code is passed as null, so it is sent as "none".
	 */
	public static void addFreeNumber(Context context, String phoneNumber, String type, EdenListener edenListener)
	{
		MyLog.v(TAG, "Add freeNumber " + phoneNumber +", type:"+type);
		manageFreeNumbers(context, "Add", phoneNumber, type, null, edenListener);
	}
	
	public static void removeFreeNumber(Context context, String phoneNumber, EdenListener edenListener)
	{
		MyLog.v(TAG, "Remove freeNumber " + phoneNumber);
		manageFreeNumbers(context, "Remove", phoneNumber, null, null, edenListener);
	}
	
	/**
	 * Callers pass "Add" or "Remove" as actions. A null type or subscriberCode is sent as the
	 * literal "none", and name is always "none". Spaces are removed from the number before it is
	 * encoded.
	 */
	public static void manageFreeNumbers(Context context, String actions, String phoneNumber, String type, String subscriberCode, EdenListener edenListener)
	{
		MyLog.i(TAG, "manageFreeNumbers " + phoneNumber);

		Properties dataToSend = new Properties();
		try 
		{
			dataToSend.put("actions", encode(actions));
			dataToSend.put("msisdnTo", encode(cleanPhoneNumber(phoneNumber)));
			dataToSend.put("name", "none");

			if (type!=null)
				dataToSend.put("type", encode(type));
			else
				dataToSend.put("type", "none");

			if (subscriberCode!=null)
				dataToSend.put("subscriberCode", subscriberCode);
			else
				dataToSend.put("subscriberCode", "none");

			manageEdenCall(context, "manageFreeNumbers", dataToSend, edenListener);
		} 
		catch (UnsupportedEncodingException e) 
		{
			MyLog.e(TAG, "Error can not URLEncode msisdn " + phoneNumber+ " or action " + actions + " or type " + type+ " or subscriberCode " + subscriberCode);
			e.printStackTrace();
		}	
	}

	/**
	 * The phone value joins the app version, manufacturer, model and OS release with underscores,
	 * for example Android_2.1_Maker_Model_9. order and channels are put as given, and category is
	 * added only when it is not null.
	 */
	public static void subscribeNotification(Context context, String order, String token, String channels, String category, EdenListener edenListener)
	{
		MyLog.i(TAG, "subscribeNotification token=" + token);
		MyLog.i(TAG, "devid=" + Utils.getDeviceId(context));
		
			
		Properties dataToSend = new Properties();
		try {
			dataToSend.put("phone", encode("Android_"+ Utils.getApplicationVersion(context) +"_"+ Build.MANUFACTURER +"_"+ Build.MODEL +"_"+ Build.VERSION.RELEASE));
			dataToSend.put("devid", encode(Utils.getDeviceId(context)));
			dataToSend.put("order", order);
			dataToSend.put("token", encode(token));
			dataToSend.put("channel", channels);
			if (category!=null)
				dataToSend.put("category", encode(category));
		} catch (UnsupportedEncodingException e) {
			MyLog.w(TAG, "Error can not URLEncode subscribeNotification property");
			e.printStackTrace();
		}
	    manageEdenCall(context, "SubscribeNotification", dataToSend, edenListener);
	}

	/**
	 * Form-encodes with URLEncoder, so a space becomes "+" and characters other than letters,
	 * digits and ".-*_" become %XX UTF-8 escapes; for example "a b&c" becomes "a+b%26c".
	 */
	private static String encode(String string) throws UnsupportedEncodingException
	{
		return java.net.URLEncoder.encode(string, "utf-8");
	}
	
	/**
	 * Removes only space characters, so dashes and plus signs stay. A null number throws
	 * NullPointerException.
	 */
	private static String cleanPhoneNumber(String phoneNumber)
	{
		return phoneNumber.replace(" ", "");
	}
	
	/**
	 * Only a field named exactly "e-mail" is forwarded, as parameters.email; other fields are
	 * ignored, and a later e-mail field overwrites an earlier one. value is added only when
	 * optionValue is non-null and non-empty after encoding.
	 */
	public static void subscribeToOption(Context context, String optionId, String optionValue, List<FieldsData> fields, EdenListener edenListener)
	{
		MyLog.i(TAG, "subscribeToOption " + optionId);
		
		Properties dataToSend = new Properties();
		
		dataToSend.put("operation", "Subscribe");
		
		try {
			optionId = encode(optionId);
			if (optionValue != null)
				optionValue = encode(optionValue);
			
		} catch (UnsupportedEncodingException e) {
			MyLog.w(TAG, "Error can not URLEncode optionId" + optionId + " or optionValue" + optionValue);
			e.printStackTrace();
		}		
		
		if (fields != null){
			try {
				for (FieldsData field : fields) 
				{
					if( field.name.equals("e-mail")) {
						dataToSend.put("parameters.email", encode(field.value));
					} 
				}
			} catch (UnsupportedEncodingException e) {
				MyLog.w(TAG, "Error can not URLEncode field parameter");
				e.printStackTrace();
			}
		}

		dataToSend.put("id", optionId );
		
		if (optionValue != null && !optionValue.equals("") )
			dataToSend.put("value", optionValue );
		
		
		manageEdenCall(context, "ManageContractOptions", dataToSend, edenListener);
		
	}
	
	/**
	 * Builds the same ManageContractOptions request as subscribeToOption, but with operation
	 * Unsubscribe and no field parameters.
	 */
	public static void unsubscribeToOption(Context context, String optionId, String optionValue, EdenListener edenListener)
	{
		MyLog.i(TAG, "unsubscribeToOption " + optionId);
		
		Properties dataToSend = new Properties();
		
		dataToSend.put("operation", "Unsubscribe");
		
		try {
			optionId = java.net.URLEncoder.encode(optionId, "utf-8");
			if (optionValue != null)
				optionValue = java.net.URLEncoder.encode(optionValue, "utf-8");
			
		} catch (UnsupportedEncodingException e) {
			MyLog.w(TAG, "Error can not URLEncode optionId" + optionId + " or optionValue" + optionValue);
			e.printStackTrace();
		}				

		dataToSend.put("id", optionId );
		
		if (optionValue != null && !optionValue.equals("") )
			dataToSend.put("value", optionValue );
		
		
		manageEdenCall(context, "ManageContractOptions", dataToSend, edenListener);
		
	}
	
	/**
	 * In prospect mode the request is not sent and the listener is never called, so callers must
	 * not wait on it in that mode.
	 */
	private static void manageEdenCall(Context context, String method, Properties dataToSend, EdenListener edenListener)
	{
		MyLog.i(TAG, "manageEdenCall");

		if (!ConfigManager.getInstance(context).isInProspectMode())
		{					
           EdenManager edenManager = EdenManager.getInstance(context);
 		   edenManager.call(method, getEdenProperties(context, dataToSend), getEdenHeaderProperties(), edenListener);
		}
	}
	
	/**
	 * Outside prospect mode the fetch is asynchronous through callUrl. In prospect mode the cached
	 * response is handed to the listener before getUrl returns.
	 */
	public static void getUrl(Context context, String url, UrlListener urlListener)
	{
			MyLog.i(TAG, "getUrl, url=" + url);
		
			EdenManager edenManager = EdenManager.getInstance(context);
			
			if (!ConfigManager.getInstance(context).isInProspectMode())
			{	
				edenManager.callUrl(url, getEdenHeaderProperties(), urlListener);
			}
			else
			{
				EdenResponse edenResponse = edenManager.getUrlFromCache(url, getEdenHeaderProperties());
				urlListener.onPostExecuteUrlCall(edenResponse);
			}
	}
	
	/**
	 * Cache and raw modes answer from local data whatever the prospect state. Any other mode makes
	 * a network call, or reads the cache in prospect mode. On every path except the network call,
	 * the listener runs synchronously on the caller's thread.
	 */
	public static void getData(Context context, String method, Properties dataToSend, EdenListener edenListener)
	{
		MyLog.i(TAG, "getData, method=" + method);
		
        EdenManager edenManager = EdenManager.getInstance(context);
		
		if( dataMode.equalsIgnoreCase( FROM_CACHE_MODE ) ){
				MyLog.i(TAG, "Mode = FROM_CACHE_MODE");
				EdenResponse edenResponse = edenManager.getFromCache(method, getEdenProperties(context, dataToSend), getEdenHeaderProperties());
				edenListener.onPostExecuteCall(method, edenResponse);		
		}
		else{if ( dataMode.equalsIgnoreCase( FROM_RAW_MODE ) ){
				MyLog.i(TAG, "Mode = FROM_RAW_MODE");
				EdenResponse edenResponse = edenManager.getFromRaw(method, getEdenProperties(context, dataToSend), getEdenHeaderProperties());
				edenListener.onPostExecuteCall(method, edenResponse);		
		}
		else{
			if (!ConfigManager.getInstance(context).isInProspectMode())
			{	
			   	 edenManager.call(method, getEdenProperties(context, dataToSend), getEdenHeaderProperties(), edenListener);
			}
			else
			{
				 EdenResponse edenResponse = edenManager.getFromCache(method, getEdenProperties(context, dataToSend), getEdenHeaderProperties());
				 edenListener.onPostExecuteCall(method, edenResponse);
			}
		}}			
	}	
	
	/**
	 * Adds to and returns the given Properties, or a new one when null. It adds country when
	 * non-empty, language as the upper-case code of the user's locale (so "fr" becomes "FR"), and
	 * mversion when minorVersion is not empty. Keys with those names are overwritten.
	 */
	public static Properties getEdenProperties(Context context, Properties properties)
	{
		
		if (properties == null)
			properties = new Properties();
		
		if (!TextUtils.isEmpty( ConfigManager.getInstance(context).getCountryCode()))
			properties.put("country", ConfigManager.getInstance(context).getCountryCode());
		
		properties.put("language", Utils.getUserLocale(context).getLanguage().toUpperCase());
		
		if (!minorVersion.equals(""))
			properties.put("mversion", minorVersion);
		
		return properties;
	}
	
	/**
	 * Hack mode sends the client-IP and MSISDN headers, local mode sends only the MSISDN, and
	 * every other mode returns an empty set. Properties rejects null keys and values, so a null
	 * MSISDN here throws NullPointerException.
	 */
	public static Properties getEdenHeaderProperties()
	{
		Properties edenHeaderProperties = new Properties();
		
		if( dataMode.equalsIgnoreCase( FROM_EDEN_PREPROD_HACK_MODE ) ){
			edenHeaderProperties.put("WT_Hack_Client-IP", wtHackClientIP);
			edenHeaderProperties.put(msisdnHeader, getMsisdn());
		}	else{
				if ( dataMode.equalsIgnoreCase( FROM_LOCAL_MODE ) )
				{
					edenHeaderProperties.put(msisdnHeader, getMsisdn());					
				}
			}
			
		return edenHeaderProperties;
	}
	
	public static String getMsisdn()
	{
		return msisdn;
	}
	
	/**
	 * Saves before updating the field, so the value survives a restart: init reloads it from
	 * TEST_MSISDN_KEY.
	 */
	public static void setMsisdn(Context context, String value)
	{
		PrefManager.saveInPreferences(context, PrefManager.TEST_MSISDN_KEY, value);
		msisdn = value;
	}

}
