/*
 * Shows one menu entry's web page in a WebView, switching between loading, empty and content views
 * through a ViewLoader. The URL comes from the fragment arguments; if it is missing or the user
 * language has changed, init first fetches the tabs config, reads this menu's URL from it and then
 * fetches the page. URLs under the eden URI are fetched as HTML through EdenLibManager and loaded
 * from that string with a base URL, while other URLs are loaded directly by the WebView. The flags
 * refreshing, skipRefresh and forceRefresh decide whether init may start a fetch. historyDepth
 * counts links followed in the page, so back navigation can rebuild the start page.
 */
package com.orange.myorange.web;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.orange.eden.EdenListener;
import com.orange.eden.EdenResponse;
import com.orange.eden.EdenStatus;
import com.orange.eden.UrlListener;
import com.orange.eden.data.model.GetResponse;
import com.orange.eden.net.NetworkManager;
import com.orange.eden.util.EdenPlatform;
import com.orange.eden.util.MyLog;
import com.orange.eden.util.NetworkUtils;
import com.orange.myorange.MyOrangeActivity;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.OnFragmentRefreshedListener;
import com.orange.myorange.R;
import com.orange.myorange.statistics.StatisticsManager;
import com.orange.myorange.util.ConfigManager;
import com.orange.myorange.util.EdenLibManager;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.ui.ViewLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import shared.ui.actionscontentview.ActionsContentListener;

/**
 * Implements UrlListener for the page fetch (onPreExecuteUrlCall, onPostExecuteUrlCall) and
 * EdenListener for the tabs fetch (onPreExecuteCall, onPostExecuteCall). It also implements
 * ActionsContentListener and RefreshListener, whose notifyRefresh re-enables fetching.
 */
