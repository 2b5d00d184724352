/*
 * Central holder of the client's network settings and shared Android helpers, kept as one lazily
 * created instance. Callers set the context, platform, base URL, API version and MCO, then
 * getCallUrl joins base URL, version and method into a request URL. Responses are stored per
 * method name by putResponse and handed out once by consumeResponse. It also reads bundled
 * per-language raw resources as canned responses, reads SIM and locale codes, and stores string
 * values in the private "edenPref" preferences file.
 */
package com.orange.eden.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.orange.authentication.manager.OLUssoMCO;
import com.orange.eden.EdenResponse;
import com.orange.eden.util.EdenPlatform;
import com.orange.eden.util.EdenPlatform.EdenPlatformType;
import com.orange.eden.util.MyLog;
import com.orange.eden.util.NetworkUtils;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;

public class NetworkManager {
    public static final String EDEN_PREF = "edenPref";

    private static final String TAG = NetworkManager.class.getName();

    /**
     * Computed once when the class loads: "Close" on SDK levels below Froyo, "Keep-Alive"
     * otherwise.
     */
    protected static final String HTTP_CONNECTION_VALUE = getConnectionHeader();

    /**
     * Must be set with setContext before any method that reads resources, preferences, telephony
     * or connectivity.
     */
    private Context context;


    private boolean cacheEnabled = false;
    private EdenPlatformType platform = EdenPlatformType.PROD_COM_PLATFORM;
    private String baseUrl = null;
    private String majorVersion = "ExposeV1/";
    private OLUssoMCO mco;

    /**
     * Keyed by method name, so a new response for the same method replaces one not yet consumed;
     * Hashtable rejects null keys and values.
     */
    private final Hashtable<String, EdenResponse> lastResponses = new Hashtable<String, EdenResponse>();

    private static NetworkManager instance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected EdenDBManager getEdenDBManager() {
        return EdenDBManager.getInstance(context);
    }

    protected void putResponse(String method, EdenResponse edenResponse) {
        MyLog.d(TAG, "Memorize " + method + " response");
        lastResponses.put(method, edenResponse);
    }

    /**
     * Removes the stored response, so a second call for the same method returns null until
     * putResponse runs again.
     */
    public EdenResponse consumeResponse(String method) {
        return lastResponses.remove(method);
    }

    protected String getCallUrl(String method) {
        MyLog.w(TAG, "method=" + method);

        if (baseUrl == null) {
            baseUrl = EdenPlatform.getEdenUri();
        }
        return baseUrl + majorVersion + method;
    }

    protected boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setBaseUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        baseUrl = !url.endsWith("/") ? url + "/" : url;
    }

    public void setPlatform(EdenPlatformType platform) {
        this.platform = platform;
    }

    public void setMajorVersion(String majorVersion) {
        // The trailing slash keeps getCallUrl's concatenation well formed: "ExposeV2" is stored as
        // "ExposeV2/".
        this.majorVersion = !majorVersion.endsWith("/") ? majorVersion + "/" : majorVersion;
    }

    public void setMCO(String mco) {
        // Only "MSTAR" is recognised; any other value leaves the current MCO unchanged.
        if (mco.equals("MSTAR")) {
            this.mco = OLUssoMCO.MSTAR;
        }
    }

    public OLUssoMCO getMCO() {
        return mco;
    }

    public EdenPlatformType getPlatform() {
        return platform;
    }

    public String getMajorVersion() {
        return majorVersion;
    }

    // ///////////////////////////// Low level system request
    // ////////////////////////////////

    /**
     * Get local predefined response
     *
     * @param method
     *            Eden API method to call
     * @return the resource file corresponding to this method
     */
    public StringBuffer getRawResources(String method, String language) throws Exception {
        InputStream rawResource = null;
        String packageName = context.getPackageName();
        // Maps each API method name to the base name of its bundled raw resource; only these five
        // names are mapped.
        if (method.equals("get")) {
            rawResource = getResourceFromName("get", language, packageName);
        } else if (method.equals("getSupportNumberContent")) {
            rawResource = getResourceFromName("get_support_number_content", language, packageName);
        } else if (method.equals("getaboutcontent")) {
            rawResource = getResourceFromName("get_about_content", language, packageName);
        } else if (method.equals("SearchStores")) {
            rawResource = getResourceFromName("searchstores", language, packageName);
        } else if (method.equals("getNotifications")) {
            rawResource = getResourceFromName("get_notifications", language, packageName);
        }

        // Read resource
        try {
            // The buffer is sized from available() and the bytes are decoded with the platform
            // default charset; the finally block closes the stream whatever the outcome.
            byte[] reader = new byte[rawResource.available()];
            while ((rawResource.read(reader)) != -1) {
            }

            return new StringBuffer().append(new String(reader));
        } finally {
            rawResource.close();
        }
    }

    private InputStream getResourceFromName(String resName, String language, String packageName) {
        String fullResName = resName;
        // Builds "<name>_<language>" in lower case, taking the device locale's language when none
        // is given, e.g. "get" with "FR" gives "get_fr".
        if (language != null) {
            fullResName += "_" + language.toLowerCase();
        } else {
            fullResName += "_" + getLanguageCodeIso().toLowerCase();
        }
        MyLog.v(TAG, "Getting raw resource file : " + fullResName);
        int rawId = context.getResources().getIdentifier(fullResName, "raw", packageName);
        // getIdentifier returns 0 when no such resource exists, so the unsuffixed name is tried
        // next.
        if (rawId == 0) {
            MyLog.v(TAG, "Fallback to raw resource file : " + resName);
            rawId = context.getResources().getIdentifier(resName, "raw", packageName);
        }
        return context.getResources().openRawResource(rawId);
    }

    /**
     * Set HTTP connection mode
     *
     * @return the HTTP connection header
     */
    @SuppressWarnings("deprecation")
    private static String getConnectionHeader() {
        return Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO ? "Close" : "Keep-Alive";
    }

    protected boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public boolean isInWifi() {
        return NetworkUtils.isWifiConnected(context);
    }

    public String getSimCountryCodeIso() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }

    /**
     *
     * @return the subscriber ID of the SIM
     */
    public String getSIMId() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    public String getLanguageCodeIso() {
        return Locale.getDefault().getLanguage().toUpperCase();
    }

    public String getPreferencesValue(String key, String defaultValue) {
        // Values live in the app-private "edenPref" file, the same one saveInPreferences writes
        // to.
        String value = context.getSharedPreferences(EDEN_PREF, Context.MODE_PRIVATE).getString(key, defaultValue);
        MyLog.v(TAG, "Getting " + key + "=" + value);
        return value;
    }

    public void saveInPreferences(String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(EDEN_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        MyLog.v(TAG, "Saving " + key + "=" + value);
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored when this method returns.
        editor.commit();
    }

    @SuppressWarnings("deprecation")
    public void disableConnectionReuseIfNecessary() {
        // Disable HTTP connection reuse before Froyo
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            // This system property is process-wide, so it applies beyond the requests made through
            // this class.
            System.setProperty("http.keepAlive", "false");
        }
    }
}