public class WebViewFragment extends SherlockFragment implements UrlListener,
        EdenListener, ActionsContentListener,
        MyOrangeApplication.RefreshListener {

    /** The tag. */
    private String TAG = "WebViewFragment";

    /** The Constant HTTP_CONTENT_ENCODING_KEY. */
    private static final String HTTP_CONTENT_ENCODING_KEY = "Content-Encoding";

    /** The Constant HTTP_CONTENT_TYPE_KEY. */
    private static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";

    /** True if service returned data */
    protected boolean hasData = false;

    /** The view loader. */
    protected ViewLoader viewLoader = null;

    /** to skip GET request */
    protected boolean skipRefresh = false;

    /**
     * True if data must be fetched again
     */
    protected boolean forceRefresh = false;

    /** True while a refresh is in progress */
    protected boolean refreshing = false;

    /** Headers added to intercepted eden requests */
    private Properties headerProperties;

    /** The web view. */
    private WebView webView;

    /** True if current page must be reloaded */
    private boolean reloadUrl = false;

    /**
     * True if notification counter should be cancelled next time data is
     * refreshed or if displayed.
     */
    private boolean cancelNotifs = false;

    /**
     * Web content returned by the eden call
     */
    private String webContent = "";

    /**
     * Number of click done in the web view
     */
    private int historyDepth = 0;

    /** The web view url. */
    private String webViewUrl;

    /**
     * Label configured for MENU_CODE; setTitle leaves the activity title unchanged while this is
     * null.
     */
    private String menuLabel;

    /** Menu code **/
    private String MENU_CODE;
    
    /**
     * url language
     */
    private static String urlLanguage;

    /**
     * base URL
     */
    private String baseUrl;

    /**
     * Is it a eden Url
     */
    private boolean isEdenUrl = false;

    /**
     * Executing when a fragment is created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null and carry MENU_CODE, which keys the refresh listener,
        // the statistics view id and all config lookups below.
        MENU_CODE = getArguments().getString("MENU_CODE");
        // Registered under MENU_CODE so notifyRefresh can later clear skipRefresh for this
        // fragment.
        MyOrangeApplication.addRefreshListener(MENU_CODE, this);
        View v = inflater.inflate(R.layout.web_view, container, false);
        Utils.switchToUserLocale(getActivity());

        // Read once; shouldInterceptRequest adds these headers to eden requests only when the set
        // is non-empty.
        headerProperties = EdenLibManager.getEdenHeaderProperties();

        // Get the web view url

        String url = getArguments().getString("WEB_URL");
        // With no WEB_URL argument webViewUrl stays null, which makes onResume set reloadUrl so
        // the URL is taken from the tabs config.
        if (url != null) {
            try {
                webViewUrl = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                webViewUrl = url;
            }
        }
        
        // Get the URL
        if (!TextUtils.isEmpty(webViewUrl)) {
	        try {
	        	URL absoluteUrl = new URL(webViewUrl);
				baseUrl = absoluteUrl.getProtocol() + "://" + absoluteUrl.getHost();
			} catch (MalformedURLException e) {
				// A malformed URL leaves baseUrl null, so loadDataWithBaseURL gets no base.
				baseUrl = null;
			}
        }
        
        // urlLanguage is static, so all instances share it; it is set here by the first instance
        // and after each successful tabs fetch, and onResume compares it to the current language.
        if (urlLanguage == null) {
            urlLanguage = Utils.getUserLocale(getActivity()).getLanguage();
        }

        MyLog.v(TAG, "webViewUrl=" + webViewUrl);
        // The WebView doubles as the loaded view, so the ViewLoader keeps it hidden behind the
        // loading layout until onPageFinished sets LOADED.
        viewLoader = new ViewLoader(v.findViewById(R.id.waiting_layout), v.findViewById(R.id.empty_view), v
                .findViewById(R.id.web_view));

        menuLabel = ConfigManager.getInstance(getActivity()).getMenuLabel(MENU_CODE);
        // Set the web view client

        webView = (WebView) v.findViewById(R.id.web_view);
        // JavaScript and the client are set up here, before any page is loaded; loading only
        // starts from init or setData.
        webView.getSettings().setJavaScriptEnabled(true); // Set web view to
                                                          // allow Js
        webView.setWebViewClient(new MyWebClient());

        return v;
    }

    /**
     * Handles a back press; returns true if the web view consumed it
     */
    public boolean onBackPressed() {
        boolean result = false;
        // historyDepth counts links followed through shouldOverrideUrlLoading since the last
        // start-page load. When stepping back reaches zero, the start page is rebuilt instead of
        // calling goBack: from webContent and baseUrl for eden URLs, from webViewUrl otherwise.
        // Example: after one followed link (depth 1), back gives depth 0, so history is cleared
        // and the start page reloaded.
        if (webView.canGoBack()) {
            historyDepth--;
            if (historyDepth == 0) {
                webView.clearHistory();
                if (isEdenUrl) {
                    webView.loadDataWithBaseURL(baseUrl, webContent, "text/html", "UTF-8", null);
                } else {
                    webView.loadUrl(webViewUrl);
                }
            } else {
                webView.goBack();
            }
            // True tells the caller the press was consumed; when the WebView cannot go back, false
            // leaves the press to the activity.
            result = true;
        }
        return result;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        MyLog.i(TAG, "onHiddenChanged " + hidden);
        // On becoming visible, notifications are marked for cancelling at the next setData, and
        // init runs to set the title, possibly refresh and send stats.
        if (!hidden) {
            cancelNotifs = true;
            init();
        }
    }

    /**
     * Called from init when shown and from onContentShown.
     */
    protected void setTitle() {
        if (menuLabel != null) {
            getActivity().setTitle(menuLabel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.d(TAG, "onResume");
        // reloadUrl is recomputed on each resume; it becomes true when no URL is known or the user
        // language differs from urlLanguage, which sends init down the getTabs path.
        reloadUrl = false;

        String currentLanguage = Utils.getUserLocale(getActivity()).getLanguage();

        MyLog.v(TAG, "webViewUrl=" + webViewUrl);
        // isEdenUrl is set true only here and never reset; it selects getData and string-based
        // loading over plain loadUrl.
        if ((webViewUrl != null) && webViewUrl.startsWith(EdenPlatform.getEdenUri())) {
        	isEdenUrl = true;
        }
        MyLog.v(TAG, "urlLanguage=" + urlLanguage);
        MyLog.v(TAG, "currentLanguage=" + currentLanguage);
        if ((webViewUrl == null)
                || !(urlLanguage.equals(currentLanguage))) {
            reloadUrl = true;
        }

        init();

    }

    /**
     * Sends stats.
     */
    public void sendStats() {
        StatisticsManager.getInstance(getActivity()).sendViewEvent(getActivity(),
                ConfigManager.getInstance(getActivity()).getMenuWebStatisticsViewId(MENU_CODE));
    }

    /**
     * Set loading if not already set
     */
    private void setLoading() {
        // Once data has been shown, later fetches keep the current page visible instead of
        // switching back to the loading view.
        if (!hasData) {
            viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADING);
        }
    }

    /**
     * Method called before an asynchronous url call
     */
    @Override
    public void onPreExecuteUrlCall() {
        setLoading();
    }

    /**
     * Set the refreshing flag and display error is any
     * 
     * @param response
     */
    @Override
    public void onPostExecuteUrlCall(EdenResponse response) {
        MyLog.v(TAG, "onPostExecuteUrlCall");
        // If the activity is gone or finishing, only refreshing is cleared, so no views, dialogs
        // or onPostRefresh are touched.
        if ((getActivity() == null) || getActivity().isFinishing()) {
            refreshing = false;
        } else {
            // this is the status of the call which may not match the one from
            // the data obtained by getData/getTabs
            if (response != null) {
                // Status 0 counts as success; any other value is a set of EdenStatus bits tested
                // with masks below.
                int status = response.getStatus();
                if (status != 0) {

                    // Sometimes, the response is not null but the status is
                    // not OK (ex. no connectivity).
                    // So retrieve data from cache.
                    if (!hasData) {
                        // Cached content is read only when nothing has been shown yet, so a failed
                        // refresh does not replace a page already displayed.
                        response.retrieveContentFromCache();
                    }
                    MyLog.v(TAG, "call response status not OK");
                }

                // the content of the response, if any, takes precedence over
                // status
                if (response.getStringResponse() != null) {
                    // Content is applied when it is the first data or the call succeeded; after a
                    // failure with data already shown, it is ignored.
                    if (!hasData || (status == 0)) {
                        treatResponse(response);
                    }

                    // The mask test is true only when every bit of STATUS_ERROR is set.
                    // forceRefresh then lets the next init fetch again even though skipRefresh is
                    // set.
                    if ((status & EdenStatus.STATUS_ERROR) == EdenStatus.STATUS_ERROR) {
                        if (isVisible()) {
                            displayErrorDialog(getActivity(), status);
                        }
                        forceRefresh = true;
                    }
                } else {
                    // With no content, setData still runs: a null string makes TextUtils.isEmpty
                    // true, so the empty view is shown.
                    forceRefresh = true;
                    int nullStatus = response.getStatus();

                    setData(response);

                    MyLog.v(TAG, "call response content is null");
                    if (((nullStatus & EdenStatus.STATUS_ERROR) == EdenStatus.STATUS_ERROR)
                            && isVisible()) {
                        displayErrorDialog(getActivity(), nullStatus);
                    }
                }
            }
            ((OnFragmentRefreshedListener) this.getActivity()).onPostRefresh();
            // refreshing must be cleared here, or init would never start another fetch.
            refreshing = false;
        }
    }

    /**
     * Treat response
     * 
     * @param response
     */
    protected void treatResponse(EdenResponse response) {
        // hasData is set before setData, so setLoading stops showing the loading view and failed
        // fetches keep this content.
        hasData = true;
        setData(response);
    }

    /**
     * Set data.
     * 
     * 
     * @param response
     *            the response holding the new data
     */
    protected void setData(EdenResponse response) {
        MyLog.d(TAG, "setData");
        // The HTML string is kept so onBackPressed can reload the start page at depth zero.
        webContent = response.getStringResponse();
        if (TextUtils.isEmpty(webContent)) {
            // Null or empty content shows the empty view and leaves the WebView's current page as
            // it is.
            viewLoader.setStatus(ViewLoader.LIST_STATUS.EMPTY);
        }else{
            // A new page resets the link count and history, then loads the HTML against baseUrl;
            // the view switches to LOADED in onPageFinished.
            historyDepth = 0;
            webView.clearHistory();
            webView.loadDataWithBaseURL(baseUrl, webContent, "text/html", "UTF-8", null);
        }


        // cancelNotifs is set by onHiddenChanged; the notification id configured for this menu's
        // channel is cancelled once and the flag cleared. The configured id must be a decimal
        // integer string, or parseInt throws NumberFormatException.
        if (cancelNotifs) {
            String channel = ConfigManager.getInstance(getActivity()).getMenuChannel(MENU_CODE);
            if (channel != null) {
                String notifyId = ConfigManager.getInstance(getActivity()).getChannelNotifId(channel);
                if (notifyId != null) {
                    NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    nMgr.cancel(Integer.parseInt(notifyId));
                }
            }
            cancelNotifs = false;
        }

    }

    /**
     * Initialize.
     */
    private void init() {
        MyLog.d(TAG, "init");
        boolean shown = true;
        // if we are in a MyOrangeActivity check we're showing (simple fragment)
        // it or not
        if (getActivity() instanceof MyOrangeActivity) {
            // In a MyOrangeActivity the fragment counts as shown when visible or when its
            // MENU_CODE is the activity's current menu code; in any other activity it is always
            // treated as shown.
            if (isVisible() || ((MyOrangeActivity) getActivity()).getCurrentMenuCode().equals(MENU_CODE)) {
                shown = true;
            } else {
                shown = false;
            }
        }

        if (shown) {
            setTitle();
        }

        // skipRefresh is set whenever a fetch is considered and cleared by notifyRefresh;
        // forceRefresh, set after errors or missing content, overrides it. Example: the first
        // resume fetches, a second resume skips unless notifyRefresh or an error came in between.
        if (!forceRefresh && skipRefresh) {
            MyLog.d(TAG, "refresh skipped");
        } else if (shown) {
            MyLog.d(TAG, "refresh not skipped");
            // In prospect mode the flags below are still updated, but no fetch starts.
            if (ConfigManager.getInstance(getActivity()).isInProspectMode()) {
                MyLog.d(TAG, "but in prospect mode, so won't refresh");
            }

            forceRefresh = false;
            skipRefresh = true;
            // refreshing blocks a second fetch while one is still pending.
            if ((refreshing == false) && (ConfigManager.getInstance(getActivity()).isInProspectMode() == false)) {
                MyLog.d(TAG, "refreshing data ...");
                refreshing = true;

                // reloadUrl fetches the tabs config first, and onPostExecuteCall then chains
                // getData. An eden URL is fetched as HTML. Any other URL loads directly, so
                // refreshing is cleared at once because no callback follows.
                if (reloadUrl) {
                    getTabs();
                } else if (isEdenUrl) {
                	getData();
                } else {
                	historyDepth = 0;
                	webView.clearHistory();
                	webView.loadUrl(webViewUrl);
                	refreshing = false;
                }

            }
        } else {
            MyLog.d(TAG, "not visible");
        }

        // Stats are sent on each init while shown, even when the refresh was skipped.
        if (shown) {

            sendStats();
        }
    }

    /**
     * Display error dialog
     * 
     * @param status
     *            the error status
     */
    private void displayErrorDialog(Context context, int status) {
        // Branches are tested in order and the first match wins. The network flags are matched as
        // bit masks, while the two WASSUP statuses must equal status exactly. Nothing is shown
        // while no activity is visible or in prospect mode.
        MyLog.v(TAG, "displayErrorDialog for status " + status + "connected ?"
                + NetworkUtils.isMobileConnected(getActivity()));
        if (MyOrangeApplication.isActivityVisible() == false) {
        } else if (ConfigManager.getInstance(getActivity()).isInProspectMode()) {
            // in prospect mode, don't display error if any
        } else if ((status & EdenStatus.STATUS_ERROR_NO_NETWORK) == EdenStatus.STATUS_ERROR_NO_NETWORK) {
            Utils.displayAlertSettingsDialog(context, R.string.error_no_network_title, R.string.error_no_network);
        } else if ((status & EdenStatus.STATUS_ERROR_NETWORK) == EdenStatus.STATUS_ERROR_NETWORK) {
            // With mobile data connected the unknown-error texts are used, otherwise the
            // network-error texts.
            if (NetworkUtils.isMobileConnected(getActivity())) {
                Utils.displayAlertSettingsDialog(context, R.string.error_unknown_title, R.string.error_unknown);
            } else {
                Utils.displayAlertSettingsDialog(context, R.string.error_network_title, R.string.error_network);
            }
        } else if ((status & EdenStatus.STATUS_ERROR_NETWORK_BACKEND) == EdenStatus.STATUS_ERROR_NETWORK_BACKEND) {
            if (NetworkUtils.isMobileConnected(getActivity())) {
                Utils.displayAlertSettingsDialog(context, R.string.error_unknown_title, R.string.error_unknown);
            } else {
                Utils.displayAlertSettingsDialog(context, R.string.error_network_title, R.string.error_network);
            }
        } else if (status == EdenStatus.STATUS_ERROR_WASSUP_BAD_NETWORK) {
            // When the SIM country code, upper-cased, equals the configured country, the host
            // activity's auth manager offers a network switch; this cast requires a
            // MyOrangeActivity host.
            if (NetworkManager.getInstance().getSimCountryCodeIso().toUpperCase()
                    .equals(ConfigManager.getInstance(context).getCountryCode())) {
                ((MyOrangeActivity) getActivity()).getAuthManager().showAlertSwitchNetworkDialog(
                        R.string.error_authent_title, R.string.error_authent_wifi);
            } else {
                Utils.displayAlertDialog(context, R.string.error_network_title, R.string.error_network);
            }
        } else if (status == EdenStatus.STATUS_ERROR_WASSUP_AUTHENT) {
            Utils.displayAlertDialog(context, R.string.error_network_title, R.string.error_network);
        } else {
            Utils.displayAlertDialog(context, R.string.error_unknown_title, R.string.error_unknown);
        }

    }

    @Override
    public void notifyRefresh() {
        MyLog.v(TAG, "notifyRefresh");
        // Only re-enables fetching; the fetch itself happens at the next init.
        skipRefresh = false;
    }

    /**
     * Gets the data.
     */
    protected void getData() {
        // The host activity must implement OnFragmentRefreshedListener. The result comes back
        // through onPreExecuteUrlCall and onPostExecuteUrlCall.
        MyLog.v(TAG, "getData");
        ((OnFragmentRefreshedListener) this.getActivity()).onPreRefresh();
        EdenLibManager.getUrl(getActivity(), webViewUrl, this);
    }

    /**
     * Gets the new data.
     */
    protected void getTabs() {
        MyLog.v(TAG, "getTabs");
        ((OnFragmentRefreshedListener) this.getActivity()).onPreRefresh();

        // Asks for the get method with subsection=tabs; onPostExecuteCall stores the tabs and
        // resolves this menu's URL from them.
        Properties properties = new Properties();
        properties.put("subsection", "tabs");
        EdenLibManager.getData(getActivity(), "get", properties, this);
    }

    /**
     * Called before the asynchronous call.
     * 
     * @param method
     *            the method
     */
    @Override
    public void onPreExecuteCall(String method) {
        setLoading();

    }

    /**
     * Gets data (wrapper) called after the asynchronous call.
     * 
     * @param method
     *            the method
     * @param response
     *            the response
     */
    @Override
    public void onPostExecuteCall(String method, EdenResponse response) {
        MyLog.v(TAG, "onPostExecuteCall");
        if ((getActivity() == null) || getActivity().isFinishing()) {
            refreshing = false;
        } else {
            // this is the status of the call which may not match the one from
            // the data obtained by getData/getTabs
            if (response != null) {
                int status = response.getStatus();
                // Unlike onPostExecuteUrlCall, cached content is read on any failure, whether or
                // not data is already shown.
                if (status != 0) {

                    // Sometimes, the response is not null but the status is
                    // not OK (ex. no connectivity).
                    // So retrieve data from cache.
                    response.retrieveContentFromCache();

                    MyLog.v(TAG, "call response status not OK");
                }

                // the content of the response, if any, takes precedence over
                // status
                // we want to ignore status is it's not a severe error...
                if (response.getContent() != null) {
                    // ...but we need to treat the content
                    if (status == 0) {
                        // Only a successful call is applied: the tabs are stored, this menu's URL
                        // is re-read and decoded, urlLanguage is updated and getData is chained.
                        // refreshing stays true until that second call ends.
                        GetResponse data = (GetResponse) response.getContent();

                        ConfigManager.getInstance(getActivity()).setTabs((List) data.getTabs().getTabs());
                        String url = ConfigManager.getInstance(getActivity()).getMenuUrl(MENU_CODE);
                        if (url != null) {
                            try {
                                webViewUrl = URLDecoder.decode(url, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                webViewUrl = url;
                            }
                            MyLog.v(TAG, "new webViewUrl=" + webViewUrl);

                            urlLanguage = Utils.getUserLocale(getActivity()).getLanguage();
                            getData();

                        } else {
                            // No URL is configured for this menu, so the empty view is shown and
                            // the refresh ends.
                            refreshing = false;
                            viewLoader.setStatus(ViewLoader.LIST_STATUS.EMPTY);
                        }
                    } else {

                        // A failed call shows the empty view even when cached content exists.
                        viewLoader.setStatus(ViewLoader.LIST_STATUS.EMPTY);
                        refreshing = false;
                    }

                    if ((status & EdenStatus.STATUS_ERROR) == EdenStatus.STATUS_ERROR) {
                        if (isVisible()) {
                            displayErrorDialog(getActivity(), status);
                        }
                        forceRefresh = true;
                    }
                } else {
                    // With no content, the empty view is shown and forceRefresh makes the next
                    // init retry.
                    forceRefresh = true;
                    int nullStatus = response.getStatus();
                    refreshing = false;

                    viewLoader.setStatus(ViewLoader.LIST_STATUS.EMPTY);
                    MyLog.v(TAG, "call response content is null");
                    if (((nullStatus & EdenStatus.STATUS_ERROR) == EdenStatus.STATUS_ERROR)
                            && isVisible()) {
                        displayErrorDialog(getActivity(), nullStatus);
                    }
                }
            }

            ((OnFragmentRefreshedListener) this.getActivity()).onPostRefresh();
        }
    }

    @Override
    public void onActionsShown() {

    }

    @Override
    public void onContentShown() {
        // Restores this fragment's title when the content pane is shown; onActionsShown and the
        // swipe callbacks do nothing.
        setTitle();
    }

    /**
     * Links followed in the page stay in this WebView and raise historyDepth, page completion
     * reveals the WebView, and eden requests are refetched with the configured headers.
     */
    private class MyWebClient extends WebViewClient {
        public MyWebClient() {

        }

        /**
         * Loads eden requests with the eden headers added.
         * 
         * @param view
         *            the web view
         * @param url
         *            the requested url
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            MyLog.d(TAG, "shouldInterceptRequest for" + url + " ?");
            WebResourceResponse response = null;
            // Only eden URLs are intercepted, and only when headers are configured; every other
            // request loads the default way.
            if (!headerProperties.isEmpty() && url.startsWith(EdenPlatform.getEdenUri())) {
                MyLog.d(TAG, "yes, intercepting ...");

                // WebView calls shouldInterceptRequest off the UI thread, so this blocking request
                // does not stall the UI.
                DefaultHttpClient client = new DefaultHttpClient();

                HttpGet httpGet = new HttpGet(url);

                // Each property becomes one header; setHeader replaces any header with the same
                // name.
                Enumeration<Object> keys = headerProperties.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    httpGet.setHeader(key, headerProperties.getProperty(key));
                    MyLog.d(TAG, key + " header set");
                }

                try {
                    HttpResponse httpResponse = client.execute(httpGet);
                    InputStream reponseInputStream = httpResponse.getEntity().getContent();

                    Header contentEncoding = httpResponse.getFirstHeader(HTTP_CONTENT_ENCODING_KEY);
                    MyLog.d(TAG, "content encoding = " + contentEncoding);
                    // Defaults to utf-8 when Content-Type carries no charset; Content-Encoding is
                    // only logged.
                    String encoding = "utf-8";

                    Header contentType = httpResponse.getFirstHeader(HTTP_CONTENT_TYPE_KEY);
                    MyLog.d(TAG, "content type = " + contentType);
                    String mimeType = null;
                    // Example: text/html; charset=ISO-8859-1 gives mimeType text/html and encoding
                    // ISO-8859-1. Without a Content-Type header, mimeType stays null.
                    HeaderElement[] typeElements = (contentType != null) ? contentType.getElements() : null;
                    if ((typeElements != null) && (typeElements.length > 0)) {
                        mimeType = typeElements[0].getName();
                        NameValuePair charset = typeElements[0].getParameterByName("charset");
                        if ((charset != null) && !TextUtils.isEmpty(charset.getValue())) {
                            encoding = charset.getValue();
                        }
                    }

                    // The entity stream is handed to the WebView, which reads the body from it.
                    response = new WebResourceResponse(mimeType, encoding, reponseInputStream);
                } catch (IllegalStateException e) {
                    // Any exception leaves response null, so the request falls back to default
                    // loading below.
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null) {
                    MyLog.d(TAG, "returning intercepted response");
                } else {
                    response = super.shouldInterceptRequest(view, url);
                }
            } else {
                response = super.shouldInterceptRequest(view, url);
            }

            return response;
        }

        /**
         * Called when loading is starting.
         * 
         * @param view
         *            the web view
         * @param url
         *            the web view url
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        /**
         * Called when loading is finished.
         * 
         * @param view
         *            the web view
         * @param url
         *            the web view url
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished page, including followed links and back navigation, sets LOADED and so
            // reveals the WebView.
            viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADED);
        }

        /**
         * Force to load URL in webView to avoid to open another Browser.
         * 
         * @param view
         *            the web view
         * @param url
         *            the web view url
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	MyLog.v(TAG, "shouldOverrideUrlLoading " + url);
        	// Loading here and returning true keeps navigation inside this WebView; historyDepth
        	// counts these loads for onBackPressed.
        	webView.loadUrl(url);
        	historyDepth++;
        	return true;
        }
    }

    @Override
    public void onStartSwipe() {

    }

    @Override
    public void onEndSwipe() {

    }

}
